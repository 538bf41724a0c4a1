/*
 * Decides which ads, promotions and unlockable features the lite app shows, from remote flags held
 * by AD_Manager, the pure-version string, finish and click counters, and rating state stored in
 * the category's shared preferences. Most ad checks share one rule: the pure version hides, the
 * first field of ShowMyappsFlag forces on with "F" or off with "N", and otherwise reaching either
 * count threshold from that flag's second and third fields shows. It also builds the quit dialog
 * with promoted apps and the timed rating prompt, both of which write the user's choice to
 * preferences.
 */
package my.card.lib.lite.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Date;

import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.lite.R;
import my.card.lib.lite.app.GlobalVariable;

public class Promo_Manager extends my.card.lib.common.Promo_Manager {

	static Promo_Manager mPromoMgr;
	GlobalVariable gv;
	
	public boolean checkRatePromo = false;
	
	public Promo_Manager(Context context)
	{
		super(context);
		
		gv = (GlobalVariable)context.getApplicationContext();
	}
	
	/**
	 * Lazily creates one instance; later contexts are ignored, and the constructor reads gv from
	 * the application context, so any context works.
	 */
	public static Promo_Manager getInstance(Context context)
	{
		if(mPromoMgr == null) {
			mPromoMgr = new Promo_Manager(context);
		}
		
		return mPromoMgr;
	}
	
	public enum DrawPenState{
		GONE, LOCK, NORMAL
	}
	
	/**
	 * Checks run in order and the first match wins: hidden when the feature is off, in the pure
	 * version, or on promo or locked cards; unlocked after rating, in normal card mode, in test
	 * mode, when finishing everything is not required, or when all non-locked cards are finished;
	 * shown locked once finishes reach OfflineCards; otherwise hidden. E.g. 12 cards with 2 locked
	 * and OfflineCards 5: 10 finishes gives NORMAL, 6 gives LOCK, 3 gives GONE.
	 */
	public DrawPenState getDrawPenState(int cardIndex)
	{
		if (isSupportDrawPen == false) {
			return DrawPenState.GONE;
		}
		
		if (isPureVer()) {
			return DrawPenState.GONE;
		}
		
		//隱藏Promote Card的畫筆輔助訊息
		if (gv.objPromoMgr.isPromoCard(cardIndex)) {
			return DrawPenState.GONE;
		}
		
		//隱藏加購卡片的畫筆輔助訊息
		if (gv.objPromoMgr.isLockCard(cardIndex)) {
			return DrawPenState.GONE;
		}
		
		//已評分時，直接解鎖畫筆功能
		if (getHasRateUs()) {
			return DrawPenState.NORMAL;
		}
		
		//一般模式時解鎖畫筆功能
		if (gv.vm_card.card_mode == VM_Card2.CardMode.Normal) {
			return DrawPenState.NORMAL;
		}
		
		//當測試模式開放時，一律解鎖畫筆功能
		if (gv.objAppData.isTestMode()) {
			return DrawPenState.NORMAL;
		}
		
		if (gv.objAppData.needGetAllCardsToUnLockPen == false) {
			return DrawPenState.NORMAL;
		}
		
		//完成所有非鎖定的卡片時，解鎖畫筆功能
		if (gv.objAppData.getFinishCount() >= gv.objAppData.getTotalCardsCount(null, true)) {
			return DrawPenState.NORMAL;
		}
		
		//完成數達到OfflineCards時，顯示鎖定狀態
		if (gv.objAppData.getFinishCount() >= gv.objADMgr.OfflineCards) {
			return DrawPenState.LOCK;
		}
		
		return DrawPenState.GONE;
	}
	
	public boolean HasProVersion()
	{
		// An empty pro package name means no paid version exists, which also selects the plain ad
		// warning message.
		return !ctx.getString(R.string.ProVerPackageName).isEmpty();
	}
	
	public boolean isPureVer()
	{
		// Pure version applies only when the remote version string equals this app's version
		// exactly; an empty string never qualifies.
		if (!gv.objADMgr.PureVerStr.isEmpty()) {
			return gv.objADMgr.PureVerStr.equals(MyTools.GetAppVerStr(ctx));
		}
		return false;
	}
	
