/*
 * Holds the ad settings for the app and runs banner, interstitial and rewarded ads through the
 * Google Mobile Ads SDK. The constructor reads settings from SharedPreferences named by the
 * category id and falls back to string resources. LoadADIniData fetches a "key=value||" text on a
 * worker thread and passes the outcome to a Handler; ProcData then parses it into the public
 * fields and saves them. The Init* methods create ad objects from the priority list and the
 * Proc*Event methods attach listeners. Page counters then decide when an interstitial is loaded
 * and shown, and isRemoveAD() gates most display paths.
 */
package my.card.lib.lite.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import my.card.lib.common.MyTools;
import my.card.lib.lite.R;
import my.card.lib.lite.app.GlobalVariable;

public class AD_Manager {

    /**
     * Message codes that GetData's worker thread sends to DataLoadedHandler to report the outcome
     * of the fetch.
     */
    private static final int COMPLETE = 0;
    private static final int FAILED = 1;
    private static final String LOG_TAG = "AdMobListener";
    static final String PREF_PURE_VER_STR = "VER_PURE_STR";
    /**
     * Only this exact text turns ads off, whether it comes from the remote data or from the
     * ad_off_flag resource; any other value means ads stay on.
     */
    static final String AD_Off_Flag_Str = "YES!";
    /**
     * Static, so every AD_Manager instance shares it. It is set by LoadLocalData, ProcData and
     * SetAdOffFlag, and any true value makes isRemoveAD() true.
     */
    public static boolean AD_Off_Flag = false;
    public boolean isFGAFunEnabled = false;
    public boolean isRewardADFunEnabled = false;
    static final String PREF_AD_FGA_FUN_ENABLED = "AD_FGA_FUN_ENABLED";

