/*
 * Fetches a notice record for this app from a web page, keeps it in shared preferences, and acts
 * on it by showing a dialog or starting another app. The constructor restores the last saved
 * record, and DoNotify fetches fresh data when online or otherwise acts on the stored one. GetData
 * does the network work on a background thread and posts COMPLETE or FAILED to a Handler, whose
 * COMPLETE branch calls CheckNotify. The record is a ';'-separated list: field 1 is the mode, 2
 * the cancelable flag, 3 the title, 4 the message, 5 a button label and 6 a package name.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

public class UserNotify {
	public String NewPackageInfo = "";
	public String UserNotifyPath = "";
	private static final int COMPLETE = 0;
	private static final int FAILED = 1;
	Context mContext;
	String DataPath = "";
	private String[] aryData;
	/**
	 * Guards against overlapping fetches; set on the worker thread and cleared by the handler.
	 */
	private boolean isLoading = false;
	static final String PREF_NEWPACKAGEINFO="NEW_PACKAGE_INFO";
	GlobalVariable gv;
	
	public UserNotify(Context context) {
		mContext = context;
		gv = (GlobalVariable) mContext.getApplicationContext();
		RestoreData();
	}
	
	public void DoNotify(){
		if(MyTools.isInternetConnected(mContext)){
			GetNotifyData();
		}else{
			CheckNotify();
		}
	}
	
	public void GetNotifyData(){
		// An empty UserNotifyPath falls back to the User_Notify_Path string resource, placed
		// between the base path and the page name.
		DataPath = mContext.getString(R.string.MyAppBarPath)+(UserNotifyPath.equals("") ? mContext.getString(R.string.User_Notify_Path) : UserNotifyPath) +"/"+mContext.getString(R.string.MyAppBarPage);
		GetData();
	}
	
	public void CheckNotify(){
		if(!NewPackageInfo.equals("")){
			// aryData[1] is the mode: "Z" shows the dialog when the record has its fields 2 to 4,
			// and "Y" starts the app in field 6 if it is installed.
			if(aryData[1].equals("Z")){
				if(aryData.length >= 5){
					ShowDialog();
				}
			}else if(aryData[1].equals("Y")){
				if(aryData.length > 6){
					String sPackageName = aryData[6];
					if(MyTools.CheckAppExist(mContext, sPackageName)) {
						//直接執行
						MyTools.RunApp(mContext, sPackageName);
						System.exit(0); 
					}else{
						ShowDialog();
					}
				}else if(aryData.length >= 5){
					ShowDialog();
				}
			}			
		}
	}
	
	public void Uninstall(){
		String sPackageName = aryData[6];
		// startActivities launches the app named in field 6 and then the uninstall screen for this
		// app, which ends up on top.
		Intent[] intents = new Intent[] {
				mContext.getPackageManager().getLaunchIntentForPackage(sPackageName),//start 
				new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + mContext.getPackageName())) //uninstall
	     };
		mContext.startActivities(intents);
	}

	/**
	 * Built without a Looper argument, it handles messages on the thread that created this object,
	 * so CheckNotify and its dialogs run there rather than on the worker.
	 */
	private final Handler DataLoadedHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try{
				switch (msg.what) {
				case COMPLETE:
					isLoading = false;
					CheckNotify();
					break;
				case FAILED:
					isLoading = false;
					break;
				}
			}catch(Exception ex){
				
			}
			return true;
		}
	});
	
	void GetData() {
		new Thread() {
			@Override
			public void run() {
				String sData = "";
				try {
					if(isLoading) 
						return;
					isLoading = true;
					sData = MyTools.GetUrlData(DataPath);
					// Keeps only the segment MyTools.CutString returns for this package name and
					// "|"; an empty page or segment counts as failure.
					String sResultString = MyTools.CutString(sData, mContext.getPackageName(), "|");
					if(sData.isEmpty() || sResultString.isEmpty()){
						DataLoadedHandler.sendEmptyMessage(FAILED);
					}else{
						aryData = sResultString.split(";");
						// At least the mode field must be present, and the record is saved only
						// after this check passes.
						if(aryData == null || aryData.length < 2){
							DataLoadedHandler.sendEmptyMessage(FAILED);
						}else{
							NewPackageInfo = sResultString;
							SaveData();
							DataLoadedHandler.sendEmptyMessage(COMPLETE);
						}						
					}					
				} catch (Exception ex) {					
					DataLoadedHandler.sendEmptyMessage(FAILED);
				}
			}
		}.start();
	}
	
	public void ShowDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Only "Y" in field 2 lets the user dismiss the dialog without the button.
		builder.setCancelable(aryData[2].equals("Y") ? true : false);
		builder.setTitle(aryData[3]);
		builder.setMessage(aryData[4]);
		// The button appears only with a non-empty label, and it calls GotoPlayMarket only when
		// field 6 holds a package name.
		if(aryData.length>5 && !aryData[5].equals("")){
			builder.setPositiveButton(aryData[5], new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	if(aryData.length>6 && !aryData[6].equals(""))
			    		MyTools.GotoPlayMarket(mContext,aryData[6]);
			    }
			});
		}
		builder.show();
	}
	
    void SaveData() {
    	// The preferences file is named by gv.CateID; commit writes synchronously, which here runs
    	// on the worker thread.
    	mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE).edit().putString(PREF_NEWPACKAGEINFO, NewPackageInfo).commit();
    }	
    
    void RestoreData() {
    	NewPackageInfo = mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE).getString(PREF_NEWPACKAGEINFO, "");
    	// An empty stored value splits into one empty field, and CheckNotify skips it because
    	// NewPackageInfo is empty.
    	aryData = NewPackageInfo.split(";");
    }
    
}
