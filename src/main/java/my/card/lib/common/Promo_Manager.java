/*
 * Offers promotion helpers through one shared instance: a saved rate-us flag, rate and quit
 * dialogs, and the rule for showing a more-apps button. Preferences live in a file named by
 * gv.CateID. Version checks compare the installed version string with values from the config
 * manager.
 */
package my.card.lib.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

public class Promo_Manager
{
	public Context ctx;
	public boolean isSupportDrawPen = true;
	GlobalVariable gv;
	/**
	 * Created on the first getInstance call; contexts passed later are ignored.
	 */
	static Promo_Manager mPromoMgr;
	public Promo_Manager(Context context)
	{
		ctx = context;
		gv = (GlobalVariable) context.getApplicationContext();
	}
	
	public static Promo_Manager getInstance(Context  context)
	{
		if(mPromoMgr==null)
		{
			mPromoMgr=new Promo_Manager(context);
		}
		return mPromoMgr;
	}
    
	public void SaveHasRateUs() 
	{
		SharedPreferences prefs = ctx.getSharedPreferences(gv.CateID, ctx.MODE_PRIVATE);
		// The flag is stored as the string "YES"; getHasRateUs treats a missing or any other value
		// as not rated.
		prefs.edit().putString("HasGotoRate", "YES").commit();
	}

	public boolean getHasRateUs() 
	{
		SharedPreferences prefs = ctx.getSharedPreferences(gv.CateID, ctx.MODE_PRIVATE);
		return prefs.getString("HasGotoRate", "NO").equals("YES");
	}
	
	public void ShowRateDialog(final Context c) 
	{
		gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

		AlertDialog.Builder d = new AlertDialog.Builder(c);
		d.setTitle(R.string.rate_title);
		d.setMessage(R.string.Rate_Promote_Msg);
		d.setPositiveButton(R.string.RateIt, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

				MyTools.GotoPlayMarket(c);
			}
		});
		
		d.setNegativeButton(R.string.CancelText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { dialog.dismiss();
			}
		});
		d.show();
	}

	public void showQuitDialog(final Activity activity)
	{
		AlertDialog.Builder d = new AlertDialog.Builder(activity);
		d.setTitle(R.string.Exit_Msg);
		// Yes releases the sounds and destroys vm_card before quitting the app.
		d.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(gv!=null)
				{
					gv.mSoundManager.Release();
					gv.vm_card.destroy();
				}
				MyTools.QuitApp(activity);
			}
		});
		// No does nothing more; the dialog closes on its own, as alert dialog buttons do by
		// default.
		d.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		d.setNeutralButton(R.string.RateIt, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

				MyTools.GotoPlayMarket(activity);
			}
		});
		d.show();
	}

	public boolean isProPureVer()
	{
		// The config key is the category ID plus "U". The result is true only when its value
		// equals the installed version string exactly, so a missing key (empty default) gives
		// false.
		String ver=gv.mConfigManager.get(gv.CateID+"U","");
		return MyTools.GetAppVerStr(ctx).equals(ver);
	}

	public boolean isProLatestVer()
	{
		String ver=gv.mConfigManager.get(gv.CateID,"");
		return MyTools.GetAppVerStr(ctx).equals(ver);
	}

	/**
	 * Checks run in order. Test mode shows the button, and a matching pure version hides it. A
	 * matching latest version hides it while puzzle finishes plus speech clicks total 2 or fewer:
	 * 1 + 1 hides, 2 + 1 goes on. Otherwise it shows only when both the config and the app bar
	 * loaded successfully.
	 */
	public boolean isShowMoreAppButton()
	{
		if(gv.objAppData.isTestMode()) {return true;}
		
        if(isProPureVer())
        {
        	return false;
        }

		if(isProLatestVer() && gv.PuzzleFinishCount+gv.ClickSpeechCount<=2)
		{
			return false;
		}

		if(gv.mConfigManager.LoadSuccessed && gv.myAppBar!=null)
        {
            return gv.myAppBar.LoadSuccessed;
        }
        return false;
	}
	
	

}
