/*
 * Shows a full-screen dialog whose grid lists promoted apps supplied by gv.myAppBar. ShowDialog
 * builds and shows the dialog, then either binds data that is already loaded or restarts loading
 * and polls once a second. Polling stops when myAppBar reports success or failure, or after about
 * ten seconds with a failure message. Cancelling or dismissing the dialog stops the polling.
 */
package my.card.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;

public class MyAppsGridView {
	Context mContext;
	public Dialog mDialog;
	ImageView ibClose;
	public GridView gvMyApps;
	ProgressBar loadingBar;
	GlobalVariable gv;
	public MyAppsGridView(Context context){
		mContext = context;
		gv = (GlobalVariable)mContext.getApplicationContext();
	}
	
	private OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
	
    public void CancelDialog(){
    	mDialog.cancel();
    }
    
    /**
     * Counts the polls made so far. The value -1 is a stop marker: the checker neither counts nor
     * reschedules once it sees it.
     */
    int LoadSecs = 0;
    Handler mHandler = new Handler();
    // check data loading status every 1 second.
    Runnable mAppbarLoadChecker = new Runnable(){
    	public void run(){
    		// Success and failure are checked before the counter. A run finds a finished load even
    		// if the counter has already been set to the stop marker.
    		if (gv.myAppBar.LoadSuccessed){
    			BindData();
    		}else if (gv.myAppBar.LoadFailed){
    			ShowLoadFailMsg();    			
    		}else if (LoadSecs >= 0){
    			LoadSecs += 1;
    			// Trace: the first run happens at once and sets LoadSecs to 1, then each second
    			// adds one. The run about ten seconds in raises it to 11, which passes the limit
    			// and shows the failure message instead of posting again.
    			if (LoadSecs > 10){
    				ShowLoadFailMsg();
    			}else{
    				mHandler.postDelayed(mAppbarLoadChecker, 1000);
    			}
    		}
    	}
    };
    
	public void ShowDialog(boolean reloadWebData){
        mDialog= new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mDialog.setContentView(R.layout.promote_card_3);
		mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		ibClose = (ImageView)mDialog.findViewById(R.id.ibClose);
		loadingBar = (ProgressBar)mDialog.findViewById(R.id.loadingBar);
		MyTools.addClickEffectToImageView(ibClose);
		
		ibClose.setOnClickListener (new View.OnClickListener() {
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				mDialog.cancel();
			}
		});
		
		// Cancel and dismiss both stop polling. Cancel leads to dismiss in Android's Dialog, so
		// the stop can run twice, which only sets -1 again and removes callbacks that are already
		// gone.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				stopAppbarCheckTask();
			}
		});
		
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				stopAppbarCheckTask();
			}
		});
		
		gvMyApps = (GridView)mDialog.findViewById(R.id.gvMyApps);
        // The dialog is shown before loading starts, so the loading bar set visible next appears
        // while data is bound or fetched.
        mDialog.show();

        loadingBar.setVisibility(View.VISIBLE);
        if (reloadWebData){
        	ReloadAppbarData();
        }else{
        	BindData();
        }
	}
	
	void BindData(){
        // Without myAppBar the grid gets no adapter; only the loading bar is hidden.
        if (gv.myAppBar != null){
        	gvMyApps.setAdapter(gv.myAppBar.GetMyPromoteAppsGridViewAdapter(mContext, false));
        	gvMyApps.setOnItemClickListener(gv.myAppBar.AppItemClickListener);
        }
        loadingBar.setVisibility(View.GONE);
	}
	
	public void ReloadAppbarData(){
    	// Resets the counter, which clears a -1 stop marker left by an earlier close, so a fresh
    	// ten-second poll can run.
    	LoadSecs = 0;
		if (gv.myAppBar != null){
			gv.myAppBar.Start();
			startAppbarCheckTask();
		}
	}
	void ShowLoadFailMsg(){
		loadingBar.setVisibility(View.GONE);
		MyTools.ShowDialog2(mContext, R.string.InfoTitle2, R.string.LoadFail);
	}
	void startAppbarCheckTask(){
		// Runs the first check synchronously on the calling thread; later checks come through
		// mHandler at one-second intervals.
		mAppbarLoadChecker.run();
	}
	void stopAppbarCheckTask(){
		// Setting -1 stops a run that is already executing from rescheduling, and removeCallbacks
		// drops any run already queued.
		LoadSecs = -1;
		if (mHandler != null){
			mHandler.removeCallbacks(mAppbarLoadChecker);
		}
	}
}
