/*
 * Opens a full-screen dialog that loads a given URL into a WebView with pinch zoom and a close
 * image that plays the press sound and cancels. An anonymous WebViewClient keeps every followed
 * link inside the same view. It also shows a loading toast when a page starts and a failure toast
 * on load errors, reusing one Toast object after the first. ShowDialog creates the dialog, so
 * CancelDialog works only after it.
 */
package my.card.lib.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;

public class WebViewDialog {
	Context mContext;
	
	public Dialog mDialog;
	ImageView ibClose;
	
	private OnItemClickListener onItemClickListener;
	GlobalVariable gv;
    
	public WebViewDialog (Context ctx) {
		mContext = ctx;
        gv = (GlobalVariable)mContext.getApplicationContext();
	}

    public interface OnItemClickListener  {
    	void onItemClick(int pos);
    }
    
    public void setOnItemClickListener (OnItemClickListener listener) {
    	onItemClickListener = listener;
    }
    
    public void CancelDialog() {
    	// cancel, dismiss
    	mDialog.cancel();
    }
    
	@SuppressLint("InlinedApi")
	public void ShowDialog(final String url) {
		mDialog = new Dialog (mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
    	mDialog.setContentView(R.layout.dlg_web_view);
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // ibClose
        ibClose = (ImageView)mDialog.findViewById(R.id.ibClose);
        ibClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Play button sound
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				// cancel, dismiss
                mDialog.cancel();
			}
		});
        
        WebView webview =(WebView) mDialog.findViewById(R.id.webView1);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        webview.getSettings().setDisplayZoomControls(false);
        
		webview.setWebViewClient(new WebViewClient() {
			// Created on the first page start or error. Later messages go through ShowToastMsg2
			// with this same object instead of making another.
			Toast toast;
			
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        // Loading the link here and returning true tells the WebView the host handled it,
		        // so navigation never leaves the dialog.
		        view.loadUrl(url);
		        return true;
		    }
		    
			@Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    	if (toast != null) {
		    		// A toast left from an earlier page start or error is reused for the new
		    		// page's loading message.
		    		MyTools.ShowToastMsg2(toast, R.string.LoadingText, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
		    	} else {
		    		toast = MyTools.ShowToastMsg(mContext, R.string.LoadingText, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
		    	}
		    }

			@Override
		    public void onPageFinished(WebView view, String url) {
		    }
		    
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    	if (toast != null) {
		    		// The same toast object switches to the failure text, so a failed load
		    		// replaces the loading message rather than adding a second toast.
		    		MyTools.ShowToastMsg2(toast, R.string.LoadFail, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
		    	} else {
		    		toast = MyTools.ShowToastMsg(mContext, R.string.LoadFail, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
		    	}
		    }
		});
		
	    // Loading starts before the dialog is shown, so the first loading toast can appear as the
	    // dialog opens.
	    webview.loadUrl(url);
        mDialog.show();
	}
}
