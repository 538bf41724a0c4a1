/*
 * Runs the lite variant's puzzle screen on top of the library's base Puzzle activity. It maps the
 * puzzle mode to a banner placement on the shared ad manager and reports each solved puzzle to
 * analytics. It also drives the banner through the activity lifecycle. All ad work is skipped when
 * the base class has flagged a forced finish.
 */
package my.card.lib.lite;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.AD_Manager;

public class Puzzle extends my.card.lib.activity.Puzzle {
    //region variable
    public GlobalVariable gv;
    //endregion

    public Puzzle() {
    }

    //region activity event
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        gv=(GlobalVariable) this.getApplication();

        super.onCreate(savedInstanceState);
        // On a forced finish the banner load is skipped here, along with the ad steps in onResume,
        // onPause and onDestroy.
        if(isFroceFinishCardActivty) return;

        LoadBannerAd();
    }

    @Override
    public void Init()
    {
        super.Init();
        // objAD_Manager is assigned only inside InitAd, so every later ad call relies on Init
        // having run.
        InitAd();
    }
    @Override
    public void RestoreData() {
        super.RestoreData();
    }

    @Override
    public void ProcSuccess(int CardIndex){
        Bundle params = new Bundle();
        // The mode is logged as text, so Puzzle_Mode 9 becomes "9"; the event is sent before the
        // base success handling.
        params.putString("Mode", "" + Puzzle_Mode);
        gv.myFGA.logEvent_CUSTOM("Puzzle_Success", params);

        super.ProcSuccess(CardIndex);
    }

    //region AD
    public void InitAd()
    {
        try {
            //region ad_banner
            gv.objADMgr.mContext=this;
            gv.objADMgr.mActivity=this;
            objAD_Manager=gv.objADMgr;
            // banner placement depends on the puzzle piece count
            switch (Puzzle_Mode)
            {
                // A mode other than 2, 4, 9, 12 or 20 leaves whatever placement the shared manager
                // last held, such as Home set by the main screen.
                case 2:
                    objAD_Manager.AdBannerPlace= AD_Manager.AD_Banner_Place.Puzzle_Mode1;
                    break;
                case 4:
                    objAD_Manager.AdBannerPlace= AD_Manager.AD_Banner_Place.Puzzle_Mode2;
                    break;
                case 9:
                    objAD_Manager.AdBannerPlace= AD_Manager.AD_Banner_Place.Puzzle_Mode3;
                    break;
                case 12:
                    objAD_Manager.AdBannerPlace= AD_Manager.AD_Banner_Place.Puzzle_Mode4;
                    break;
                case 20:
                    objAD_Manager.AdBannerPlace= AD_Manager.AD_Banner_Place.Puzzle_Mode5;
                    break;
            }




            RelativeLayout rlAdView=(RelativeLayout)findViewById(R.id.rlAdView) ;

            // The banner view is built only when ads are not removed and this is not the pure
            // version; otherwise rlAdView is collapsed. Loading the banner uses a separate check,
            // isShowPuzzleBannerAD.
            if(!objAD_Manager.isRemoveAD() && !gv.objPromoMgr.isPureVer()){
                objAD_Manager.mActivity=this;
                View adView= objAD_Manager.InitBannerAD(this);
                rlAdView.addView(adView);
            }
            else{
                rlAdView.setVisibility(View.GONE);
            }
            //endregion
        }catch (Exception ex){
            System.out.println("load ad error: " + ex.getMessage());
        }
    }
    //endregion

    @Override
    public void ProcEvent() {
        super.ProcEvent();

    }
    //endregion

    public AD_Manager objAD_Manager;

    public void LoadBannerAd() {
        // Both conditions must hold before a banner request is made.
        if(!objAD_Manager.isRemoveAD() && gv.objPromoMgr.isShowPuzzleBannerAD())
            objAD_Manager.LoadBannerAd();
    }
    @Override
    public void onResume() {
        super.onResume();
        if(isFroceFinishCardActivty) return;

        if(!objAD_Manager.isRemoveAD() && objAD_Manager.AdView_AdMob!=null){
            // The manager is shared between screens, so its context and activity are pointed back
            // at this screen before resuming the AdMob view.
            objAD_Manager.mContext=this;
            objAD_Manager.mActivity=this;
            objAD_Manager.AdView_AdMob.resume();
        }
    }

    @Override
    public void onPause() {
        if(!isFroceFinishCardActivty)
            if(!objAD_Manager.isRemoveAD() && objAD_Manager.AdView_AdMob!=null){
                objAD_Manager.AdView_AdMob.pause();
            }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(!isFroceFinishCardActivty)
            if(!objAD_Manager.isRemoveAD() && objAD_Manager.AdView_AdMob!=null){
                objAD_Manager.AdView_AdMob.destroy();
            }
        super.onDestroy();
    }
}
