/*
 * Extends the base app data with lite-only state: whether ads were removed by purchase, whether
 * in-app purchase is switched on, the card indexes unlocked by rewarded ads, and a card total that
 * can leave out locked cards. The global application object is captured at construction because
 * later calls read the category ID and ads manager through it.
 */
package my.card.lib.lite.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import my.card.lib.lite.R;

public class AppData extends my.card.lib.app.AppData {

	public GlobalVariable gv;
	
	//已看過獎勵廣告而解鎖的卡片索引
	ArrayList<String> alRewardAdKeys = new ArrayList<String>();
	
	/**
	 * When false, Promo_Manager.getDrawPenState unlocks the pen without requiring every non-locked
	 * card to be finished.
	 */
	public boolean needGetAllCardsToUnLockPen = true;
	
	public AppData(Context context)
	{
		super(context);
		
		gv = (GlobalVariable)context.getApplicationContext();
	}

	public boolean isRemoveAds()
	{
		SharedPreferences sp;
		sp = ctx.getSharedPreferences(gv.CateID, 0);
		
		return sp.getBoolean(Constants.PREF_SP_REMOVEADS, false);
	}
	
	public boolean isIAPFunEnabled()
	{
		return ctx.getString(R.string.fun_iap_enabled).equals("Y");
	}
	
	//同一張卡片只記錄一次，避免重複解鎖
	public void AddRewardedAdKey(String CatdIdx)
	{
		if (!alRewardAdKeys.contains(CatdIdx))
		{
			alRewardAdKeys.add(CatdIdx);
		}
	}
	
	public boolean IsRewardedAdKeyExist(String CatdIdx)
	{
		return alRewardAdKeys.contains(CatdIdx);
	}
	
	// 用以計算Total Cards Count，ExceptLockCards為true時扣除鎖定的卡片數
	public int getTotalCardsCount(String[] arr_CardsID, boolean ExceptLockCards)
	{
		int count = 0;
		int LockCard_Count = 0;
		
		if (arr_CardsID == null) {
			arr_CardsID = GetDataArray();
		}
		
		if (ExceptLockCards)
		{
			String LockCardsIdx = gv.objADMgr.LockCardsIdx;
			
			// A string of 2 characters or fewer counts as no locked cards; e.g. ";3;5;" is trimmed
			// to "3;5", splits into 2 entries, so 20 cards give 18.
			if (LockCardsIdx.length() > 2)
			{
				if (LockCardsIdx.startsWith(";")) {
					LockCardsIdx = LockCardsIdx.substring(1);
				}
				
				if (LockCardsIdx.endsWith(";")) {
					LockCardsIdx = LockCardsIdx.substring(0, LockCardsIdx.length() - 1);
				}
				
				String[] LockCardsArr = LockCardsIdx.split(";");
				LockCard_Count = LockCardsArr.length;
			}
			
			count = arr_CardsID.length - LockCard_Count;
		}
		else
		{
			count = arr_CardsID.length;
		}
		
		return count;
	}
}
