/*
 * Lite, ad-supported version of the card browsing screen: it layers banner, full-screen and reward
 * ads, promo-controlled locked and promo cards, and a lockable drawing pen on top of the base card
 * activity. Setup runs through Init, which wires the shared AD_Manager held in GlobalVariable to
 * this activity before the base Init, then installs a custom gallery adapter and the banner view.
 * ProcEvent swaps in wrapper listeners so each gallery selection or puzzle click also counts
 * toward full ads, updates banner visibility, pen state and language buttons, and then delegates
 * to the base listener. Lifecycle callbacks forward to the ad manager only when the activity is
 * not being force-finished.
 */
package my.card.lib.lite;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardItem;

import my.card.lib.EcoGallery.EcoGalleryAdapterView;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.AD_Manager;
import my.card.lib.lite.common.Promo_Manager;

public class Card extends my.card.lib.activity.Card {
	ProgressDialog pgDlg;
	public GlobalVariable gv;
	public RelativeLayout rlAdView = null;
	public TextView tvFun2 = null;
	public EcoGalleryAdapterView.OnItemSelectedListener GallerySelected_Ad = null;

	public AD_Manager objADMgr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("Card_Ad","onCreate");
		// gv is set before super.onCreate so that overridden methods here which read it, such as
		// Init, have it if the base class calls them during creation.
		gv = ((GlobalVariable)this.getApplication());
		super.onCreate(savedInstanceState);
		// When the base class marks the activity for forced finish, ad loading is skipped.
		if(isFroceFinishCardActivty) 
			return;

