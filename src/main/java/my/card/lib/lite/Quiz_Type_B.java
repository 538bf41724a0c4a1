/*
 * Runs the lite variant's quiz screen on top of the library's base Quiz_Type_B activity. Init
 * claims the shared ad manager with the Quiz placement and, depending on promo flags, prepares a
 * full-screen ad and a banner. StartPuzzle passes through the manager's full-ad counter, and when
 * that counter says so the base start is deferred to the next onResume. Banner pause, resume and
 * destroy follow the lifecycle.
 */
package my.card.lib.lite;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.AD_Manager;

public class Quiz_Type_B extends my.card.lib.activity.Quiz_Type_B {

    //region global variable
    public GlobalVariable gv;
    public AD_Manager objADMgr;
    public RelativeLayout rlAdView=null;
    //endregion

    //region activity event
    @Override
    public void onCreate(Bundle savedInstanceState) {
        gv=(GlobalVariable) this.getApplication();

        super.onCreate(savedInstanceState);
        // When the base class forces the activity to finish, Init never runs and objADMgr is not
        // assigned, so ad work is skipped.
        if(isFroceFinishCardActivty) return;

        if(gv.objPromoMgr.isShowQuizBannerAD())
            objADMgr.LoadBannerAd();
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void Init() {
        try{
            // rlAdView is looked up before the base Init; any exception in this block is printed
            // and stops the remaining ad setup.
            rlAdView=(RelativeLayout)findViewById(R.id.rlAdView) ;

            super.Init();


            //region ad_banner
            gv.objADMgr.mContext=this;
            gv.objADMgr.mActivity=this;
            objADMgr=gv.objADMgr;
            objADMgr.AdBannerPlace= AD_Manager.AD_Banner_Place.Quiz;

            // The full-screen ad and the banner are each prepared only when their promo flag
            // allows; without the banner the container is collapsed.
            if(gv.objPromoMgr.isShowQuizFullAD())
                objADMgr.InitFullAD(this);

            if(gv.objPromoMgr.isShowQuizBannerAD())
            {
                View adView= objADMgr.InitBannerAD(this);
                rlAdView.addView(adView);
            }else{
                rlAdView.setVisibility(View.GONE);
            }
            //endregion

        }catch (Exception ex){
            System.out.println("load ad error: " + ex.getMessage());
        }
    }
    //endregion


    //region function


    boolean StartPuzzleOnResume =false;
    @Override
    public void StartPuzzle()
    {
        // When CountQuizFullAd returns true, the start is postponed through StartPuzzleOnResume
        // and onResume runs it; otherwise the base start runs at once.
        if(objADMgr.CountQuizFullAd(this,1))
            StartPuzzleOnResume=true;
        else
            super.StartPuzzle();
    }
    //endregion


    @Override
    public void ProcEvent() {
        super.ProcEvent();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(StartPuzzleOnResume)
        {
            // The ad was counted when the start was deferred, so the base start runs here.
            StartPuzzleOnResume=false;
            super.StartPuzzle();
        }


        // The shared manager is pointed back at this screen before the AdMob view resumes.
        if(gv.objPromoMgr.isShowQuizBannerAD() && objADMgr.AdView_AdMob!=null){
            objADMgr.mContext=this;
            objADMgr.mActivity=this;
            objADMgr.AdView_AdMob.resume();
        }
    }

    @Override
    public void onPause() {
        // Skipped on a forced finish, for the same reason as in onCreate; onDestroy applies the
        // same guard.
        if(!isFroceFinishCardActivty)
            if(gv.objPromoMgr.isShowQuizBannerAD() && objADMgr.AdView_AdMob!=null){
                objADMgr.AdView_AdMob.pause();
            }
        super.onPause();
    }
    @Override
    public void onDestroy() {
        if(!isFroceFinishCardActivty)
            if(gv.objPromoMgr.isShowQuizBannerAD() && objADMgr.AdView_AdMob!=null){
                objADMgr.AdView_AdMob.destroy();
            }
        super.onDestroy();
    }

}
