/*
 * Runs the lite variant's home screen on top of the library's base Main activity. It takes the
 * shared GlobalVariable from the application and sets the pro-version flags before the base setup
 * runs. Init then looks for an installed pro app and points the shared ad manager at this screen.
 * It also starts loading ad data, sets the card mode to VisualMemory and may wipe visual-memory
 * data after a long absence. When the ad data loads, a listener sets up the app bar and the
 * banner. The menu button and the lifecycle callbacks adjust menu items and forward pause, resume
 * and destroy to the AdMob view.
 */
package my.card.lib.lite;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.reward.RewardItem;

import java.util.Date;

import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.AD_Manager;
import my.card.lib.lite.dialog.MainMenu;

public class Main extends my.card.lib.activity.Main{

    //region  global variable
    public GlobalVariable gv;
    /**
     * Number of days between launches after which visual-memory data is reset; used only when the
     * config has no Cfg_Key_ClearVMDays value.
     */
    int DefaultClearVMDays=30;
    //endregion


    //region activity event
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The shared GlobalVariable is taken first because Init, ProVerDetect and the ad code all
        // reach ads, promos and sounds through gv.
        gv=(GlobalVariable) this.getApplication();
        // Both flags are set before super.onCreate so they already hold these values while the
        // base setup runs.
        HasProVersion=gv.objPromoMgr.HasProVersion();
        isShowModeDialog=false;

