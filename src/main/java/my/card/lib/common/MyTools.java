/*
 * Static helpers used across the library's screens; apart from one shared Random they keep no
 * state. Readers of raw resources, app files and URLs all go through ReadStreamText, and most of
 * them turn a failure into an empty string, null or a default value. Most bitmap helpers draw into
 * a new ARGB_8888 bitmap and leave the input as it was. The URL readers block on the network,
 * while the toast, dialog and view helpers need a Context or a live view.
 */
package my.card.lib.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Static helpers shared by the library's screens: files, network, parsing, dialogs, view effects,
 * bitmaps, random numbers and audio.
 */
public class MyTools {

    /**
     * One generator is shared by GetRandom and GetRandomArray, so calls made in quick succession
     * continue one sequence instead of reseeding.
     */
    static Random mRandom = new Random();

    // ---------- files and storage ----------

    public static String GetRawFileText(Context ctx, int rawId) {
        try {
            // ReadStreamText closes the resource stream. A bad id throws
            // Resources.NotFoundException, which lands in the catch and gives "".
            return ReadStreamText(ctx.getResources().openRawResource(rawId));
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Copies the stream into memory in 4 KB chunks, closes it and decodes the bytes as UTF-8; the
     * raw, storage and URL readers all end here.
     */
    static String ReadStreamText(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = is.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        is.close();
        return bos.toString("UTF-8");
    }

    // Storage paths are relative to the app's own files folder.
    static File GetStorageFile(Context ctx, String dir, String file) {
        // dir is a path under the app's private files folder: dir "data" with file "a.txt" gives
        // files/data/a.txt.
        File folder = new File(ctx.getFilesDir(), dir);
        // The folder is created even when the file is only read. A failure here is not reported;
        // it shows up when the file is opened.
        folder.mkdirs();
        return new File(folder, file);
    }

    public static String GetTextFromStorage(Context ctx, String dir, String file) {
        try {
            File f = GetStorageFile(ctx, dir, file);
            // A missing file reads as empty text, the same as a read error, so callers cannot tell
            // the two apart.
            if (!f.exists()) {
                return "";
            }
            return ReadStreamText(new FileInputStream(f));
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Replaces any earlier content of the file. Write errors are swallowed, so callers get no sign
     * of failure.
     */
    public static void SaveTextToStorage(Context ctx, String text, String dir, String file) {
        try {
            FileOutputStream fos = new FileOutputStream(GetStorageFile(ctx, dir, file));
            fos.write(text.getBytes("UTF-8"));
            fos.close();
        } catch (Exception ex) {
        }
    }

    public static Bitmap GetBitmapFromStorage(Context ctx, String dir, String file) {
        File f = GetStorageFile(ctx, dir, file);
        if (!f.exists()) {
            return null;
        }
        // decodeFile also gives null when the file is not a decodable image.
        return BitmapFactory.decodeFile(f.getAbsolutePath());
    }

    public static void SaveBitmapToStorage(Context ctx, Bitmap bmp, String dir, String file) {
        try {
            FileOutputStream fos = new FileOutputStream(GetStorageFile(ctx, dir, file));
            // PNG is lossless, so the quality of 100 has no effect and transparency is kept.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Reads a picture from the app's assets by its path inside the assets folder; a missing asset
     * or any read error gives null.
     */
    public static Bitmap getBitmapFromAsset(Context ctx, String path) {
        try {
            InputStream is = ctx.getAssets().open(path);
            Bitmap bmp = BitmapFactory.decodeStream(is);
            is.close();
            return bmp;
        } catch (Exception ex) {
            return null;
        }
    }

    // An unreadable file gives an empty array.
    public static JSONArray getJsonDataFromRaw(Context ctx, int rawId) {
        try {
            // Text that does not parse as a JSON array, including the empty text GetRawFileText
            // gives on failure, throws JSONException and lands in the catch.
            return new JSONArray(GetRawFileText(ctx, rawId));
        } catch (JSONException ex) {
            return new JSONArray();
        }
    }

    // ---------- network ----------

    public static boolean isInternetConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and having no active network both count as offline.
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Returns the body stream of a 200 response, or null for any other status after closing the
     * connection. Connecting waits at most 5 s and each read 10 s, and timeouts or connection
     * errors are thrown as IOException.
     */
    static InputStream OpenUrl(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        // getResponseCode sends the request and blocks until the response headers arrive.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            return null;
        }
        return conn.getInputStream();
    }

    // Runs on a worker thread; null means the server could not be read.
    public static String GetUrlData(String url) {
        try {
            InputStream is = OpenUrl(url);
            // A reply other than 200 gives null, and so do timeouts and read errors through the
            // catch.
            return is == null ? null : ReadStreamText(is);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Unlike GetUrlData, network errors are thrown to the caller; a reply other than 200, or data
     * that is not an image, gives null.
     */
    public static Bitmap loadImageFromUrl(String url) throws IOException {
        InputStream is = OpenUrl(url);
        if (is == null) {
            return null;
        }
        Bitmap bmp = BitmapFactory.decodeStream(is);
        is.close();
        return bmp;
    }

    // ---------- strings and data ----------

    // Items are "key=value" unless another separator is given.
    public static Hashtable<String, String> ConvertToHashTable(String[] items) {
        return ConvertToHashTable(items, "=");
    }

    public static Hashtable<String, String> ConvertToHashTable(String[] items, String sep) {
        Hashtable<String, String> ht = new Hashtable<String, String>();
        // Each item splits at the first separator and both sides are trimmed. An item with no
        // separator, or with it at index 0 (an empty key), is skipped, and a later duplicate key
        // replaces the earlier value. For example, " a = 1 " gives a → "1", and "x=y=z" gives x →
        // "y=z".
        for (String item : items) {
            int idx = item.indexOf(sep);
            if (idx > 0) {
                ht.put(item.substring(0, idx).trim(), item.substring(idx + sep.length()).trim());
            }
        }
        return ht;
    }

    // The text between the two markers, or "" when the start marker is missing; a missing end marker
    // takes the rest of the text.
    public static String CutString2(String src, String start, String end) {
        int s = src.indexOf(start);
        if (s < 0) {
            return "";
        }
        // The end marker is searched for only after the start marker: src "a[b]c" with start "["
        // and end "]" gives "b".
        s += start.length();
        int e = src.indexOf(end, s);
        return e < 0 ? src.substring(s) : src.substring(s, e);
    }

    // Like CutString2, but "" also when the end marker is missing.
    public static String CutString(String src, String start, String end) {
        int s = src.indexOf(start);
        if (s < 0) {
            return "";
        }
        s += start.length();
        int e = src.indexOf(end, s);
        // For example, "a[bc" with "[" and "]" gives "" here, where CutString2 gives "bc".
        return e < 0 ? "" : src.substring(s, e);
    }

    /**
     * Trims first, so " 12 " gives 12. Null, empty or non-numeric text, or a value outside the int
     * range, gives def.
     */
    public static int TryParseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception ex) {
            return def;
        }
    }

    /**
     * For example, "2.5" gives 2.5. Null, or text Float.parseFloat rejects such as "1.2.3", gives
     * def.
     */
    public static float TryParseFloat(String s, float def) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception ex) {
            return def;
        }
    }

    /**
     * Unlike TryParseInt, any item that is not an int throws NumberFormatException and no array is
     * returned. Items are trimmed, so " 3" parses.
     */
    public static Integer[] ConvertStringArrayToIntegerArray(String[] strs) {
        Integer[] result = new Integer[strs.length];
        for (int i = 0; i < strs.length; i++) {
            result[i] = Integer.parseInt(strs[i].trim());
        }
        return result;
    }

    /**
     * {1, 2, 3} with ", " gives "1, 2, 3". An empty array gives "", and a null element prints as
     * "null".
     */
    public static String JoinString(Integer[] items, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }

    // ---------- app and package ----------

    public static String GetAppVerStr(Context ctx) {
        try {
            // versionName can be null when the manifest sets none; any lookup error gives "".
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            return "";
        }
    }

    // An empty package name means this app.
    public static Date GetAppFirstInstallTime(Context ctx, String pkg) {
        try {
            // A null pkg throws inside the try, so it also falls through to the current date.
            if (pkg.isEmpty()) {
                pkg = ctx.getPackageName();
            }
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(pkg, 0);
            return new Date(pi.firstInstallTime);
        } catch (Exception ex) {
            // An unknown package yields the current time, so a days-since-install count built on
            // it comes out 0.
            return new Date();
        }
    }

    public static long GetDaysBetweenTwoDate(Date later, Date earlier) {
        // Counts whole days with truncating division: 36 hours gives 1, and a "later" date that is
        // actually earlier gives zero or a negative count.
        return (later.getTime() - earlier.getTime()) / (24L * 60 * 60 * 1000);
    }

    /**
     * The same count as text, for example "3".
     */
    public static String GetDaysBetweenTwoDate2(Date later, Date earlier) {
        return String.valueOf(GetDaysBetweenTwoDate(later, earlier));
    }

    public static boolean CheckAppExist(Context ctx, String pkg) {
        if (pkg == null || pkg.isEmpty()) {
            return false;
        }
        try {
            // This call throws NameNotFoundException when the package is not installed, which is
            // the false case.
            ctx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    public static void RunApp(Context ctx, String pkg) {
        // The launch intent is null when the package is missing or has no launcher activity, and
        // then nothing starts.
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            ctx.startActivity(intent);
        }
    }

    public static void GotoPlayMarket(Context ctx) {
        // Opens the store page of this app itself.
        GotoPlayMarket(ctx, ctx.getPackageName());
    }

    // The store app when there is one, else the store's web page.
    public static void GotoPlayMarket(Context ctx, String pkg) {
        try {
            // The market scheme opens the store app. With no app to handle it, the call throws
            // ActivityNotFoundException and the web page opens instead.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException ex) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    public static void QuitApp(Activity activity) {
        // Ends only the given activity; other activities and the process keep running.
        activity.finish();
    }

    public static void shareTo(Context ctx, String subject, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser shows the list of share targets under title, even when the user has set a
        // default app.
        ctx.startActivity(Intent.createChooser(intent, title));
    }

    public static String GetScreenSize(Context ctx) {
        // The mask keeps only the size bits of screenLayout; an undefined size and the normal size
        // both give "normal".
        switch (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            default:
                return "normal";
        }
    }

    public static int getResourceIdByName(Context ctx, String defType, String name) {
        // getIdentifier looks the name up in this app's package and returns 0 when nothing
        // matches.
        return ctx.getResources().getIdentifier(name, defType, ctx.getPackageName());
    }

    public static int GetPixFromDipResource(Context ctx, int dimenId) {
        // The dimension is converted to pixels and rounded to a whole number.
        return ctx.getResources().getDimensionPixelSize(dimenId);
    }

    public static int getColor(Context ctx, int colorId) {
        // Gives the ARGB value of the colour resource, not its id.
        return ctx.getResources().getColor(colorId);
    }

    public static int getColorFromResId(Context ctx, int colorId) {
        // Delegates to getColor, so both give the same value.
        return getColor(ctx, colorId);
    }

    // ---------- dialogs and toasts ----------

    public static void ShowDialog1(Context ctx, String title, String msg) {
        // The OK button has a null listener, so it only closes the dialog.
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void ShowDialog2(Context ctx, int titleId, int msgId) {
        new AlertDialog.Builder(ctx).setTitle(titleId).setMessage(msgId)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Looks up the string, then shows it exactly as the String overload does.
     */
    public static Toast ShowToastMsg(Context ctx, int strId, int duration, int gravity, int xOff, int yOff) {
        return ShowToastMsg(ctx, ctx.getString(strId), duration, gravity, xOff, yOff);
    }

    public static Toast ShowToastMsg(Context ctx, String text, int duration, int gravity, int xOff, int yOff) {
        // duration is Toast.LENGTH_SHORT or LENGTH_LONG, and gravity with the two offsets places
        // the toast. The returned toast can be passed to ShowToastMsg2.
        Toast toast = Toast.makeText(ctx, text, duration);
        toast.setGravity(gravity, xOff, yOff);
        toast.show();
        return toast;
    }

    /**
     * Reuses a toast from ShowToastMsg: its text, duration and position change and it is shown
     * again, rather than a new toast being made.
     */
    public static void ShowToastMsg2(Toast toast, int strId, int duration, int gravity, int xOff, int yOff) {
        toast.setText(strId);
        toast.setDuration(duration);
        toast.setGravity(gravity, xOff, yOff);
        toast.show();
    }

    // ---------- view effects ----------

    // Darkens the image while it is pressed.
    public static void addClickEffectToImageView(ImageView iv) {
        iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView img = (ImageView) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    img.setColorFilter(0x55000000, PorterDuff.Mode.SRC_ATOP);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    img.clearColorFilter();
                }
                // Returning false lets the view's own click handling still run after this
                // listener.
                return false;
            }
        });
    }

    // Fades the view while it is pressed.
    public static void addClickEffectToView(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Alpha is 0.6 while pressed and goes back to 1 on release or cancel.
                    v.setAlpha(0.6f);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                // Returning false keeps the view's own click handling working.
                return false;
            }
        });
    }

