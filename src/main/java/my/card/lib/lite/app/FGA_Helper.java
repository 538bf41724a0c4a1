/*
 * Wraps Firebase Analytics in a lazily created singleton that logs select-content events, custom
 * events and the current screen. Every call first checks isFGAEnabled, which needs the ads manager
 * with its analytics switch on and a Firebase instance, and swallows any exception, so logging
 * never interrupts the caller.
 */
package my.card.lib.lite.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FGA_Helper {

	static FGA_Helper mFGA_Helper;
	Context ctx;
	GlobalVariable gv;
	
	public FirebaseAnalytics objFGA;
	
	public FGA_Helper(Context context)
	{
		// If setup throws, objFGA stays null and isFGAEnabled keeps returning false, turning every
		// logging call into a no-op.
		try {
			
			ctx = context;
			gv = (GlobalVariable)ctx.getApplicationContext();
			
			//Firebase Analytics
			objFGA = FirebaseAnalytics.getInstance(ctx);
		
		} catch (Exception ex) {}
	}
	
	public static FGA_Helper getInstance(Context context)
	{
		// Only the first caller's context is kept; contexts passed later are ignored.
		if(mFGA_Helper == null) {
			mFGA_Helper = new FGA_Helper(context);
		}
		
		return mFGA_Helper;
	}
	
	// Select content. 
	public void logEvent_SELECT_CONTENT(String ID, String ItemName, String ContentType)
	{
		if (isFGAEnabled())
		{
			try {
				
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, ID);
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, ItemName);
				bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ContentType);
				objFGA.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
				
			} catch (Exception ex) {}
		}
	}
	
	// 自訂事件用
	public void logEvent_CUSTOM(String EventName, Bundle bundle)
	{
		if (isFGAEnabled())
		{
			try {
				
				objFGA.logEvent(EventName, bundle);
				
			} catch (Exception ex) {}
		}
	}
	
	// Sets the current screen name, which specifies the current visual context in your app.
	public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride)
	{
		if (isFGAEnabled())
		{
			try {
				
				objFGA.setCurrentScreen(activity, screenName, screenClassOverride);
				
			} catch (Exception ex) {}
		}
	}
	
	public boolean isFGAEnabled()
	{
		return (gv.objADMgr != null && gv.objADMgr.isFGAFunEnabled == true && objFGA != null);
	}
}