    //Public
    public String[] aryAD_Priority;
    public String[] aryAD_Banner_id;
    public String[] aryAD_Full_id;
    public String Admob_app_id;
    public int FullAdCount = 0;
    /**
     * Number of counted pages after which CountFullAd requests an interstitial. A value of 0 makes
     * isRemoveAD() return true and so turns off every ad path that checks it.
     */
    public int FullAdShowPageCount = 15;
    /**
     * Starts from the offline_cards resource, is then overridden by prefs, and later by the remote
     * offline_cards value when one is present.
     */
    public int OfflineCards = 10;
    public String PromoteAppsPkgs = "";
    public String PromoteAppsNames = "";
    public String PromoteAppsIDs = "";
    public String PromoteAppsPos = "";
    public String PureVerStr = "";
    public String ShowMyappsFlag = "";
    public String RatePromoteFlag = "";
    public String LockCardsIdx = "";
    /**
     * Holds one "Y" or "N" per AD_Banner_Place, indexed by ordinal. With this default, Home
     * (ordinal 0) is "N" and Card (ordinal 2) is "Y".
     */
    public String AD_Banner_OnOff_Flag = "N;N;Y;N;N;Y;Y;Y;Y";
    /**
     * This field is separate from the isRemoveAD() method. CheckRewardAd and LoadRewardAD read
     * this field, while the other ad paths call the method.
     */
    public boolean isRemoveAD = false;
    public String AdDataPath = "";
    public boolean isRewardAdLoading = false;
    public String[] aryAD_Reward_id;
    /**
     * The banner placement that InitBannerAD and LoadBannerAd check against AD_Banner_OnOff_Flag.
     */
    public AD_Banner_Place AdBannerPlace = AD_Banner_Place.Card;
    public Activity mActivity;
    /**
     * The banner, interstitial and rewarded ad objects. Each stays null until its Init* method has
     * run, and the methods that use them check for null first.
     */
    public AdView AdView_AdMob;
    public InterstitialAd FullAD_AdMob;
    public RewardedVideoAd RewardAD_AdMob;
    /**
     * The full URL built by LoadADIniData and read by the thread that GetData starts.
     */
    String DataPath = "";
    /**
     * Delay in milliseconds between CountFullAd reaching its threshold and the call to LoadFullAD.
     */
    int LoadFullAdDelayTime = 100;
    /**
     * Indexes into aryAD_Priority. LoadBannerAd reads the banner index and ShowFullAD reads the
     * full index, and both start at the first entry.
     */
    public int PriorityId_Banner = 0;
    public int PriorityId_Full = 0;
    /**
     * Expected form is "tagNew;version;tagOld", which getRatingAdTag splits on ";".
     */
    public String Ad_Rating = "";
    /**
     * Set when a banner click takes the user out of the app.
     */
    public boolean isClickAd = false;
    /**
     * Page threshold and running count for quiz interstitials. A threshold of 0 turns them off in
     * isShowQuizFullAd.
     */
    int QuizFullAdShowCount = 6;   //Full Ad count page for Quiz
    int QuizFullAdCount = 0;
    //Private
    private String ad_data;
    private OnAD_ManagerListener onADManager_Listener;
    /**
     * Progress dialog opened by LoadRewardAD and dismissed by the rewarded ad listener when
     * loading succeeds or fails.
     */
    ProgressDialog pgDlg;
    /**
     * Set while a fetch is in progress so that GetData skips a second fetch. The Handler clears it
     * on both outcomes.
     */
    private boolean isLoading = false;
    /**
     * Interstitial state. The listener clears the loading flag on load or failure, and ShowFullAD
     * clears the success flag after showing.
     */
    boolean isFullAdLoading = false;
    boolean isFullAdLoadSuccess = false;
    /**
     * A Handler built without a Looper binds to the Looper of the thread that constructs
     * AD_Manager, so ProcData and the data listener callbacks run on that thread. Exceptions are
     * swallowed, and the method returns true to mark each message as handled.
     */
    private final Handler DataLoadedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case FAILED: // ad data loading failed
                        if (onADManager_Listener != null)
                            onADManager_Listener.onLoadAdDataFail();
                        isLoading = false; // not in process now
                        break;
                    case COMPLETE: //data loading is completed successfully
                        isLoading = false; // not in process now
                        ProcData();
                        break;
                }
            } catch (Exception e) {
            }
            return true;
        }
    });
    /**
     * When true, the rewarded listener shows the ad as soon as it loads, or reports LoadFail when
     * loading fails.
     */
    boolean isShowAdAfterLoading = false;
    /**
     * CheckRewardAd adds to the first count and starts a background preload each time it reaches
     * the second.
     */
    int RewardAdPreLoadCount = 0;
    int RewardAdPreLoadTotalCount = 2;
    /**
     * Key recorded through AddRewardedAdKey when a reward is earned. LoadRewardAD, ShowRewardAD
     * and ShowRewardAD2 set it.
     */
    private String Key_RewardAD = "";

    public Context mContext;
    GlobalVariable gv;

    /**
     * The application context must be a GlobalVariable or the cast throws. gv has to be assigned
     * before LoadLocalData runs, because that method uses gv.CateID as the prefs file name.
     */
    public AD_Manager(Context context) {
        //此類別為核心參數, 如果填錯會很容易造成出包問題

        mContext = context;
        gv = (GlobalVariable) mContext.getApplicationContext();
        LoadLocalData();
    }

    /**
     * Looks up the placement's ordinal in the ";" list. For example, Puzzle_Mode3 has ordinal 5
     * and reads "Y" from the default string. If the list is too short for the ordinal, the banner
     * is shown.
     */
    public boolean isShowBannerAD(AD_Banner_Place adType) {
        String[] ary = AD_Banner_OnOff_Flag.split(";");
        int idx = adType.ordinal();
        if (ary != null && ary.length > idx)
            return ary[idx].equals("Y");
        else
            return true;
    }
    /**
     * Keys in the SharedPreferences file named by gv.CateID, written by SaveData and read back by
     * LoadLocalData.
     */
    static final String PREF_AD_PRIORITY = "AD_PRIORITY_NAME";
    static final String PREF_LOCK_CARDS_IDX = "RATE_LOCK_CARDS_IDX";
    static final String PREF_SHOW_MYAPPS_FLAG = "SHOW_MYAPPS_FLAG";
    static final String PREF_RATE_PROMOTE_FLAG = "RATE_PROMOTE_FLAG";
    static final String PREF_PROMOTE_APPS_PKGS = "PROMOTE_APPS_PKGS";
    static final String PREF_PROMOTE_APPS_NAMES = "PROMOTE_APPS_NAMES";
    static final String PREF_PROMOTE_APPS_IDS = "PROMOTE_APPS_IDS";
    static final String PREF_PROMOTE_APPS_POS = "PROMOTE_APPS_POS";
    static final String PREF_OFFLINE_CARDS = "OFFLINE_CARDS";
    static final String PREF_AD_OFF_FLAG = "AD_OFF_FLAG";
    static final String PREF_ADMOB_APP_ID = "ADMOB_APP_ID";
    static final String PREF_AD_BANNER_ID = "AD_BANNER_ID";
    static final String PREF_AD_FULL_ID = "AD_FULL_ID";
    static final String PREF_AD_FULL_COUNT = "AD_FULL_COUNT";
    static final String PREF_AD_BANNER_ON_OFF_FLAG = "AD_Banner_ON_OFF_FLAG";  //儲存廣告顯示的狀況
    static final String PREF_AD_REWARD_FUN_ENABLED = "AD_REWARD_FUN_ENABLED";
    static final String PREF_AD_REWARD_ID = "AD_REWARD_ID";
    static final String PREF_REMOVEAD= "REMOVE_AD";

    /**
     * Only one listener is kept, so a new call replaces the previous one.
     */
    public void setOnADManagerListener(OnAD_ManagerListener listener) {
        onADManager_Listener = listener;
    }

    /**
     * Adds cnt to the interstitial page count with no upper bound. The count is reset only by
     * ShowFullAD, a banner click or a reward.
     */
    public int AddFullCount(int cnt) {
        FullAdCount = FullAdCount + cnt;
        return FullAdCount;
    }

    /**
     * Does nothing when offline. The URL is MyAppBarPath followed by AdDataPath if set, or
     * otherwise by AD_Data_Path with "{cid}" replaced by the category id. Results arrive later
     * through the listener.
     */
    public void LoadADIniData() {
        if (MyTools.isInternetConnected(mContext)) {
            String AD_Data_path = mContext.getString(R.string.AD_Data_Path);
            AD_Data_path = AD_Data_path.replace("{cid}", gv.CateID);
            DataPath = mContext.getString(R.string.MyAppBarPath) + (!AdDataPath.equals("") ? AdDataPath : AD_Data_path);
            GetData();
        }
    }

    /**
     * Reads "key=value||" pairs from ad_data. For most keys, a missing or empty value keeps the
     * current setting. The promote_apps_* keys are always overwritten, even with "", and
     * ad_off_flag falls back to false when it is absent. Any exception, such as a non-numeric
     * count, stops parsing at that point. The fields already read stay in memory, nothing is saved
     * and the listener is told of a failure.
     */
    void ProcData() {
        try {
            String tmpStr = "";
            tmpStr = MyTools.CutString2(ad_data, "ad_quiz_full_count=", "||");
            if (!tmpStr.isEmpty()) {
                // A non-numeric value throws here and lands in the catch below.
                QuizFullAdShowCount = Integer.parseInt(tmpStr);
            }
            tmpStr = MyTools.CutString2(ad_data, "ad_rating=", "||");
            if (!tmpStr.isEmpty())
                Ad_Rating = tmpStr;
            tmpStr = MyTools.CutString2(ad_data, "fga_enabled=", "||");
            // Any value ending in "Y" enables the feature, and any other non-empty value disables
            // it. The same rule applies to ad_reward_enabled.
            if (!tmpStr.isEmpty())
                isFGAFunEnabled = tmpStr.endsWith("Y");
            tmpStr = MyTools.CutString2(ad_data, "pure_ver=", "||");
            if (!tmpStr.isEmpty())
                PureVerStr = tmpStr;
            tmpStr = MyTools.CutString2(ad_data, "ad_reward_enabled=", "||");
            if (!tmpStr.isEmpty())
                isRewardADFunEnabled = tmpStr.endsWith("Y");
            tmpStr = MyTools.CutString2(ad_data, "ad_banner_on_off_flag=", "||");
            if (!tmpStr.isEmpty())
                AD_Banner_OnOff_Flag = tmpStr;
            tmpStr = MyTools.CutString2(ad_data, "lock_cards_idx=", "||");
            if (!tmpStr.isEmpty())
                LockCardsIdx = tmpStr;
            tmpStr = MyTools.CutString2(ad_data, "show_myapps_flag=", "||");
            if (!tmpStr.isEmpty()) {
                String[] ary = tmpStr.split(";");
                if (ary.length > 0)
                    ShowMyappsFlag = tmpStr;
            }
            tmpStr = MyTools.CutString2(ad_data, "rate_promote_flag=", "||");
            if (!tmpStr.isEmpty())
                RatePromoteFlag = tmpStr;

            PromoteAppsIDs = MyTools.CutString2(ad_data, "promote_apps_id=", "||");
            PromoteAppsPos = MyTools.CutString2(ad_data, "promote_apps_pos=", "||");
            PromoteAppsPkgs = MyTools.CutString2(ad_data, "promote_apps_pkg=", "||");

            tmpStr = MyTools.CutString2(ad_data, "ad_off_flag=", "||");
            if (tmpStr.isEmpty())
                AD_Off_Flag = false;
            else
                AD_Off_Flag = tmpStr.equals(AD_Off_Flag_Str);

            // full ad count (can be defined on the remote server)
            tmpStr = MyTools.CutString2(ad_data, "ad_full_count=", "||");
            if (!tmpStr.isEmpty())
                FullAdShowPageCount = Integer.parseInt(tmpStr);
            tmpStr = MyTools.CutString2(ad_data, "offline_cards=", "||");
            if (!tmpStr.isEmpty())
                OfflineCards = Integer.parseInt(tmpStr);

            String pName = "";
            String Lang = mContext.getString(R.string.LangShortCode);
            // Tries a key specific to the language first. For example, with LangShortCode "en" it
            // looks for "ad_priority_en=", then falls back to the general key.
            pName = "ad_priority" + "_" + Lang + "=";
            tmpStr = MyTools.CutString2(ad_data, pName, "||");

            if (tmpStr.isEmpty())   //Get Defalt Config Data
                tmpStr = MyTools.CutString2(ad_data, "ad_priority=", "||");
            // With no priority key at all, parsing ends here. Fields read so far stay in memory,
            // but SaveData is not called and neither listener callback fires.
            if (tmpStr.isEmpty()) return;
            aryAD_Priority = tmpStr.split(",");
            // The id arrays match the priority list in length. An entry whose key is missing or
            // empty stays null.
            aryAD_Banner_id = new String[aryAD_Priority.length];
            aryAD_Full_id = new String[aryAD_Priority.length];
            aryAD_Reward_id = new String[aryAD_Priority.length];
            // For a priority entry "admob", this looks up "ad_banner_admob=", "ad_full_admob=",
            // "ad_reward_admob=" and "ad_app_id_admob=". The last non-empty app id found wins.
            for (int i = 0; i < aryAD_Priority.length; i++) {
                String palceHolder = "ad_banner_" + aryAD_Priority[i] + "=";
                String palceHolder2 = "ad_full_" + aryAD_Priority[i] + "=";
                String palceHolder3 = "ad_reward_" + aryAD_Priority[i] + "=";
                String palceHolder4 = "ad_app_id_" + aryAD_Priority[i] + "=";
                String admob_banner_id = MyTools.CutString2(ad_data, palceHolder, "||");
                String admob_full_id = MyTools.CutString2(ad_data, palceHolder2, "||");
                String admob_reward_id = MyTools.CutString2(ad_data, palceHolder3, "||");
                String admob_id = MyTools.CutString2(ad_data, palceHolder4, "||");
                if (!admob_banner_id.isEmpty())
                    aryAD_Banner_id[i] = admob_banner_id;
                if (!admob_full_id.isEmpty())
                    aryAD_Full_id[i] = admob_full_id;
                if (!admob_reward_id.isEmpty())
                    aryAD_Reward_id[i] = admob_reward_id;
                if (!admob_id.isEmpty())
                    Admob_app_id = admob_id;
            }

            SaveData();
            if (onADManager_Listener != null)
                onADManager_Listener.onLoadAdDataFinish();
        } catch (Exception e) {
            if (onADManager_Listener != null)
                onADManager_Listener.onLoadAdDataFail();
        }
    }

    /**
     * Runs the network read off the calling thread. A null or empty response, or any exception, is
     * reported as FAILED; anything else is reported as COMPLETE and handled by ProcData.
     */
    void GetData() {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (isLoading) return; // in process now
                    isLoading = true; // it is in process now
                    ad_data = MyTools.GetUrlData(DataPath);
                    if (ad_data == null || ad_data.isEmpty())
                        DataLoadedHandler.sendEmptyMessage(FAILED); // send failed message
                    else
                        DataLoadedHandler.sendEmptyMessage(COMPLETE); // send complete
                    // message
                } catch (Exception e) {
                    DataLoadedHandler.sendEmptyMessage(FAILED); // send failed message
                }
            }
        }.start();
    }

    /**
     * Matches the index wrapped in semicolons. With LockCardsIdx ";3;12;", card 3 is locked but
     * card 1 and card 2 are not, so every index in the string needs a ";" on both sides.
     */
    public boolean isCardLock(int cardIdx) {
        String checkStr = ";" + cardIdx + ";";
        return LockCardsIdx.contains(checkStr);
    }

    /**
     * Returns true if any one of four conditions holds. It is evaluated on every call, so the
     * installed-package check runs again each time.
     */
    public boolean isRemoveAD() {
        return (gv.objPromoMgr.isPureVer() || AD_Off_Flag || FullAdShowPageCount == 0 ||
                MyTools.CheckAppExist(mContext, mContext.getString(R.string.ProVerPackageName)));
    }

    /**
     * Each value takes its resource default first, then the stored preference if one exists. Only
     * the first entry of each id array is restored, so after a restart the priority list has one
     * element until ProcData runs again.
     */
    void LoadLocalData() {
        SharedPreferences settings = mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
        aryAD_Priority = new String[1];
        aryAD_Priority[0] = settings.getString(PREF_AD_PRIORITY, mContext.getString(R.string.ad_corp_name));
        aryAD_Banner_id = new String[1];
        aryAD_Banner_id[0] = settings.getString(PREF_AD_BANNER_ID, mContext.getString(R.string.ad_mediation_id));
        aryAD_Full_id = new String[1];
        aryAD_Full_id[0] = settings.getString(PREF_AD_FULL_ID, mContext.getString(R.string.ad_mediation_id_full));
        aryAD_Reward_id = new String[1];
        aryAD_Reward_id[0] = settings.getString(PREF_AD_REWARD_ID, mContext.getString(R.string.ad_mediation_id_reward));
        FullAdShowPageCount = settings.getInt(PREF_AD_FULL_COUNT, FullAdShowPageCount);

        Admob_app_id = settings.getString(PREF_ADMOB_APP_ID, mContext.getString(R.string.admob_app_id));
        // A stored empty id falls back to the resource id instead of being used as is.
        aryAD_Banner_id[0] = aryAD_Banner_id[0].equals("") ? mContext.getString(R.string.ad_mediation_id) : aryAD_Banner_id[0];
        aryAD_Full_id[0] = aryAD_Full_id[0].equals("") ? mContext.getString(R.string.ad_mediation_id_full) : aryAD_Full_id[0];
        aryAD_Reward_id[0] = aryAD_Reward_id[0].equals("") ? mContext.getString(R.string.ad_mediation_id_reward) : aryAD_Reward_id[0];
        String Str = "";
        Str = mContext.getString(R.string.offline_cards);
        // The offline_cards resource must hold an integer, or this throws out of the constructor.
        OfflineCards = Integer.parseInt(Str);
        OfflineCards = settings.getInt(PREF_OFFLINE_CARDS, OfflineCards);
        Str = "" + mContext.getString(R.string.ad_off_flag);
        AD_Off_Flag = Str.equals(AD_Off_Flag_Str);
        AD_Off_Flag = settings.getBoolean(PREF_AD_OFF_FLAG, AD_Off_Flag);

        Str = "" + mContext.getString(R.string.PromoteAppsPkgs);
        PromoteAppsPkgs = settings.getString(PREF_PROMOTE_APPS_PKGS, Str);
        Str = "" + mContext.getString(R.string.PromoteAppsNames);
        // PromoteAppsNames comes only from the resource; it is never read from or written to
        // prefs.
        PromoteAppsNames = Str;
        Str = "" + mContext.getString(R.string.PromoteAppsIDs);
        PromoteAppsIDs = settings.getString(PREF_PROMOTE_APPS_IDS, Str);
        Str = "" + mContext.getString(R.string.PromoteAppsPos);
        PromoteAppsPos = settings.getString(PREF_PROMOTE_APPS_POS, Str);
        Str = "" + mContext.getString(R.string.RatePromoteFlag);
        RatePromoteFlag = settings.getString(PREF_RATE_PROMOTE_FLAG, Str);
        Str = "" + mContext.getString(R.string.ShowMyappsFlag);
        ShowMyappsFlag = settings.getString(PREF_SHOW_MYAPPS_FLAG, Str);
        Str = "" + mContext.getString(R.string.LockCardsIdx);
        LockCardsIdx = settings.getString(PREF_LOCK_CARDS_IDX, Str);

        AD_Banner_OnOff_Flag = settings.getString(PREF_AD_BANNER_ON_OFF_FLAG, AD_Banner_OnOff_Flag);

        Str = "" + mContext.getString(R.string.ad_reward_enabled);
        isRewardADFunEnabled = Str.equals("Y");
        isRewardADFunEnabled = settings.getBoolean(PREF_AD_REWARD_FUN_ENABLED, isRewardADFunEnabled);

        PureVerStr = settings.getString(PREF_PURE_VER_STR, PureVerStr);
        Str = "" + mContext.getString(R.string.fun_fga_enabled);
        isFGAFunEnabled = Str.equals("Y");
        isFGAFunEnabled = settings.getBoolean(PREF_AD_FGA_FUN_ENABLED, isFGAFunEnabled);
    }

    /**
     * Updates the shared static flag and commits it immediately so that LoadLocalData will read
     * the same value later.
     */
    public void SetAdOffFlag(boolean isOff) {
        AD_Off_Flag = isOff;
        SharedPreferences settings = mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
        settings.edit().putBoolean(PREF_AD_OFF_FLAG, AD_Off_Flag).commit();
    }

    /**
     * Saves only index 0 of each id array, along with the scalar settings. Each value goes through
     * its own editor and synchronous commit.
     */
    void SaveData() {
        SharedPreferences settings = mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
        settings.edit().putString(PREF_AD_PRIORITY, aryAD_Priority[0]).commit();
        settings.edit().putString(PREF_AD_BANNER_ID, aryAD_Banner_id[0]).commit();
        settings.edit().putString(PREF_AD_FULL_ID, aryAD_Full_id[0]).commit();
        settings.edit().putString(PREF_AD_REWARD_ID, aryAD_Reward_id[0]).commit();
        settings.edit().putString(PREF_ADMOB_APP_ID, Admob_app_id).commit();
        settings.edit().putInt(PREF_AD_FULL_COUNT, FullAdShowPageCount).commit();
        settings.edit().putInt(PREF_OFFLINE_CARDS, OfflineCards).commit();
        settings.edit().putBoolean(PREF_AD_OFF_FLAG, AD_Off_Flag).commit();
        settings.edit().putString(PREF_PROMOTE_APPS_PKGS, PromoteAppsPkgs).commit();
        settings.edit().putString(PREF_PROMOTE_APPS_IDS, PromoteAppsIDs).commit();
        settings.edit().putString(PREF_PROMOTE_APPS_POS, PromoteAppsPos).commit();
        settings.edit().putString(PREF_RATE_PROMOTE_FLAG, RatePromoteFlag).commit();
        settings.edit().putString(PREF_SHOW_MYAPPS_FLAG, ShowMyappsFlag).commit();
        settings.edit().putString(PREF_LOCK_CARDS_IDX, LockCardsIdx).commit();

        settings.edit().putString(PREF_AD_BANNER_ON_OFF_FLAG, AD_Banner_OnOff_Flag).commit();
        settings.edit().putBoolean(PREF_AD_REWARD_FUN_ENABLED, isRewardADFunEnabled).commit();

        settings.edit().putString(PREF_PURE_VER_STR, PureVerStr).commit();
        settings.edit().putBoolean(PREF_AD_FGA_FUN_ENABLED, isFGAFunEnabled).commit();
    }

    //Banner Ad
    public View InitBannerAD(Context context) {
        // Returns an empty vertical layout when the placement is off. Otherwise it adds one AdView
        // for each priority entry except the one excluded by name, keeping the last in
        // AdView_AdMob. An adSize resource of "" or "BANNER" gives BANNER, and any other value
        // gives SMART_BANNER. No ad is requested until LoadBannerAd runs.
        LinearLayout linlo = new LinearLayout(context);
        linlo.setOrientation(LinearLayout.VERTICAL);

        if (!isShowBannerAD(AdBannerPlace))
            return linlo;

        for (int i = 0; i < aryAD_Priority.length; i++) {
            if (!aryAD_Priority[i].equals("inmobi")) {
                //Admob
                MobileAds.initialize(context, Admob_app_id);
                String banner_ad_unit_id = aryAD_Banner_id[i];
                String adSize = "" + mContext.getString(R.string.adSize);
                AdView_AdMob = new AdView(context);
                if (adSize.isEmpty() || adSize.equals("BANNER"))
                    AdView_AdMob.setAdSize(AdSize.BANNER);
                else
                    AdView_AdMob.setAdSize(AdSize.SMART_BANNER);
                AdView_AdMob.setAdUnitId(banner_ad_unit_id);
                linlo.addView(AdView_AdMob);
            }
        }
        ProcBannerEvent();
        return linlo;
    }

    /**
     * Hides the banner first and shows it only after a request is sent. If InitBannerAD has not
     * created the view, it returns without doing anything.
     */
    public void LoadBannerAd() {
        if (!isShowBannerAD(AdBannerPlace)) return;

        if (AdView_AdMob != null)
            AdView_AdMob.setVisibility(View.GONE);
        if (!aryAD_Priority[PriorityId_Banner].equals("inmobi")) {
            if (AdView_AdMob == null) return;
            // ad content rating
            String adRatingTag = getRatingAdTag();
            AdRequest.Builder builder = new AdRequest.Builder();
            if (!adRatingTag.isEmpty()) {
                Log.d("AdMob_Banner", "max_ad_content_rating=" + adRatingTag);
                Bundle bundle = new Bundle();
                bundle.putString("max_ad_content_rating", adRatingTag);
                builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
            }
            if (gv.objAppData.isTestMode())
                builder = builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB"); //test device ID
            AdRequest adRequest = builder.build();
            AdView_AdMob.loadAd(adRequest);
            AdView_AdMob.setVisibility(AdView.VISIBLE);
        }
    }

    /**
     * Attaches no listener when ads are removed. When a banner click takes the user out of the
     * app, FullAdCount is reset, so the interstitial countdown starts over.
     */
    public void ProcBannerEvent() {
        if (isRemoveAD()) return;
        if (AdView_AdMob != null) {
            AdListener listener = new AdListener() {
                @Override
                public void onAdClosed() {
                    Log.d(LOG_TAG, "onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    Log.d(LOG_TAG, "onAdFailedToLoad: " + getAd_ErrorReason(error));
                    if (error == AdRequest.ERROR_CODE_NO_FILL) {
                        ChangeADProperty_Banner();
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    Log.d(LOG_TAG, "onAdLeftApplication");
                    isClickAd = true;
                    FullAdCount = 0;
                    ChangeADProperty_Banner();
                }

                @Override
                public void onAdOpened() {
                    Log.d(LOG_TAG, "onAdOpened");
                }

                @Override
                public void onAdLoaded() {
                    Log.d(LOG_TAG, "onAdLoaded");
                }
            };
            AdView_AdMob.setAdListener(listener);
        }
    }

    /**
     * Does nothing when ads are removed. Otherwise it creates one interstitial for each eligible
     * priority entry and keeps the last. No ad is requested until LoadFullAD runs.
     */
    public void InitFullAD(Context context) {
        if (isRemoveAD()) return;

        for (int i = 0; i < aryAD_Priority.length; i++) {
            if (!aryAD_Priority[i].equals("inmobi")) {
                //Admob
                MobileAds.initialize(context, Admob_app_id);
                String fullAd_unit_id = aryAD_Full_id[i];
                FullAD_AdMob = new InterstitialAd(context);
                FullAD_AdMob.setAdUnitId(fullAd_unit_id);
            }

        }
        ProcFullAdEvent();
    }

    /**
     * The listener keeps isFullAdLoading and isFullAdLoadSuccess in step with the SDK and passes
     * the close event to onFullADClose.
     */
    public void ProcFullAdEvent() {
        if (isRemoveAD()) return;
        if (FullAD_AdMob != null) {
            FullAD_AdMob.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Log.d(LOG_TAG, "onFullAdClosed");
                    if (onADManager_Listener != null)
                        onADManager_Listener.onFullADClose();
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    Log.d(LOG_TAG, "onFullAdFailedToLoad");
                    isFullAdLoading = false;
                    if (error == AdRequest.ERROR_CODE_NO_FILL)
                        ChangeADProperty_Full();
                }

                @Override
                public void onAdLeftApplication() {
                    Log.d(LOG_TAG, "onFullAdLeftApplication");
                    ChangeADProperty_Full();
                }

                @Override
                public void onAdLoaded() {
                    Log.d(LOG_TAG, "onFullAdLoaded");
                    isFullAdLoadSuccess = true;
                    isFullAdLoading = false;
                }
            });
        }
    }

    /**
     * With FullAdShowPageCount 15 and FullAdCount 14, a call with cnt 1 reaches 15. If online, it
     * schedules LoadFullAD 100 ms later and returns true, which means only that an attempt was
     * scheduled. The new Handler needs a thread with a Looper.
     */
    public boolean CountFullAd(Context context, int cnt) {
        if (isRemoveAD()) return false;

        if (!gv.objPromoMgr.isShowCardFullAD()) return false;

        AddFullCount(cnt);
        if (FullAdCount >= FullAdShowPageCount && MyTools.isInternetConnected(context)) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    LoadFullAD();
                }
            }, LoadFullAdDelayTime);
            return true;
        } else
            return false;
    }

    /**
     * Shows the interstitial if it is already loaded. Otherwise, when no load is pending, it posts
     * a new request. It returns true only when ShowFullAD succeeds, so a first call usually only
     * starts loading and a later call shows the ad.
     */
    public boolean LoadFullAD() {
        if (isRemoveAD()) return false;

        if (FullAD_AdMob != null) {
            if (isFullADReady()) {
                return ShowFullAD();
            } else if (!isFullAdLoading) {
                new Handler().post(new Runnable() {
                    public void run() {
                        // ad content rating
                        String adRatingTag = getRatingAdTag();
                        AdRequest.Builder builder = new AdRequest.Builder();
                        if (!adRatingTag.isEmpty()) {
                            Log.d("AdMob_Full", "max_ad_content_rating=" + adRatingTag);
                            Bundle bundle = new Bundle();
                            bundle.putString("max_ad_content_rating", adRatingTag);
                            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
                        }
                        if (gv.objAppData.isTestMode())
                            builder = builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB"); //test device ID
                        AdRequest adRequest = builder.build();
                        FullAD_AdMob.loadAd(adRequest); // 載入廣告
                        // Marking the ad as loading blocks further requests until the listener
                        // clears the flag in onAdLoaded or onAdFailedToLoad.
                        isFullAdLoading = true;
                        isFullAdLoadSuccess = false;
                    }
                });
            }
        }
        return false;
    }

    public boolean isFullADReady() {
        if (FullAD_AdMob != null)
            return FullAD_AdMob.isLoaded();
        else
            return false;
    }

    /**
     * Shows the ad only when the priority entry at PriorityId_Full is "admob" and the ad has
     * loaded. Both page counters are reset before the show call is posted.
     */
    public boolean ShowFullAD() {
        if (isRemoveAD()) return false;
        if (aryAD_Priority[PriorityId_Full].equals("admob")) {
            if (FullAD_AdMob != null && FullAD_AdMob.isLoaded()) {
                FullAdCount = 0;
                QuizFullAdCount = 0;
                new Handler().post(new Runnable() {
                    public void run() {
                        FullAD_AdMob.show();
                    }
                });
                isFullAdLoadSuccess = false;
                return true;
            }
        }
        return false;
    }


    /**
     * Callbacks for the remote data result, interstitial closing, rewarded ad loading and earned
     * rewards.
     */
    public interface OnAD_ManagerListener {
        void onLoadAdDataFinish();

        void onLoadAdDataFail();

        void onFullADClose();

        void onRewardAdLoaded();

        void onGetRewardAd(RewardItem rewardItem);
    }

    /**
     * Declaration order matters, because each ordinal indexes AD_Banner_OnOff_Flag. Inserting or
     * reordering values shifts which flag each placement reads.
     */
    public enum AD_Banner_Place {
        Home,
        Collection,
        Card,
        Puzzle_Mode1,
        Puzzle_Mode2,
        Puzzle_Mode3,
        Puzzle_Mode4,
        Puzzle_Mode5,
        Quiz
    }

    /**
     * Does nothing unless the reward feature is enabled. Any exception during setup disables the
     * feature and clears RewardAD_AdMob, so later reward calls return early.
     */
    public void InitRewardAD(final Context context, boolean isLoadADWhenInit) {
        if (!isRewardADFunEnabled) return;
        for (int i = 0; i < aryAD_Priority.length; i++) {
            if (!aryAD_Priority[i].equals("inmobi")) {
                try {
                    MobileAds.initialize(context, Admob_app_id);
                    RewardAD_AdMob = MobileAds.getRewardedVideoAdInstance(context);
                    RewardAD_AdMob.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                        @Override
                        public void onRewarded(RewardItem rewardItem) {
                            // Earning a reward resets the interstitial page count and records the
                            // current Key_RewardAD.
                            FullAdCount = 0;
                            gv.objAppData.AddRewardedAdKey(Key_RewardAD);
                            if (onADManager_Listener != null)
                                onADManager_Listener.onGetRewardAd(rewardItem);
                            Log.d("RewardAD", "onRewarded");
                        }

                        @Override
                        public void onRewardedVideoAdLeftApplication() {
                            // Doubles the interstitial threshold in memory only; for example, 15
                            // becomes 30. SaveData stores whatever value it holds the next time it
                            // runs.
                            FullAdShowPageCount = FullAdShowPageCount * 2;
                            Log.d("RewardAD", "onRewardedVideoAdLeftApplication");
                        }

                        @Override
                        public void onRewardedVideoAdClosed() {
                            Log.d("RewardAD", "onRewardedVideoAdClosed");
                        }

                        @Override
                        public void onRewardedVideoAdFailedToLoad(int i) {
                            isRewardAdLoading = false;
                            // When a show was pending, the user sees the LoadFail dialog. The
                            // dialog is dismissed again below, which does nothing further once it
                            // is already gone.
                            if (isShowAdAfterLoading && pgDlg != null) {
                                isShowAdAfterLoading = false;
                                pgDlg.dismiss();
                                MyTools.ShowDialog2(context, R.string.InfoTitle2, R.string.LoadFail);
                            }
                            if (pgDlg != null)
                                pgDlg.dismiss();
                            Log.d("RewardAD", "onRewardedVideoAdFailedToLoad:" + i);
                        }

                        @Override
                        public void onRewardedVideoAdLoaded() {
                            isRewardAdLoading = false;
                            if (onADManager_Listener != null)
                                onADManager_Listener.onRewardAdLoaded();
                            if (isShowAdAfterLoading) {
                                isShowAdAfterLoading = false;
                                RewardAD_AdMob.show();
                            }
                            if (pgDlg != null)
                                pgDlg.dismiss();
                            Log.d("RewardAD", "onRewardedVideoAdLoaded");
                        }

                        @Override
                        public void onRewardedVideoAdOpened() {
                            Log.d("RewardAD", "onRewardedVideoAdOpened");

                        }

                        @Override
                        public void onRewardedVideoStarted() {
                            Log.d("RewardAD", "onRewardedVideoStarted");
                        }

                        @Override
                        public void onRewardedVideoCompleted() {
                        }
                    });
                    if (isLoadADWhenInit) {
                        LoadRewardAD_Background();
                    }
                } catch (Exception e) {
                    isRewardADFunEnabled = false;
                    RewardAD_AdMob = null;
                    return;
                }
            }
        }
    }

    /**
     * With a total of 2 and cnt 1, the first call leaves the count at 1. The second call reaches
     * 2, resets the count and starts a background preload. Calls are ignored while an ad is
     * loading or already loaded.
     */
    public void CheckRewardAd(int cnt) {
        if (!isRewardADFunEnabled || RewardAD_AdMob == null) return;
        if (!isRemoveAD && !isRewardAdLoading && !RewardAD_AdMob.isLoaded()) {
            RewardAdPreLoadCount = RewardAdPreLoadCount + cnt;
            if (RewardAdPreLoadCount >= RewardAdPreLoadTotalCount) {
                RewardAdPreLoadCount = 0;
                LoadRewardAD_Background();
            }
        }
    }

    /**
     * Always uses the first reward id. The loading flag is set before loadAd and cleared by the
     * listener; an exception here, such as a null ad object, clears it at once.
     */
    public void LoadRewardAD_Background() {
        if (isRewardAdLoading) return;
        try {
            String adRatingTag = getRatingAdTag();
            AdRequest.Builder builder = new AdRequest.Builder();
            if (!adRatingTag.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putString("max_ad_content_rating", adRatingTag);
                builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
            }
            if (gv.objAppData.isTestMode())
                builder = builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB"); //test device ID
            AdRequest adRequest = builder.build();
            isRewardAdLoading = true;
            String reward_id = aryAD_Reward_id[0];
            RewardAD_AdMob.loadAd(reward_id, adRequest);
        } catch (Exception e) {
            isRewardAdLoading = false;
            return;
        }
    }

    /**
     * Returns silently if the ad is already loaded. When offline, it shows the NoInternetConnected
     * dialog instead. The progress dialog cannot be cancelled and is closed only by the rewarded
     * ad listener.
     */
    public void LoadRewardAD(final Context context, String key_RewardAD, boolean isShowProg, boolean isShowADAfterLoading) {
        if (RewardAD_AdMob == null) return;
        if (!isRewardADFunEnabled || isRemoveAD || RewardAD_AdMob.isLoaded()) return;

        if (!MyTools.isInternetConnected(context)) {
            MyTools.ShowDialog2(context, R.string.InfoTitle2, R.string.NoInternetConnected);
            return;
        }

        isShowAdAfterLoading = isShowADAfterLoading;

        if (isShowProg) {
            pgDlg = ProgressDialog.show(context, "",
                    mContext.getString(R.string.LoadingText), true);
            pgDlg.setCancelable(false);
        }

        Key_RewardAD = key_RewardAD;
        LoadRewardAD_Background();
    }

    /**
     * The key is stored even when no ad is loaded, so a later reward is recorded under it.
     */
    public void ShowRewardAD(String rewardID) {
        if (!isRewardADFunEnabled) return;
        Key_RewardAD = rewardID;
        if (RewardAD_AdMob != null && RewardAD_AdMob.isLoaded()) {
            RewardAD_AdMob.show();
        }
    }

    /**
     * Shows the ad right away if it is loaded. Otherwise it loads with a progress dialog and asks
     * the listener to show the ad on arrival.
     */
    public void ShowRewardAD2(final Context context, String rewardID) {
        if (!isRewardADFunEnabled || RewardAD_AdMob == null) return;
        Key_RewardAD = rewardID;
        if (RewardAD_AdMob.isLoaded()) {
            RewardAD_AdMob.show();
        } else {
            LoadRewardAD(context, rewardID, true, true);
        }
    }

    /**
     * With Ad_Rating "A;2.5;B", app version "2.6" gives "A" and "2.4" gives "B". Fewer than three
     * parts gives "". Both version strings must parse as float, or the exception reaches the
     * caller.
     */
    public String getRatingAdTag() {
        String retTag = "";
        if (!Ad_Rating.isEmpty()) {
            String[] aryVer = Ad_Rating.split(";");
            if (aryVer.length >= 3) {
                float verNow = Float.parseFloat(MyTools.GetAppVerStr(mContext));
                float oldVer = Float.parseFloat(aryVer[1]);
                retTag = verNow >= oldVer ? aryVer[0] : aryVer[2];
            }
        }
        return retTag;
    }

    /**
     * A quiz threshold of 0, or removed ads, turns quiz interstitials off.
     */
    public boolean isShowQuizFullAd() {
        return !(QuizFullAdShowCount == 0 || isRemoveAD());
    }

    public int AddQuizFullCount(int cnt) {
        QuizFullAdCount += cnt;
        return QuizFullAdCount;
    }

    /**
     * With QuizFullAdShowCount 6, the sixth counted page calls LoadFullAD and returns its result.
     * The counter is reset only by ShowFullAD, so every later call tries again until an ad is
     * shown.
     */
    public boolean CountQuizFullAd(Context context, int cnt) {
        if (!isShowQuizFullAd()) return false;
        if (!gv.objPromoMgr.isShowQuizFullAD()) return false;
        AddQuizFullCount(cnt);
        if (QuizFullAdCount >= QuizFullAdShowCount && MyTools.isInternetConnected(context))
            return LoadFullAD();
        else
            return false;
    }

    /**
     * Passes the activity's resume, pause and destroy events to whichever ad objects exist.
     */
    public void onResume() {
        if (RewardAD_AdMob != null)
            RewardAD_AdMob.resume(mContext);
        if (AdView_AdMob != null)
            AdView_AdMob.resume();
    }

    public void onPause() {
        if (RewardAD_AdMob != null)
            RewardAD_AdMob.pause(mContext);
        if (AdView_AdMob != null)
            AdView_AdMob.pause();
    }

    public void onDestroy() {
        if (RewardAD_AdMob != null)
            RewardAD_AdMob.destroy(mContext);
        if (AdView_AdMob != null)
            AdView_AdMob.destroy();
    }

    void ChangeADProperty_Banner() {
    }

    void ChangeADProperty_Full() {
    }

    /**
     * Turns the four known AdRequest error codes into log text; any other code gives "".
     */
    public String getAd_ErrorReason(int error) {
        String errorReason = "";
        switch (error) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }

}