        super.onCreate(savedInstanceState);
    }
    @Override
    public void Init()
    {
        ProVerDetect();
        //region ad manager
        gv.objADMgr.mContext=this;
        gv.objADMgr.mActivity=this;
        // objADMgr is the same manager object held in gv, so the context, activity and placement
        // written here stay until another screen overwrites them.
        objADMgr=gv.objADMgr;
        objADMgr.AdBannerPlace= AD_Manager.AD_Banner_Place.Home;
        // Its outcome comes back through onLoadAdDataFinish or onLoadAdDataFail, registered in
        // ProcEvent.
        objADMgr.LoadADIniData();
        //endregion

        super.Init();

        gv.vm_card.card_mode = VM_Card2.CardMode.VisualMemory;

        ProcVMReset();

        // When the device is offline the ad warning dialog is shown here; after a successful
        // ad-data load it is shown again from the listener.
        if(!MyTools.isInternetConnected(this)){
            gv.objPromoMgr.ShowADWarningDialog(this.getContext());
        }
    }

    @Override
    public void ProcEvent() {
    super.ProcEvent();

        //region ad manager
        objADMgr.setOnADManagerListener(new AD_Manager.OnAD_ManagerListener() {
            @Override
            public void onRewardAdLoaded() {
            }

            @Override
            public void onGetRewardAd(RewardItem reward) {
            }

            @Override
            public void onFullADClose() {
            }

            @Override
            public void onLoadAdDataFinish() {
                // The app bar, banner container and banner load wait for the ad data because their
                // show-or-hide choices depend on it; on failure only the app bar is updated.
                ProcMyAppBar();
                InitAd();
                LoadBannerAd();
                gv.objPromoMgr.ShowADWarningDialog(getContext());
            }

            @Override
            public void onLoadAdDataFail() {
                ProcMyAppBar();
            }
        });
        //endregion

        ibtnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

                final MainMenu mm = new MainMenu(getContext());
                // ProVersion is hidden when already pro or when no pro version exists, and Update
                // and More Apps follow their flags. Settings and About are always removed on this
                // screen.
                if(isProVersion() || !HasProVersion)
                {
                    mm.MenuItemsVisibleSet.remove(my.card.lib.dialog.MainMenu.MenuItems.ProVersion);
                }
                if(!gv.UpdateFlag)
                {
                    mm.MenuItemsVisibleSet.remove(my.card.lib.dialog.MainMenu.MenuItems.Update);
                }
                if(!gv.objPromoMgr.isShowMoreAppsButton())
                {
                    mm.MenuItemsVisibleSet.remove(my.card.lib.dialog.MainMenu.MenuItems.MoreApps);
                }
                mm.MenuItemsVisibleSet.remove(my.card.lib.dialog.MainMenu.MenuItems.Settings);
                mm.MenuItemsVisibleSet.remove(my.card.lib.dialog.MainMenu.MenuItems.About);

                mm.ShowMainMenuDialog();
                mm.setOnDialogEventListener(new my.card.lib.dialog.MainMenu.OnDialogEventListener() {
                    @Override
                    public void onClosed() {
                        // A language change made in the menu reloads the screen.
                        if(mm.isLangChanged)
                            reload();
                    }
                });
            }
        });
    }
    //endregion

    void ProVerDetect(){
        final String ProVerPakName=getString(R.string.ProVerPackageName);
        // An empty package-name resource turns detection off; otherwise the dialog appears only
        // when that app is installed, YES launches it and No just closes the dialog.
        if(ProVerPakName.isEmpty()) return;
        if(!MyTools.CheckAppExist(this,ProVerPakName)) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.InfoTitle2);
        builder.setMessage(R.string.ProVerDetectedMsg);

        builder.setNegativeButton("No", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setPositiveButton("YES", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                MyTools.RunApp(getContext(),ProVerPakName);
            }
        });

        builder.show();
    }

    void ProcVMReset()
    {
        // Any exception in this block is dropped and the data is not reset.
        try{
            SharedPreferences sharedPrefs = this.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
            long prev_time=sharedPrefs.getLong(PREF_SAVE_LATEST_DATE, 0L);
            Date now=new Date();
            // The current time is saved before the comparison, so the next check measures from
            // this launch. Example: with the default 30, a launch 45 days after the previous one
            // gives days=45 and resets the data; the very first launch reads 0 and only stores the
            // time.
            sharedPrefs.edit().putLong(PREF_SAVE_LATEST_DATE, now.getTime()).commit();

            if(prev_time!=0) {
                Date prev = new Date(prev_time);
                long days = MyTools.GetDaysBetweenTwoDate(now, prev);

                int DeadLineDays=gv.mConfigManager
                        .get(getString(R.string.Cfg_Key_ClearVMDays),DefaultClearVMDays);

                if (days >= DeadLineDays) {
                    gv.vm_card.ResetData();
                }
            }
        }catch (Exception ex){
        }
    }

    /**
     * Key in the preferences file named by gv.CateID; it holds the last launch time in
     * milliseconds.
     */
    public static final String PREF_SAVE_LATEST_DATE = "SaveLatestDate";


    public AD_Manager objADMgr;

    public void LoadBannerAd() {
        if(!objADMgr.isRemoveAD())
            objADMgr.LoadBannerAd();
    }

    public void InitAd()
    {
        try {
            ///////////////////////////////////////////////////////////////////////////////////
            //region ad_banner
            RelativeLayout rlAdView=(RelativeLayout)findViewById(R.id.rlAdView) ;

            // The banner view goes into rlAdView unless ads are removed, in which case the
            // container is collapsed with GONE; any exception is printed and the layout is left as
            // it is.
            if(!objADMgr.isRemoveAD()){
                objADMgr.mActivity=this;
                View adView= objADMgr.InitBannerAD(this);
                rlAdView.addView(adView);
            }
            else{
                rlAdView.setVisibility(View.GONE);
            }
            //endregion
            ///////////////////////////////////////////////////////////////////////////////////
        }catch (Exception ex){
            System.out.println("load ad error: " + ex.getMessage());
        }
    }

    void ProcMyAppBar() {
        if(gv.objPromoMgr.isShowMyAppBar())
            gv.myAppBar.setVisibility(View.VISIBLE);
        else
            gv.myAppBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(gv.objPromoMgr.checkRatePromo){
            gv.objPromoMgr.ShowRatePromoteDialog(this);
        }


        if(!objADMgr.isRemoveAD() && objADMgr.AdView_AdMob!=null){
            // While ads are on, each return to this screen clears the full-screen ad counter and
            // resumes the AdMob view.
            objADMgr.FullAdCount=0;
            objADMgr.AdView_AdMob.resume();

        }
    }
    @Override
    public void onPause() {
        if(!objADMgr.isRemoveAD() && objADMgr.AdView_AdMob!=null){
            // The banner is paused before the base pause, and it is destroyed in onDestroy before
            // the base teardown.
            objADMgr.AdView_AdMob.pause();
        }
        super.onPause();
    }
    @Override
    public void onDestroy() {
        if(!objADMgr.isRemoveAD() && objADMgr.AdView_AdMob!=null){
            objADMgr.AdView_AdMob.destroy();
        }
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // Back opens the quit dialog and does not call the default back handling.
        gv.objPromoMgr.showQuitDialog(this);
    }

}