	/**
	 * A negative threshold comes from an empty ShowMyappsFlag, so the count is then never reached.
	 */
	public boolean isReachCount1()
	{
		return (gv.objPromoMgr.Get_ShowMyAppBarVMCount() >= 0 && gv.vm_card.GetVMCardFinishCount() >= gv.objPromoMgr.Get_ShowMyAppBarVMCount());
	}
	
	public boolean isReachCount2()
	{
		// Puzzle finishes and speech clicks are summed; e.g. 20 puzzles plus 10 clicks reach the
		// default threshold of 30.
		return (gv.objPromoMgr.Get_ShowMyAppBarClickCount() >= 0 && (gv.PuzzleFinishCount + gv.ClickSpeechCount) >= gv.objPromoMgr.Get_ShowMyAppBarClickCount());
	}
	
	public boolean isPromoCard(int cardIndex)
	{
		// Example: with 20 cards and 1 addition card, every index from 20 upward is a promo card;
		// with no addition card, none is.
		return (gv.AdditionCardsCount > 0 && cardIndex >= gv.objAppData.getTotalCardsCount(null) + gv.AdditionCardsCount - 1);
	}
	
	/**
	 * Shows the warning at most once per category. The flag is saved only after the dialog
	 * appears, so in the pure version, or while the flag is neither "F" nor "Y", it stays unset
	 * and the check repeats on the next call.
	 */
	public void ShowADWarningDialog(Context context)
	{	
		SharedPreferences sp = ctx.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);