		// objADMgr is assigned in Init, so this check depends on Init having run by this point.
		if(!objADMgr.isRemoveAD())
			LoadBannerAd();		
	}
	

	@Override
	public void Init(){
		
		// Reset to 1 before super.Init so that GetTotalCards captures 1 as its base count the
		// first time it runs.
		gv.AdditionCardsCount = 1;     	
		//Load Ad
		rlAdView =(RelativeLayout) findViewById(R.id.rlAdView);
		
		// The ad manager is shared through the application object, so its context, activity and
		// banner place are pointed at this screen before anything uses it.
		objADMgr = gv.objADMgr;
		objADMgr.mContext = this;
		objADMgr.mActivity = this;
		objADMgr.AdBannerPlace = AD_Manager.AD_Banner_Place.Card;
		if(objADMgr.isRewardADFunEnabled)
			objADMgr.InitRewardAD(this, true);		
  		super.Init();
  		
  		if(!gv.objPromoMgr.isShowMoreAppsButton())
  			myCardMenu.ibtnMoreApp.setVisibility(View.INVISIBLE); 
  		else 
  			myCardMenu.ibtnMoreApp.setVisibility(View.VISIBLE); 
  		

		tvFun2 = (TextView)findViewById(R.id.tvFun2);
		
		// Replaces the adapter so that locked positions render the lock layout from myViewAdapter.
		g.setAdapter(new myViewAdapter(this)); 

		// An exception while setting up ads is only printed; the screen keeps working without the
		// banner.
		try {
			
			if(!objADMgr.isRemoveAD()){
				objADMgr.mActivity = this;
				objADMgr.InitFullAD(this);				
				View adView = objADMgr.InitBannerAD(this);
				rlAdView.addView(adView);				

			}else{
				rlAdView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			System.out.println("load ad error: "+e.getMessage());
		}
		
	}
	/**
	 * Sets the pen button, its badge text and the draw view from the promo state of the card at
	 * position. The button tag holds the state so ProcFun2ButtonClickEvent can read it back; in
	 * every case the draw view is disabled and the secondary button's animation is stopped.
	 */
	void setDrawPen(int position){

		Promo_Manager.DrawPenState dps = gv.objPromoMgr.getDrawPenState(position);
		ibFun2.setTag(dps);
		switch (dps) {
		case GONE:
				ibFun2.setVisibility(View.GONE);
				tvFun2.setVisibility(View.GONE);
	            ibFun2_1.clearAnimation();
	            ibFun2_1.setVisibility(View.GONE);
	            myDrawView.setEnabled(false);
			break;
		case LOCK:
			ibFun2.setVisibility(View.VISIBLE);
            ibFun2.setImageResource(R.drawable.pen_lock);
			// Overwrites the enum tag with its name string; both give "LOCK" from toString, which
			// is what valueOf in ProcFun2ButtonClickEvent parses.
			ibFun2.setTag("LOCK");
			tvFun2.setVisibility(View.VISIBLE);
			// Badge shows the cards still unfinished, e.g. 30 total and 12 finished gives 18.
			int i = gv.objAppData.getTotalCardsCount(null, true) - gv.objAppData.getFinishCount();
			tvFun2.setText("" + i);
            myDrawView.setEnabled(false);
            ibFun2_1.clearAnimation();
            ibFun2_1.setVisibility(View.INVISIBLE);
			break;
		case NORMAL:
			ibFun2.setImageResource(R.drawable.pen_off);
			ibFun2.setVisibility(View.VISIBLE);
			tvFun2.setVisibility(View.INVISIBLE);
			myDrawView.setEnabled(false);
	            ibFun2_1.clearAnimation();
	            ibFun2_1.setVisibility(View.INVISIBLE);
			break;

		}

	}

	
	@Override
	public void StartActivityForResult_Puzzle(Intent itnt, Bundle bundle, int requestCode) {
		super.StartActivityForResult_Puzzle(itnt, bundle, requestCode);

		// In the pure version the puzzle mode in the bundle is set to 12 and the intent's extras
		// are replaced with that bundle.
		if(gv.objPromoMgr.isPureVer()) {
            bundle.putInt("PuzzleMode", 12);
            itnt.replaceExtras(bundle);        	
        }		
	}
	
	@Override
	public void AllPuzzleFinish(){
		objADMgr.isClickAd = false;
		super.AllPuzzleFinish();
	}
	/**
	 * -1 means not yet captured. The first call stores the base addition count so repeated calls
	 * never decrement it twice.
	 */
	int keepAdditionCardsCount = -1;
	@Override
    public int GetTotalCards(){
		if (keepAdditionCardsCount == -1)
			keepAdditionCardsCount = gv.AdditionCardsCount;
    	// With 20 cards and a base of 1: showing the promo card gives 21 positions, otherwise 20.
    	if (gv.objPromoMgr.isShowPromoCard())
    		gv.AdditionCardsCount  = keepAdditionCardsCount;	//+0
    	else 
    		gv.AdditionCardsCount  = keepAdditionCardsCount - 1;	//-1
  		return aryCardsData.length + gv.AdditionCardsCount;
  	}

    @Override
	public void SetCardMenuState(boolean open, boolean isAnim) {
		if(!gv.objPromoMgr.isShowMoreAppsButton())
  			myCardMenu.ibtnMoreApp.setVisibility(View.INVISIBLE); 
  		else 
  			myCardMenu.ibtnMoreApp.setVisibility(View.VISIBLE);
		if(myCardMenu.getVisibility() ==  View.VISIBLE)
			myCardMenu.mainPanel.setOpen(open, isAnim);
    }
	
    @Override
	public void OpenCollActivity() {
    	HideBannerAD();
		super.OpenCollActivity();
	}
    
    @Override
    public void ProcEvent() {
    	super.ProcEvent();
    	// Only the reward callback does anything: it refreshes the gallery so a card unlocked by
    	// the reward stops showing the lock view.
    	objADMgr.setOnADManagerListener(new AD_Manager.OnAD_ManagerListener() {			

			@Override
			public void onLoadAdDataFinish() {				
			}

			@Override
			public void onLoadAdDataFail() {
				
			}

			@Override
			public void onGetRewardAd(RewardItem rewardItem) {				
				my.card.lib.activity.Card.ViewAdapter mmmm = (my.card.lib.activity.Card.ViewAdapter)g.getAdapter();
				mmmm.notifyDataSetChanged();
			}

			@Override
			public void onRewardAdLoaded() {
				
			}

			@Override
			public void onFullADClose() {

				
			}
		});
    	GallerySelected_Ad = new EcoGalleryAdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(EcoGalleryAdapterView<?> parent,
					View view, int position, long id) {

				GallerySelected.onItemSelected(parent, view, position, id);
				//Full Ad
				if(position < g.getAdapter().getCount() - gv.AdditionCardsCount){
					objADMgr.CountFullAd(getContext(), 1);
					Log.d("GallerySelected_Ad", "pos" + "/FullAdCount:" + position + "/" + objADMgr.FullAdCount);				
				}	
				
				//Banner Ad visible
				SetBannerADVisible(position);				
				setDrawPen(position);
				
				// Language buttons are disabled on locked or promo cards; the first language is
				// touched only when it is selectable at all.
				if(gv.objPromoMgr.isLockCard(position) || gv.objPromoMgr.isPromoCard(position)) {
					if(gv.objAppData.isFirstLangSelectable) {
						myCardMenu.setLang1Enabled(false);
	            	}
					myCardMenu.setLang2Enabled(false);

				}
		    	else {
		    		if(gv.objAppData.isFirstLangSelectable) {
		    			myCardMenu.setLang1Enabled(true);
		    		}
		            myCardMenu.setLang2Enabled(true);
		    	}
								
				//取得Reward ad
				objADMgr.CheckRewardAd(1);
				
			}
			
			@Override
			public void onNothingSelected(EcoGalleryAdapterView<?> parent) {
				
			}
		};
		//when press puzzle
		PuzzleBtnClick_Ad = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
		        
				int idx = g.getSelectedItemPosition();
				// If the card may not run a puzzle (locked, or offline past the offline range),
				// nothing is counted and no puzzle starts.
				if (!CheckPuzzleRunOrNot(idx))
					return;
				objADMgr.AddFullCount(1);
				PuzzleBtnClick.onClick(v);
		        HideBannerAD();
		       
			}
		};
		// Click lock card.
		LockBtnClick = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				ShowLockCardDialog();
			}

		
		};
		//when press reward button ,on locked card.
		RewardBtnClick = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				String strIdx = g.getSelectedItemPosition() + "";
		        objADMgr.ShowRewardAD2(getContext(), strIdx);
			}
		};
		
		ibtnPuzzle.setOnClickListener(PuzzleBtnClick_Ad);
		g.setOnItemSelectedListener(GallerySelected_Ad);


}
    

	public View.OnClickListener LockBtnClick = null;
    public View.OnClickListener RewardBtnClick = null;
    public View.OnClickListener PuzzleBtnClick_Ad = null;

    /**
     * The positive button only dismisses the dialog. The negative button opens the store page for
     * the package named by the ProVerPackageName string resource, falling back to the Play Store
     * web page for this app's own package when no market handler exists.
     */
    void ShowLockCardDialog() {
		AlertDialog.Builder objAlertDlg = new AlertDialog.Builder(getContext());
		objAlertDlg.setTitle(R.string.InfoTitle2);
		objAlertDlg.setMessage(R.string.ProMsg);
		objAlertDlg.setPositiveButton(R.string.CancelText,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		objAlertDlg.setNegativeButton(R.string.ProButtonTitle, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				String PackageName = "market://details?id=" + 
							getContext().getString(MyTools.getResourceIdByName(getContext(), "string", "ProVerPackageName"));
				try {
					getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse(PackageName)));
				} catch (ActivityNotFoundException anfe) {
					getContext().startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName()))
					);
				}					
				
			}
		});
		objAlertDlg.show();			
	}
    
    @Override
    public void ProcFun2ButtonClickEvent(View view) {
    	// The tag set by setDrawPen is turned back into a DrawPenState by name; locked pens show a
    	// message, every other state is handled by the base class.
    	Promo_Manager.DrawPenState dps = Promo_Manager.DrawPenState.valueOf(view.getTag().toString());
    	switch (dps){
    	case LOCK:
    		MyTools.ShowDialog2(getContext(), R.string.InfoTitle2,R.string.DrawPen_Lock_Msg);
    		break;
    	default:
    		super.ProcFun2ButtonClickEvent(view);
    		break;
    	}
    }
    
    /**
     * The banner is hidden entirely when the promo manager turns card banners off. When addition
     * cards exist, it is made invisible on the last position only: with 21 items, position 20.
     */
    void SetBannerADVisible(int position){
  		if (!gv.objPromoMgr.isShowCardBannerAD()){
  			rlAdView.setVisibility(View.GONE);
  			return;
  		}
			
  		if( gv.AdditionCardsCount > 0 ) {
  			if(position == g.getAdapter().getCount()-1)
  				rlAdView.setVisibility(View.INVISIBLE);		
  			else
  				rlAdView.setVisibility(View.VISIBLE);	
  		} else {
  			rlAdView.setVisibility(View.VISIBLE);
  		}
  	}
    
	public void LoadBannerAd(){
  		objADMgr.LoadBannerAd();
  	}
  	
  	/**
  	 * The banner is shown after delayTime milliseconds, and only if ads are not removed.
  	 */
  	public void ShowBannerAD(long delayTime) {

  		if (!gv.objPromoMgr.isShowCardBannerAD()){
  			rlAdView.setVisibility(View.GONE);
  			return;
  		}
  		
  		if(!objADMgr.isRemoveAD()) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					rlAdView.setVisibility(View.VISIBLE);
				}
			}, delayTime);
		}

	}
  	
    @Override
	public boolean isFinishAllPuzzleCheck() {
    	// A stored finished flag short-circuits the scan.
    	if (gv.vm_card.isFinishAllPuzzles ){
    		return true ;
    	}
    	
    	for (int i = 0;i<aryCardsData.length;i++)
    	{	
    		// Locked cards cannot be played, so they are skipped and do not block the all-finished
    		// result.
    		if (objADMgr.isCardLock(i))
    			continue;
			String name = gv.objAppData.getCardName(aryCardsData, i, true);
			if (!gv.vm_card.isFinishCheck(name) )				
			{
				return false;
			}
		}
    	return true ;
    }

	@Override
	public boolean CheckSpeechRunOrNot(int IDX) {
	
		// Checks run in order: locked card, ad-free purchase, test mode, then connectivity. With
		// OfflineCards 5, index 3 runs offline but index 7 needs an internet connection.
		if(gv.objPromoMgr.isLockCard(IDX)) {
			ShowLockCardDialog();
	        return false;
	    }
		else if(objADMgr.isRemoveAD()) {
	        return super.CheckSpeechRunOrNot(IDX);
	    }		
		else {
	  		if (gv.objAppData.isTestMode())
	  			return true;
	  		if ((IDX < objADMgr.OfflineCards) ||
	  			MyTools.isInternetConnected(this)) 
	        {
	            return super.CheckSpeechRunOrNot(IDX);
	        }
	        
	  		MyTools.ShowDialog2(getContext(), R.string.InfoTitle2, R.string.NoInternetConnected);
	        return false;
		}
	 }
		
	 /**
	  * Same rules as CheckSpeechRunOrNot, except there is no test-mode bypass.
	  */
	 @Override
	 public boolean CheckPuzzleRunOrNot(int IDX) {
		 	
		if(gv.objPromoMgr.isLockCard(IDX)){
			ShowLockCardDialog();
	        return false;
		}
		else if(objADMgr.isRemoveAD())
	        return super.CheckPuzzleRunOrNot(IDX);
		else{
			if (IDX < objADMgr.OfflineCards || MyTools.isInternetConnected(this)) 
	        {
	            return super.CheckPuzzleRunOrNot(IDX);
	        }

	  		MyTools.ShowDialog2(this, R.string.InfoTitle2, R.string.NoInternetConnected);
	        return false;			
		} 
	 }

	@Override
	public void onFinishAnimationStart () {
  		super.onFinishAnimationStart();
  		// The banner is hidden while the finish animation plays and shown again after gv.DelayTime
  		// once it ends.
  		rlAdView.setVisibility(View.GONE);
    }

	@Override
	public void onFinishAnimationEnd () {
  		super.onFinishAnimationEnd();
		ShowBannerAD(gv.DelayTime);
    }
	
	/**
	 * The banner is hidden after a 1000 ms delay instead of at once; it does nothing when ads are
	 * removed.
	 */
	public void HideBannerAD() {
  		if(!objADMgr.isRemoveAD()){
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				public void run() {
					rlAdView.setVisibility(View.GONE);
				}}, 1000);
		}
	}

	@Override
	public void onResume() {
  		Log.d("Card_Ad","onResume");
		super.onResume();
		
		// The pen state is refreshed because the finished count used in the lock badge may have
		// changed while away.
		setDrawPen(g.getSelectedItemPosition());

        if (!isFroceFinishCardActivty) {
            // The banner is shown immediately only when no puzzle finish is pending (-1).
            if( gv.PuzzleFinish_CardIDX == -1)
            	ShowBannerAD(0);
            // The shared manager is re-pointed here because another activity may have set itself
            // as mContext/mActivity.
            objADMgr.mContext = this;
    		objADMgr.mActivity = this;
            objADMgr.onResume();
        }
	}
	
	@Override
	public void onStop() {
		Log.d("Card_Ad","onStop");
		if(isFroceFinishCardActivty)
			;
		super.onStop();
	};

	@Override
	public void onPause() {
  		Log.d("Card_Ad","onPause");
  		if (!isFroceFinishCardActivty) {
			
  			// The ad-click flag is kept only when the pause was caused by launching a puzzle.
  			if(!isClickPuzzle)
  				objADMgr.isClickAd = false;
			objADMgr.onPause();
		}
		super.onPause();		
	}

	@Override
	public void onDestroy() {
		Log.d("Card_Ad","onDestroy");
  		if (!isFroceFinishCardActivty) {
  			objADMgr.onDestroy();
  		}
  		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
  		// Sets a flag on the promo manager so the rate prompt is checked when leaving.
  		gv.objPromoMgr.checkRatePromo = true;
        super.onBackPressed();  
	}
	
	public class myViewAdapter extends my.card.lib.activity.Card.ViewAdapter {
		public myViewAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	    	Log.d("lite/getView", "position="+position);
			// Locked positions inflate a fresh lock layout and ignore convertView. The label reads
			// e.g. "4 / 20" against the real card count.
			if (gv.objPromoMgr.isLockCard(position)){
				View v0 = View.inflate(mContext, R.layout.card_view_lock, null);
	            View v = getCardRootLayout(null, v0);

	            TextView tvCardNo = (TextView)v.findViewById(R.id.tvCardNo);
	            tvCardNo.setText((position + 1) + " / " + aryCardsData.length);

	            ImageView ivCard = (ImageView)v.findViewById(R.id.ivCard);
	            ivCard.setOnClickListener(LockBtnClick);

	            ImageButton ibRewardAD = (ImageButton)v.findViewById(R.id.ibRewardAD);
	            // The reward button is offered only when the reward feature is on and ads are not
	            // removed.
	            if(objADMgr.isRewardADFunEnabled && !objADMgr.isRemoveAD()) {
					ibRewardAD.setVisibility(View.VISIBLE);
	                ibRewardAD.setOnClickListener(RewardBtnClick);
	            }
	            else
	            	ibRewardAD.setVisibility(View.INVISIBLE);
	            
	            return v;
			}
			return super.getView(position, convertView, parent);
		}		 
	}
	


}