    // Moves the view by fractions of its own size and keeps it where it ends.
    public static void addMoveAnimation(View v, long duration, float fromX, float toX, float fromY, float toY) {
        // With RELATIVE_TO_SELF, 1 means the view's own width or height, so fromX 0 and toX 1
        // slide it right by its width.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(duration);
        // Only the drawing stays moved; the view's layout position and touch area stay where they
        // were.
        anim.setFillAfter(true);
        v.startAnimation(anim);
    }

    // A red border that blinks, as the view's background (the view's padding shows it); a new
    // background ends it.
    public static void addFlashBorderAnimation(Context ctx, View v, int duration) {
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        // The stroke is 3 dp and at least 2 px: density 2 gives 6 px, and density 0.5 gives 1,
        // which is raised to 2.
        border.setStroke(Math.max(2, (int) (3 * ctx.getResources().getDisplayMetrics().density)), Color.RED);
        AnimationDrawable flash = new AnimationDrawable();
        // The border and the blank frame each show for duration ms, so one blink takes twice
        // duration and it repeats because setOneShot is false.
        flash.addFrame(border, duration);
        flash.addFrame(new ColorDrawable(Color.TRANSPARENT), duration);
        flash.setOneShot(false);
        // The view's earlier background is replaced and not kept anywhere to restore.
        v.setBackground(flash);
        flash.start();
    }

