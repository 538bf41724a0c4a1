/*
 * Start fetches the app list on a background thread and posts the text back to the main thread,
 * where BindData builds one FrameLayout per usable line, adds it to the bar and files it in one of
 * three lists. The adapter and list view are built from those lists, so they are empty until a
 * load has succeeded. The two Load flags tell a caller how the last Start ended; isLoading keeps a
 * second Start from overlapping the first.
 */
package my.card.lib.myappbar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import my.card.lib.R;
import my.card.lib.common.MyTools;

/**
 * The bar of the maker's other apps. Start() reads the list from MyAppBarPath + MyAppBarPage, one
 * app a line: "package;name;icon file[;N]" (N marks a new app); installed apps show their own icon,
 * the others the icon file from MyAppBarPath. A tap opens the app's store page.
 */
public class MyAppBar extends LinearLayout {

    /**
     * Both false before Start and while loading; after a load exactly one of them is true.
     */
    public boolean LoadSuccessed = false;
    public boolean LoadFailed = false;

    public ArrayList<FrameLayout> alObjs_NotExist_New = new ArrayList<FrameLayout>();
    public ArrayList<FrameLayout> alObjs_NotExist = new ArrayList<FrameLayout>();
    public ArrayList<FrameLayout> alObjs_Exist = new ArrayList<FrameLayout>();

    Context mContext;
    boolean isLoading = false;

    public MyAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void Start() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        LoadSuccessed = false;
        LoadFailed = false;
        final String path = mContext.getString(R.string.MyAppBarPath);
        final String url = path + mContext.getString(R.string.MyAppBarPage);
        // Bound to the main looper so BindData touches the views on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            public void run() {
                // Without a connection no request is made and the load ends as failed.
                final String data = MyTools.isInternetConnected(mContext) ? MyTools.GetUrlData(url) : null;
                handler.post(new Runnable() {
                    public void run() {
                        // Cleared before the result is handled, so a failed load can be retried
                        // with Start.
                        isLoading = false;
                        if (data == null || data.trim().isEmpty()) {
                            LoadFailed = true;
                        } else {
                            BindData(data, path);
                            LoadSuccessed = true;
                        }
                    }
                });
            }
        }.start();
    }

    void BindData(String data, String path) {
        // Emptied first, so a second successful load replaces the items instead of adding to them.
        removeAllViews();
        alObjs_NotExist_New.clear();
        alObjs_NotExist.clear();
        alObjs_Exist.clear();
        for (String line : data.split("\n")) {
            String[] fields = line.trim().split(";");
            // Lines with fewer than three fields, such as blank ones, and the running app's own
            // package are skipped. Example: "a.b.c;Name;icon.png;N" splits into four fields and
            // lands in the new list.
            if (fields.length < 3 || fields[0].equals(mContext.getPackageName())) {
                continue;
            }
            FrameLayout item = new FrameLayout(mContext);
            // The click handler and the adapter read the package from index 0 and the name from
            // index 1 of this tag.
            item.setTag(fields);
            if (MyTools.CheckAppExist(mContext, fields[0])) {
                try {
                    ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(fields[0], 0);
                    item.addView(new LoaderAppIcon(mContext, info));
                } catch (Exception ex) {
                    // An app whose info cannot be read is dropped: it is in no list and not in the
                    // bar.
                    continue;
                }
                alObjs_Exist.add(item);
            } else {
                item.addView(new LoaderImageView(mContext, path + fields[2], true, true));
                // Only an exact "N" marks a new app; the trim above already removed a trailing
                // carriage return.
                if (fields.length > 3 && fields[3].equals("N")) {
                    alObjs_NotExist_New.add(item);
                } else {
                    alObjs_NotExist.add(item);
                }
            }
            int size = getResources().getDimensionPixelSize(R.dimen.MyAppIconSize);
            item.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyTools.GotoPlayMarket(mContext, ((String[]) v.getTag())[0]);
                }
            });
            addView(item);
        }
    }

    ArrayList<FrameLayout> GetItems(boolean isNotExistOnly) {
        // A new list in group order (new uninstalled, other uninstalled, installed), while the bar
        // keeps the order of the data lines.
        ArrayList<FrameLayout> items = new ArrayList<FrameLayout>(alObjs_NotExist_New);
        items.addAll(alObjs_NotExist);
        if (!isNotExistOnly) {
            items.addAll(alObjs_Exist);
        }
        return items;
    }

    // Each cell is the app's icon over its name; isNotExistOnly leaves out the installed apps.
    public ListAdapter GetMyPromoteAppsGridViewAdapter(final Context ctx, boolean isNotExistOnly) {
        final ArrayList<FrameLayout> items = GetItems(isNotExistOnly);
        return new BaseAdapter() {
            public int getCount() {
                return items.size();
            }

            public Object getItem(int position) {
                // The package name, which AppItemClickListener reads back through
                // getItemAtPosition.
                return ((String[]) items.get(position).getTag())[0];
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout item = items.get(position);
                View icon = item.getChildAt(0);
                // Child 0 is the icon view added in BindData. It already sits in the bar, and a
                // view can have only one parent, so the cell gets a copy; convertView is not
                // reused and every call builds a new cell.
                FrameLayout clone = icon instanceof LoaderAppIcon
                        ? ((LoaderAppIcon) icon).CloneView(true) : ((LoaderImageView) icon).CloneView();
                LinearLayout cell = new LinearLayout(ctx);
                cell.setOrientation(VERTICAL);
                int size = ctx.getResources().getDimensionPixelSize(R.dimen.MyAppIconSize);
                // If no copy is made the cell shows only the name.
                if (clone != null) {
                    cell.addView(clone, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, size));
                }
                TextView tvName = new TextView(ctx);
                tvName.setText(((String[]) item.getTag())[1]);
                tvName.setGravity(android.view.Gravity.CENTER);
                cell.addView(tvName);
                return cell;
            }
        };
    }

    // The same cells as a list, every promoted app, with the same tap.
    public ListView GetPromoteView2() {
        ListView lv = new ListView(mContext);
        lv.setAdapter(GetMyPromoteAppsGridViewAdapter(mContext, false));
        lv.setOnItemClickListener(AppItemClickListener);
        return lv;
    }

    public AdapterView.OnItemClickListener AppItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MyTools.GotoPlayMarket(mContext, (String) parent.getItemAtPosition(position));
        }
    };
}
