/*
 * Shows an image named by a URL or path in a FrameLayout, trying a local copy first and otherwise
 * downloading it on a background thread behind a spinner. instantiate takes the last path segment
 * as the file name. When local loading is enabled, it looks in app storage and then in drawable
 * resources, and it starts a download only when nothing local was found and the device is online.
 * The download lands in mBitmap and is posted to a Handler, which shows it. For a fresh download,
 * the handler also saves it under the same file name, so a later local lookup can find it.
 */
package my.card.lib.myappbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.net.MalformedURLException;

import my.card.lib.R;
import my.card.lib.common.MyTools;

public class LoaderImageView extends FrameLayout {
    private static final int COMPLETE = 0;
    private static final int FAILED = 1;

    private Context mContext;
    private ProgressBar mSpinner;
    public ImageView mImage;
    public Bitmap mBitmap;
	/**
	 * It is set once instantiate finds a local bitmap, and it then decides whether later loads
	 * keep the current image shown and whether a download is saved.
	 */
	boolean LocalIconExist = false;
	boolean isLoadFromLocal = false,isSaveImage = false;
	String ImageFileName = "";
    
    public LoaderImageView(Context context, String imageData,boolean isLoadFromLocal,boolean isSaveImage) {
        super(context);
        this.isLoadFromLocal = isLoadFromLocal;
        this.isSaveImage = isSaveImage;
        instantiate(context, imageData);
    }

    public LoaderImageView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        // Layout-inflated views read an unnamespaced image attribute. isLoadFromLocal stays false
        // on this path, so they skip the local lookup and depend on the network.
        String strImageUrl = attrSet.getAttributeValue(null, "image");
        if (strImageUrl != null){
			instantiate(context, strImageUrl);
        }
        else{
			instantiate(context, null);
        }
    }

	private void instantiate(Context context, String imageData) {
        mContext = context;
        mImage = new ImageView(mContext);
        if (imageData != null) {
	        // Example: "a/b/cards.png" splits on slashes to give ImageFileName "cards.png".
	        String fileName[] = imageData.split("/");
	        ImageFileName = fileName[fileName.length-1];
        }
        
        try{
	        if(isLoadFromLocal){
	        	mBitmap = MyTools.GetBitmapFromStorage(mContext, mContext.getString(R.string.MyAppBarSavePath),ImageFileName);
	        	if(mBitmap==null){
	        		//Load from Local Resource
	        		int imageid = MyTools.getResourceIdByName(mContext, "drawable", ImageFileName.split("\\.")[0]);
	        		if(imageid>0){
		        		mBitmap = BitmapFactory.decodeResource(mContext.getResources(), imageid);
	        		}
	        	}
	        	if(mBitmap!=null){
	        		LocalIconExist = true;
		            mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		            mImage.setVisibility(View.VISIBLE);
		            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		            lp.gravity = Gravity.CENTER;
		            mImage.setLayoutParams(lp);
		            mContext.getResources().getDimensionPixelSize(R.dimen.MyCurAppIconMargin);
	            	mImage.setImageBitmap(mBitmap);
		            addView(mImage);
		            // Returning here skips both the spinner and the download.
		            return;
	        	}
	        }
	    } 
        catch (Exception e) {
	    	// An exception during the local lookup is printed, and execution falls through to the
	    	// network check below.
	    	e.printStackTrace();
	    }
        // When the device is offline and no local image was found, nothing is added, so the view
        // stays empty and mSpinner stays null.
        if(MyTools.isInternetConnected(mContext) &&
        		!LocalIconExist){
	        mSpinner = new ProgressBar(mContext);
	        mSpinner.setLayoutParams(new FrameLayout.LayoutParams(
	                ViewGroup.LayoutParams.WRAP_CONTENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT));
	        mSpinner.setIndeterminate(true);
	        addView(mSpinner);
	
	        if (imageData != null){
	            setImageDrawable(imageData);
	        }
        }
    }
	/**
     * @return a new FrameLayout showing the bitmap, or null if no bitmap is loaded yet
     */
	public FrameLayout CloneView() {
		// Unlike LoaderAppIcon.CloneView, no padding or border is added, and the copy shares this
		// view's Bitmap object.
		if(mBitmap!=null){
			FrameLayout frame = new FrameLayout(mContext);
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setImageBitmap(mBitmap);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			lp.gravity = Gravity.CENTER;
			image.setLayoutParams(lp);
			frame.addView(image);
			return frame;
		}
		return null;
	}
    
    public void setImageDrawable(final String imageUrl) {
    	// mSpinner is only created on the online download path in instantiate, so it is null after
    	// a local hit (whose image stays shown while the new one loads) and after an offline start.
    	if(!LocalIconExist){
	        mBitmap = null;
	        if(mSpinner != null)
	        	mSpinner.setVisibility(View.VISIBLE);
	        mImage.setVisibility(View.GONE);
    	}
    	
        // The worker posts FAILED only if getBitmapFromUrl throws, so a download that ends with
        // null still arrives as COMPLETE.
        new Thread() {
            public void run() {
                try {
                	mBitmap = getBitmapFromUrl(imageUrl);
                    imageLoadedHandler.sendEmptyMessage(COMPLETE);
                }
                catch (Exception e) {
                    imageLoadedHandler.sendEmptyMessage(FAILED);
                }
            }
        }.start();
    }

	private final Handler imageLoadedHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.what == COMPLETE ) {
            	// A null bitmap skips both display and saving but still hides the spinner.
            	if(mBitmap != null){
	                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	                lp.gravity = Gravity.CENTER;
	                mImage.setLayoutParams(lp);
	                mContext.getResources().getDimensionPixelSize(R.dimen.MyCurAppIconMargin);
	                mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
					// A downloaded image is added (once) and saved only when none was found locally;
					// otherwise the existing view just gets the new bitmap.
					if(!LocalIconExist){
						mImage.setVisibility(View.VISIBLE);
		                mImage.setImageBitmap(mBitmap);
		                if(mImage.getParent() == null)
		                	addView(mImage);
		                // The bitmap is saved under MyAppBarSavePath and ImageFileName, the same
		                // location instantiate reads when isLoadFromLocal is set.
		                MyTools.SaveBitmapToStorage(mContext, 
		                							mBitmap,
		                							mContext.getString(R.string.MyAppBarSavePath),
		                							ImageFileName);
					}else{
						mImage.setImageBitmap(mBitmap);
					}
            	}
            	if(mSpinner != null)
            		mSpinner.setVisibility(View.GONE);
            }
            return true;
        }
    });

    // Tries the download up to three times
    private static Bitmap getBitmapFromUrl(String url) 
    				throws IOException, MalformedURLException {
    	Bitmap bm = null;
    	// The loop counts down from three; a null result leads to another attempt, and the first
    	// non-null bitmap returns at once. For example, null, null, bitmap returns on the third
    	// try.
    	for(int i=3;i>0;i--){
	    	bm = MyTools.loadImageFromUrl(url);
	    	if(bm!=null){
	    		return bm;
	    	}
    	}
    	return null;
    }
}
