/*
 * Sends usage pings to URLs read from the config manager and keeps the device ID the server
 * returns. Log_RegPhone and Log_VMAllPass each build a query string and encode it with
 * EncodingStr. They then store the target in DataPath and the kind in curLogType, and call
 * GetData. GetData fetches on a new thread and posts COMPLETE or FAILED to DataLoadedHandler,
 * which for RegPhone saves the reply as the phone ID. Log_VMAllPass sends nothing until that ID
 * has been saved, so a RegPhone call must have succeeded before it.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Date;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

public class MyLogManager {

	Context mContext;
	GlobalVariable gv;
	static final String PREF_PHONE_GUID="PHONE_GUID";
	private static final int FAILED=1;
	private static final int COMPLETE=0;

	/**
	 * Single shared instance; the context passed on the first getInstance call is the one kept.
	 */
	private static MyLogManager mLogManager;

	public static MyLogManager getInstance(Context c)
	{
		if(mLogManager==null)
		{
			mLogManager=new MyLogManager(c);
		}
		return mLogManager;
	}

	String DataPath="";
	LogType curLogType = LogType.None;
	/**
	 * DataPath, curLogType and RecvData are written by the caller and by the worker thread and
	 * read by the handler, so a second log call before the first finishes replaces them.
	 */
	String RecvData = "";

	/**
	 * Bound to the looper of the thread that constructs this object; only a COMPLETE message while
	 * the type is RegPhone does work, and FAILED messages, other types and any exception are
	 * dropped.
	 */
	private final Handler DataLoadedHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				if(msg.what==COMPLETE)
				{
					switch(curLogType)
					{
					case RegPhone:
                        ProcRegPhoneData();
						break;
					case VM_AllPass:
						break;
					case None:
						break;
					}
				}
			}catch(Exception e)
			{
			}
			return true;
		}
	});

    /**
     * Subtracts 2 from each byte of the platform-default encoding, writes it as two hex digits,
     * and appends the running sum as four hex digits. Example: "A=" has bytes 0x41 and 0x3D,
     * shifted to 0x3F and 0x3B, giving "3f3b" followed by the sum 0x7A as "007a".
     */
    String EncodingStr(String url)
    {
        String res="";
        byte[] bbres=url.getBytes();
        int vv = 0;
        int vvv = 0;
        for (int i = 0; i < bbres.length; i++) {
            vv = bbres[i] - 2;
            vvv = (vvv + vv);
            res = res + String.format("%02x", vv);
        }
        res = res + String.format("%04x", vvv);
        return res;
    }
	public void Log_RegPhone()
	{
		String host;
		Configuration conf;
		String u="";
		// Returns without sending when offline, when no config is loaded, or when the URL key has
		// no value.
		if(!MyTools.isInternetConnected(mContext)) return;
		if(gv.mConfigManager==null) {return;}

		host=mContext.getString(R.string.LogRegPhoneUrl_Key);
		host = gv.mConfigManager.get(host,"");
		Log.d("MyLogManager", "Run Log_RegPhone() url:"+host);
		if(host.isEmpty()) {return;}

		conf=mContext.getResources().getConfiguration();
		u = "";
		// The app ID gets a "P" suffix when the package name contains ".pro".
		u= u + "A_AID=" + gv.CateID + (mContext.getPackageName().toLowerCase().contains(".pro")?"P":"");
		u= u + "&A_VER=" + MyTools.GetAppVerStr(mContext);
		u= u + "&A_LANG=" + conf.locale.toString();
		u= u + "&A_DPI=" + mContext.getString(R.string.which_screen);
		u= u + "&P_VER=" + Build.VERSION.SDK_INT;
		// The model name is cut to at most its first 20 characters.
		u= u + "&P_MDL=" + Build.MODEL.substring(0, Math.min(Build.MODEL.length(), 20));
		u = u+"&";
        
		//取得
		DataPath = host+"?cmd="+EncodingStr(u);
		curLogType = LogType.RegPhone;
		GetData();
	}

	public void Log_VMAllPass()
	{
		String host, pid;
		String u;
		if(!MyTools.isInternetConnected(mContext)) return;
		if(gv.mConfigManager==null) {return;}

		host=mContext.getString(R.string.LogVMAllPassUrl_Key);
		host = gv.mConfigManager.get(host,"");
		// The phone ID exists only after ProcRegPhoneData stored a reply, so until then this
		// method returns without sending.
		pid =GetPhoneGuid();
		Log.d("MyLogManager", "Run Log_VMAllPass() url:"+host);
		if(pid.isEmpty()){ return;}
		if(host.isEmpty()){ return;}
		Date installDate=MyTools.GetAppFirstInstallTime(mContext, "");
		Date currDate = new Date();
		String strDTS2Day = MyTools.GetDaysBetweenTwoDate2(currDate, installDate);

		//整理URL
		u="";
		u= u + "?AID=" + gv.CateID + (mContext.getPackageName().toLowerCase().contains(".pro")?"P":"");
		u= u + "&UID=" + pid;
		u= u + "&DTS=" + strDTS2Day;
		u= u + "&A_VER=" + MyTools.GetAppVerStr(mContext);

		//取得
		DataPath = host+"?cmd="+EncodingStr(u+"&");
		curLogType = LogType.VM_AllPass;
		GetData();
	}

	public String GetPhoneGuid()
	{
		SharedPreferences prefs = mContext.getSharedPreferences(gv.CateID, mContext.MODE_PRIVATE);
		return "" + prefs.getString(PREF_PHONE_GUID, "");
	}

	public MyLogManager(Context c) 
	{
		Log.d("MyLogManager", "Run MyLogManager(Context c)");
		mContext = c;
		gv = ((GlobalVariable)mContext.getApplicationContext());
	}

    /**
     * Replies shorter than 16 characters are not stored, so a short reply leaves any earlier saved
     * ID in place.
     */
    void ProcRegPhoneData()
	{
		if(RecvData.length()>=16)
		{
			SharedPreferences prefs = mContext.getSharedPreferences(gv.CateID, mContext.MODE_PRIVATE);
			prefs.edit().putString(PREF_PHONE_GUID, RecvData).commit();
		}

	}

	/**
	 * Runs the fetch off the calling thread and reports back through DataLoadedHandler. For
	 * RegPhone, a null or empty reply posts FAILED. The other types post COMPLETE unless the fetch
	 * throws.
	 */
	void GetData() 
	{
		new Thread() {
			@Override
			public void run() {
				try {
					RecvData = MyTools.GetUrlData(DataPath);
					
					switch(curLogType)
					{
					case RegPhone:
						if(RecvData==null || RecvData.isEmpty())
						{
							Log.e("MyLogManager", "RegPhone fail!");
							DataLoadedHandler.sendEmptyMessage(FAILED);
						}
						else
						{
							Log.d("MyLogManager", "RegPhone success!");
							DataLoadedHandler.sendEmptyMessage(COMPLETE);
						}
						break;
					case VM_AllPass:
						DataLoadedHandler.sendEmptyMessage(COMPLETE);
						break;
					case None:
						DataLoadedHandler.sendEmptyMessage(COMPLETE);
						break;
					}
				} catch (Exception e) {
					DataLoadedHandler.sendEmptyMessage(FAILED);
				}
			
			}
		}.start();
	}
	
	enum LogType
	{
		None,RegPhone,VM_AllPass;
	}

}