    public static void SetClickableToViewGroup(ViewGroup vg, boolean clickable) {
        // The group itself is left unchanged; only its children at every depth are set.
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setClickable(clickable);
            if (child instanceof ViewGroup) {
                SetClickableToViewGroup((ViewGroup) child, clickable);
            }
        }
    }

    public static void SetEnabledToViewGroup(ViewGroup vg, boolean enabled) {
        // Unlike SetClickableToViewGroup, this sets the group itself as well as every descendant.
        vg.setEnabled(enabled);
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                SetEnabledToViewGroup((ViewGroup) child, enabled);
            } else {
                child.setEnabled(enabled);
            }
        }
    }

    public static void SetImageViewToGrayscale(ImageView iv) {
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns every colour grey; SetImageViewToOrg removes the filter.
        cm.setSaturation(0);
        iv.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    public static void SetImageViewToOrg(ImageView iv) {
        // Clears any colour filter, including a press tint from addClickEffectToImageView.
        iv.clearColorFilter();
    }

    // ---------- bitmaps ----------

    public static Bitmap RotateBitmap(Bitmap bmp, float degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        // The result is sized to the rotated bounds, so 90 degrees turns 200x100 into 100x200;
        // passing true smooths the edges.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
    }

    // A silhouette: every visible pixel black, transparency kept.
    public static Bitmap setBitmapToBlack(Bitmap bmp) {
        Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The matrix zeroes red, green and blue and copies alpha, so each pixel keeps its
        // transparency and turns black.
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, 1, 0})));
        canvas.drawBitmap(bmp, 0, 0, paint);
        return result;
    }

    public static Bitmap RoundCornerImage(Bitmap bmp, int radius) {
        Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        // The rounded rectangle is drawn first as a mask. SRC_IN then keeps the picture's pixels
        // only where the mask is opaque, which leaves the corners transparent.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);
        return result;
    }

    public static Bitmap resizeBitmap(Bitmap bmp, int w, int h) {
        // Both sides are at least 1 px because createScaledBitmap rejects zero or negative sizes.
        return Bitmap.createScaledBitmap(bmp, Math.max(1, w), Math.max(1, h), true);
    }

    // The picture scaled by scale to fit inside w x h, keeping its ratio, centred on a transparent
    // w x h bitmap; align 0 puts it at the top left instead of the centre.
    public static Bitmap resizeBitmapFitXY(Bitmap bmp, int w, int h, float scale, int align) {
        // For a 200x100 picture in 100x100 with scale 1, ratio is min(0.5, 1) = 0.5, so it is
        // drawn at 100x50 with top 25, or top 0 when align is 0.
        float ratio = Math.min((float) w / bmp.getWidth(), (float) h / bmp.getHeight()) * scale;
        int dw = Math.max(1, (int) (bmp.getWidth() * ratio));
        int dh = Math.max(1, (int) (bmp.getHeight() * ratio));
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int left = align == 0 ? 0 : (w - dw) / 2;
        int top = align == 0 ? 0 : (h - dh) / 2;
        canvas.drawBitmap(bmp, null, new Rect(left, top, left + dw, top + dh), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    // Shrinks the picture by the ratios and centres it on a transparent bitmap of the old size.
    public static Bitmap shrinkBitmapByRatio(Bitmap bmp, float wRatio, float hRatio) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // For a 100x100 picture with both ratios 0.5, the picture is drawn at 50x50 from 25,25 to
        // 75,75.
        int dw = Math.max(1, (int) (w * wRatio));
        int dh = Math.max(1, (int) (h * hRatio));
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bmp, null, new Rect((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    // Draws top over bottom, stretched to the bottom's size.
    public static Bitmap OverlayTwoBitmaps(Bitmap bottom, Bitmap top, float alpha) {
        Bitmap result = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bottom, 0, 0, null);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // alpha runs from 0 to 1, so 0.5 gives a paint alpha of 127; the bottom picture is drawn
        // fully opaque at its own size.
        paint.setAlpha((int) (alpha * 255));
        canvas.drawBitmap(top, null, new Rect(0, 0, bottom.getWidth(), bottom.getHeight()), paint);
        return result;
    }

    // ---------- random ----------

    // A random number from min to max, both included.
    public static int GetRandom(int min, int max) {
        // nextInt needs a positive bound, so a max below min throws IllegalArgumentException. For
        // example, 1 to 6 gives any of six values.
        return min + mRandom.nextInt(max - min + 1);
    }

    public static int GetRandom2(int min, int max, int seed) {
        // Each call makes a new generator, seeded by the clock plus seed.
        return min + new Random(System.nanoTime() + seed).nextInt(max - min + 1);
    }

    // count different numbers from min to max in random order; mustInclude, when given, is one of them.
    public static Integer[] GetRandomArray(int min, int max, int count, Integer mustInclude) {
        ArrayList<Integer> all = new ArrayList<Integer>();
        for (int i = min; i <= max; i++) {
            // mustInclude is left out of the pool so it cannot appear twice. A mustInclude outside
            // min to max is still added.
            if (mustInclude == null || i != mustInclude) {
                all.add(i);
            }
        }
        Collections.shuffle(all, mRandom);
        ArrayList<Integer> result = new ArrayList<Integer>();
        if (mustInclude != null) {
            result.add(mustInclude);
        }
        // When the range holds fewer numbers than count, the array comes out shorter. For example,
        // 1 to 4 with count 3 and mustInclude 2 uses the pool 1, 3, 4 shuffled, and two of those
        // join 2.
        for (int i = 0; result.size() < count && i < all.size(); i++) {
            result.add(all.get(i));
        }
        // The second shuffle moves mustInclude from the first place to a random one.
        Collections.shuffle(result, mRandom);
        return result.toArray(new Integer[0]);
    }

    // ---------- audio ----------

    public static void play8(MediaPlayer mp, AssetFileDescriptor afd) throws IOException {
        // reset returns a used player to its idle state so a new source can be set.
        mp.reset();
        mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        // prepare blocks until the source is ready, and its errors are thrown to the caller.
        mp.prepare();
        mp.start();
    }

    // Plays an asset file once and releases the player when it ends.
    public static void play9(Context ctx, String assetPath) {
        try {
            AssetFileDescriptor afd = ctx.getAssets().openFd(assetPath);
            MediaPlayer mp = new MediaPlayer();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released once the sound ends.
                    mp.release();
                }
            });
            play8(mp, afd);
            afd.close();
        } catch (Exception ex) {
        }
    }

    public static void play_resid(Context ctx, int rawId) {
        // create already prepares the player and returns null on failure, in which case nothing
        // plays.
        MediaPlayer mp = MediaPlayer.create(ctx, rawId);
        if (mp != null) {
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mp.start();
        }
    }
}
