/*
 * Shows an installed app's launcher icon inside a FrameLayout, with an indeterminate spinner while
 * PackageManager reads the icon on a background thread. setImageDrawable starts that load and
 * stores the result in mDrawable. The worker then posts COMPLETE or FAILED to a Handler, whose
 * callback swaps the spinner for the icon and a border overlay. CloneView builds an independent
 * copy from the same mDrawable, so it returns a view only after a load has finished.
 */
package my.card.lib.myappbar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import my.card.lib.R;

public class LoaderAppIcon extends FrameLayout {
    /**
     * These are the message codes the worker sends to imageLoadedHandler; only COMPLETE is acted
     * on, so after FAILED the spinner stays visible.
     */
    private static final int COMPLETE = 0;
    private static final int FAILED = 1;

    private Context mContext;
    private ProgressBar mSpinner;
    public ImageView mImage,mImageBorder;
    private Drawable mDrawable;

    public LoaderAppIcon(Context context, ApplicationInfo appInfo) {
        super(context);
        instantiate(context, appInfo);
    }

    public LoaderAppIcon(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        // The package name comes from an unnamespaced AppPackageName attribute. When the attribute
        // is absent or the package is not installed, instantiate never runs, leaving the view
        // empty with mImage and mSpinner null.
        String strPackageName = attrSet.getAttributeValue(null, "AppPackageName");
        if (strPackageName != null){
        	try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(strPackageName,0);
				instantiate(context, info);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return;
			}
        }
    }

    private void instantiate(Context context, ApplicationInfo appInfo) {
        mContext = context;
        mImage = new ImageView(mContext);

        // The spinner fills the frame and is added first, so the icon and border added later draw
        // over it.
        mSpinner = new ProgressBar(mContext);
        mSpinner.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        mSpinner.setIndeterminate(true);
        addView(mSpinner);

        // A null appInfo leaves only the spinner showing until setImageDrawable is called.
        if (appInfo != null)
        	setImageDrawable(appInfo);
    }
    /**
     * Builds a copy of the loaded icon in a new FrameLayout.
     *
     * @param skipBorder If true, we wont add a border frame of the image
     * @return a new FrameLayout showing the icon, or null if no icon is loaded yet
     */
	public FrameLayout CloneView(boolean skipBorder) {
		if(mDrawable!=null){
			FrameLayout frame = new FrameLayout(mContext);
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			lp.gravity = Gravity.CENTER;
			image.setLayoutParams(lp);
			// The copy shares this view's Drawable object rather than loading the icon again.
			image.setImageDrawable(mDrawable);
			frame.addView(image);
			
			// With a border, the icon is inset by MyAppIconExistPadding and the border image is
			// added after it, so FrameLayout draws the border on top. With skipBorder, the icon
			// fills the frame unpadded.
			if(!skipBorder){
				int padding = mContext.getResources().getDimensionPixelSize(R.dimen.MyAppIconExistPadding);
				image.setPadding(padding,
						padding,
						padding,
						padding);
				ImageView imgB = new ImageView(mContext);
	            imgB.setScaleType(ImageView.ScaleType.FIT_CENTER);
	            FrameLayout.LayoutParams lpImgBase = new FrameLayout.LayoutParams(
	        			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	            lpImgBase.gravity = Gravity.CENTER;
	            imgB.setLayoutParams(lpImgBase);
	            imgB.setImageResource(R.drawable.ok_icon_bg);
	            frame.addView(imgB);
			}
			return frame;
		}
		return null;
	}
    
    
    public void setImageDrawable(final ApplicationInfo appInfo) {
        // Clearing mDrawable first makes CloneView return null while a new load is in flight.
        mDrawable = null;
        mSpinner.setVisibility(View.VISIBLE);
        mImage.setVisibility(View.GONE);
        new Thread() {
            public void run() {
                try {
                    // getApplicationIcon runs off the UI thread. Its result is handed over through
                    // mDrawable, and all view changes happen in the handler.
                    mDrawable =  mContext.getPackageManager().getApplicationIcon(appInfo);
                    imageLoadedHandler.sendEmptyMessage(COMPLETE);
                    Log.d("LoaderAppIcon", appInfo.packageName);
                }
                catch (Exception e) {
                    imageLoadedHandler.sendEmptyMessage(FAILED);
                }
            }
        }.start();
    }

    /**
     * The Handler is created during construction, so it binds to the looper of the thread building
     * the view, normally the UI thread, and its callback touches views there.
     */
    private final Handler imageLoadedHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            // mImage and the border view are added on the first COMPLETE only; a later load just
            // sets the new icon on them.
            if (msg.what == COMPLETE ) {
                mImage.setImageDrawable(mDrawable);
                mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                lp.gravity = Gravity.CENTER;
                mImage.setLayoutParams(lp);
				// The icon is inset by this padding, while the border below fills the whole frame
				// and, being added after mImage, draws over it.
				int padding = mContext.getResources().getDimensionPixelSize(R.dimen.MyAppIconExistPadding);
				mImage.setPadding(padding,
						padding,
						padding,
						padding);
                if (mImage.getParent() == null)
                    addView(mImage);
                if (mImageBorder == null)
                    mImageBorder = new ImageView(mContext);
			    FrameLayout.LayoutParams lpImgBase = new FrameLayout.LayoutParams(
			    		ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			    mImageBorder.setScaleType(ImageView.ScaleType.FIT_CENTER);
			    lpImgBase.gravity = Gravity.CENTER;
			    mImageBorder.setLayoutParams(lpImgBase);
				mImageBorder.setImageResource(R.drawable.ok_icon_bg);
				if(mImageBorder.getParent()==null)
					addView(mImageBorder);
				
                mImage.setVisibility(View.VISIBLE);
                mSpinner.setVisibility(View.GONE);
            }
            return true;
        }
    });


}