		if (sp.getBoolean("HasShowADWarningDialog", false) == false)
		{			
			if (isPureVer()) {
				return;
			}
			
			String ShowMyAppBarFlag = gv.objPromoMgr.Get_ShowMyAppBarFlag();
			
			if (ShowMyAppBarFlag.equals("F") || ShowMyAppBarFlag.equals("Y"))
			{
				int resID = R.string.AD_Warning_Msg;
				
				if (HasProVersion()) {
					resID = R.string.AD_Warning_Msg2;
				}
				
				MyTools.ShowDialog2(context, R.string.InfoTitle, resID);
				
				sp.edit().putBoolean("HasShowADWarningDialog", true).commit();
			}
		}
	}
	
	/**
	 * Applies the shared ad rule, and also blocks full-screen ads below API 18.
	 */
	public boolean isShowCardFullAD()
	{
		if (isPureVer()) {
			return false;
		}
		
		//當版本小於18時停止顯示全螢幕廣告
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return false;
		}
		
		String ShowMyAppBarFlag = gv.objPromoMgr.Get_ShowMyAppBarFlag();
				
		if (ShowMyAppBarFlag.equals("F")) {
			return true;
		} else if (ShowMyAppBarFlag.equals("N")) {
			return false;
		}
		
		if (isReachCount1() || isReachCount2()) {
			return true;
		}
		
		return false;
	}
	
	public boolean isShowCardBannerAD()
	{
		if (isPureVer()) {
			return false;
		}
		
		String ShowMyAppBarFlag = gv.objPromoMgr.Get_ShowMyAppBarFlag();
				
		if (ShowMyAppBarFlag.equals("F")) {
			return true;
		} else if (ShowMyAppBarFlag.equals("N")) {
			return false;
		}
		
		if (isReachCount1() || isReachCount2()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Makes the same decision as isShowCardBannerAD.
	 */
	public boolean isShowPuzzleBannerAD()
	{
		if (isPureVer()) {
			return false;
		}
		
		String ShowMyAppBarFlag = gv.objPromoMgr.Get_ShowMyAppBarFlag();
				
		if (ShowMyAppBarFlag.equals("F")) {
			return true;
		} else if (ShowMyAppBarFlag.equals("N")) {
			return false;
		}
		
		if (isReachCount1() || isReachCount2()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Unlike card ads, quiz full-screen ads ignore ShowMyappsFlag and the counts; they depend only
	 * on the pure version, the API level and the global AD_Off_Flag.
	 */
	public boolean isShowQuizFullAD()
	{
		if (isPureVer()) {
			return false;
		}
		
		//當版本小於18時停止顯示全螢幕廣告
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return false;
		}
		
		return (AD_Manager.AD_Off_Flag == false);
	}
	
	public boolean isShowQuizBannerAD()
	{
		// Quiz banners skip even the pure-version check.
		return (AD_Manager.AD_Off_Flag == false);
	}
	
	/**
	 * Test mode overrides everything, including the pure version; otherwise "N" or the pure
	 * version hides, "F" shows, and reaching either count shows.
	 */
	public boolean isShowMyAppBar()
	{
		String ShowMyAppBarFlag = gv.objPromoMgr.Get_ShowMyAppBarFlag();
		
		if (gv.objAppData.isTestMode()) {
			return true;
		}
		
		if (isPureVer() || ShowMyAppBarFlag.equals("N"))
		{
			return false;
		} else if (ShowMyAppBarFlag.equals("F"))
		{
			return true;
		} 
		else if (isReachCount1() || isReachCount2())
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Uses the same rule as isShowMyAppBar.
	 */
	public boolean isShowMoreAppsButton()
	{
		String ShowMyAppBarFlag = gv.objPromoMgr.Get_ShowMyAppBarFlag();
		
		if (gv.objAppData.isTestMode()) {
			return true;
		}
		
		if (isPureVer() || ShowMyAppBarFlag.equals("N"))
		{
			return false;
		} else if (ShowMyAppBarFlag.equals("F"))
		{
			return true;
		} 
		else if (isReachCount1() || isReachCount2())
		{
			return true;
		}
		
		return false;
	}
	
	//離開程式前是否顯示推薦apps
	public boolean isShowPromoCard2()
	{
		return isShowPromoCard();
	}
	
	//判斷是否顯示Promote Card
	public boolean isShowPromoCard()
	{
		String ShowMyAppBarFlag = gv.objPromoMgr.Get_ShowMyAppBarFlag();
		
		if (gv.objAppData.isTestMode()) {
			return true;
		}
		
		if (isPureVer() || ShowMyAppBarFlag.equals("N")) 
		{
			return false;
		} else if (ShowMyAppBarFlag.equals("F")) 
		{
			return true;
		}
		else if (isReachCount1() || isReachCount2()) 
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * With rewarded ads on, a card that AD_Manager locks stays locked unless its index was added
	 * through AppData.AddRewardedAdKey. Without rewarded ads, a locked card stays locked in the
	 * pure version or until finishes reach the ShowMyappsFlag count; after that, isClickAd
	 * decides. An empty flag gives a count of -1, so only isClickAd matters then.
	 */
	public boolean isLockCard(int cardIndex)
	{
		if (gv.objADMgr.isRewardADFunEnabled) 
		{
			if (gv.objAppData.IsRewardedAdKeyExist("" + cardIndex)) {
				return false;
			}
			
			return gv.objADMgr.isCardLock(cardIndex);
		} 
		else
		{
			if (gv.objADMgr.isCardLock(cardIndex))
			{
				if (isPureVer())
				{
					return true;
				}
				
				//當卡片完成數不符合所設置的次數時，維持鎖定
				int VMCountSettings = gv.objPromoMgr.Get_ShowMyAppBarVMCount();
				if (gv.objAppData.getFinishCount() < VMCountSettings) {
					return true;
				}
				return (gv.objADMgr.isClickAd == false);	//當線上的卡片不能點圖開放加購內容的判斷
			}
			
			return false;
		}
	}
	
	/**
	 * Returns the first ';'-separated field, e.g. "F;6;40" gives "F". An empty flag gives "",
	 * which matches neither "F" nor "N", so callers fall through to the count checks.
	 */
	public String Get_ShowMyAppBarFlag()
	{
		if (!gv.objADMgr.ShowMyappsFlag.isEmpty())
		{
			return gv.objADMgr.ShowMyappsFlag.split(";")[0];
		}
		
		return "";
	}
	
	/**
	 * E.g. "Y;6;40" gives 6. An empty flag gives -1, which isReachCount1 treats as never reached.
	 */
	public int Get_ShowMyAppBarVMCount()
	{
		if (!gv.objADMgr.ShowMyappsFlag.isEmpty())
		{
			// A missing or unparsable second field gives 4.
			String[] arr = gv.objADMgr.ShowMyappsFlag.split(";");
			if (arr.length > 1) {
				return MyTools.TryParseInt(arr[1], 4);
			}
			return 4;
		}
		
		return -1;
	}
	
	//取得當點完幾個圖片拼圖後，要顯示開更多apps的按鍵
	//未設定時回傳-1，即停用該功能
	public int Get_ShowMyAppBarClickCount()
	{
		if (!gv.objADMgr.ShowMyappsFlag.isEmpty())
		{
			// Reads the third field, defaulting to 30 when it is missing or not a number; e.g.
			// "Y;6" gives 30.
			String[] arr = gv.objADMgr.ShowMyappsFlag.split(";");
			if (arr.length > 2) {
				return MyTools.TryParseInt(arr[2], 30);
			}
			
			return 30;
		}
		
		return -1;
	}
	
	/**
	 * A single-button rating dialog; it does not call SaveHasRateUs, so tapping it does not mark
	 * the user as rated.
	 */
	public void ShowRateDialog2(Context context)
	{
		gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.rate_title);
		builder.setMessage(R.string.Rate_Promote_Msg3);
		
		builder.setPositiveButton(R.string.RateIt, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				MyTools.GotoPlayMarket(context);
			}
		});
		
		builder.show();
	}
	
	/**
	 * Falls back to the base quit dialog when there is no promo app bar or promo cards are hidden.
	 * Otherwise it builds Yes, No and Rate buttons and, when uninstalled promoted apps remain,
	 * embeds their grid.
	 */
	@Override
	public void showQuitDialog(final Activity activity) {
		
		if (gv.myAppBar == null || gv.objPromoMgr.isShowPromoCard2() == false)
		{
			super.showQuitDialog(activity);	//不顯示推薦apps時，使用預設的離開對話框
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			
			builder.setTitle(R.string.Exit_Msg); 
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					MyTools.QuitApp(activity);
				}
			});
			
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			builder.setNeutralButton(R.string.RateIt, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
					
					// The rated mark is saved only when online, so an offline tap opens the store
					// without unlocking features that depend on rating.
					if (MyTools.isInternetConnected(activity)) {
						SaveHasRateUs();	//寫入判斷註記檔
					}
					
					MyTools.GotoPlayMarket(activity);
				}
			});
			
			GridView gvMyApps = null;
			
			if ((gv.myAppBar.alObjs_NotExist.isEmpty() == false || gv.myAppBar.alObjs_NotExist_New.isEmpty() == false))  //當沒有未安裝的推薦app時，不在對話窗上顯示
			{
				// Reuses the promote card layout and strips its progress bar, background and close
				// button, so only the app grid remains inside the dialog.
				final RelativeLayout layout = (RelativeLayout)View.inflate(activity, R.layout.promote_card_3, null);
				
				//隱藏進度列
				ProgressBar progressBar = (ProgressBar)layout.findViewById(R.id.loadingBar);
				progressBar.setVisibility(View.GONE);
				
				//隱藏背景圖及無用按鍵
				layout.setBackgroundResource(android.R.color.transparent);
				layout.setPadding(1, 0, 1, 0);
				
				ImageView ibClose = (ImageView)layout.findViewById(R.id.ibClose);
				ibClose.setVisibility(View.GONE);
				
				gvMyApps = (GridView)layout.findViewById(R.id.gvMyApps);
				
				if (MyTools.GetScreenSize(activity).equals("xlarge")) {
					gvMyApps.setNumColumns(4);		//大螢幕時顯示4欄
				}
				
				gvMyApps.setAdapter(gv.myAppBar.GetMyPromoteAppsGridViewAdapter(activity, true));
				gvMyApps.setOnItemClickListener(gv.myAppBar.AppItemClickListener);
				
				builder.setView(layout);
			}
			
			// Large-screen sizing needs the dialog shown first so its window exists; e.g. a
			// 1600x2560 display gives a 1440x1969 pixel dialog.
			if (MyTools.GetScreenSize(activity).equals("xlarge") && gvMyApps != null)
			{
				DisplayMetrics metrics = new DisplayMetrics();
		        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		        
		        int height = metrics.heightPixels;
		        int width = metrics.widthPixels;
		        
		        AlertDialog dialog = builder.show();
		        
		        Window window = dialog.getWindow();
		        window.setLayout((int)(width * 0.9), (int)(height / 1.3));
			}
			else
			{
				builder.show();
			}
		}
	}
	
	/**
	 * RatePromoteFlag is split on ';' into a leading switch (a value starting with "N" disables),
	 * a click threshold, a minimum number of days since install, and the days to wait after
	 * "later". The method returns early for the pure version or when HasGotoRate is YES or NEVER.
	 */
	public void ShowRatePromoteDialog(final Activity activity)
	{
		checkRatePromo = false;
		
		if (isPureVer()) {
			return;
		}
		
		SharedPreferences sp =ctx.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);

		String HasGotoRate = sp.getString("HasGotoRate", "");
		
		if (HasGotoRate.equals("YES") || HasGotoRate.equals("NEVER") || gv.objADMgr.RatePromoteFlag.isEmpty() || gv.objADMgr.RatePromoteFlag.startsWith("N"))
		{
			return;
		}
		
		String[] arrRatePromoteFlag = gv.objADMgr.RatePromoteFlag.split(";");
		
		if (arrRatePromoteFlag.length < 4) {
			return;	//當參數格式不符合（執行廣告;X次次數;X天最低標準;X天後再測試;）時，不執行顯示彈窗的動作
		}
		
		int InstallDateLimit = 0;
		int ClickCountLimit = 0;
		int DaysLater = 0;
		
		// A non-numeric field makes Integer.parseInt throw NumberFormatException out of this
		// method.
		ClickCountLimit = Integer.parseInt(arrRatePromoteFlag[1]);
		InstallDateLimit = Integer.parseInt(arrRatePromoteFlag[2]);
		DaysLater = Integer.parseInt(arrRatePromoteFlag[3]);
		
		Date FirstInstallDate = MyTools.GetAppFirstInstallTime(ctx, "");
		Date CurDate = new Date();
		
		long diff = MyTools.GetDaysBetweenTwoDate(CurDate, FirstInstallDate);
		
		boolean ShouldRate = false;
		int TotalClickCount = gv.PuzzleFinishCount + gv.ClickSpeechCount;	//以完成拼圖數加點圖數計算
		int promptRateMsgID = R.string.Rate_Promote_Msg;
		
		// After "later", only the wait since the saved time matters; e.g. with DaysLater 7, a
		// choice made 8 days ago prompts again. A missing time defaults to now, which gives 0
		// days.
		if (HasGotoRate.equals("LATER"))
		{
			long RateLaterTime = sp.getLong("RateLaterDate", new Date().getTime());
			long DaysBetweenLater = MyTools.GetDaysBetweenTwoDate(CurDate, new Date(RateLaterTime));
			
			if (DaysBetweenLater >= DaysLater)
			{
				ShouldRate = true;
			}
		}
		else if (ClickCountLimit > 0 && TotalClickCount >= ClickCountLimit)
		{
			//當點擊次數達標時，再比較安裝時間是否達標
			if (diff >= InstallDateLimit) {
				ShouldRate = true;
			}
		}
		
		if (ShouldRate) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			builder.setTitle(R.string.rate_title);
			builder.setMessage(promptRateMsgID);
			
			builder.setPositiveButton(R.string.RateIt, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
					
					if (MyTools.isInternetConnected(activity)) {
						SaveHasRateUs();	//寫入判斷註記檔
					}
					
					MyTools.GotoPlayMarket(activity);
					
				}
			});
			
				builder.setNeutralButton(R.string.rate_no_later, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 
				{
					SharedPreferences sp = ctx.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
					
					// 使用者選擇稍後再評分，記錄註記
					sp.edit().putString("HasGotoRate", "LATER").commit();
					// The LATER branch compares this saved time against DaysLater.
					sp.edit().putLong("RateLaterDate", new Date().getTime()).commit();  //紀錄上次稍後詢問的時間
				}
				});
			
			builder.show();
		}
	}
}
