/*
 * Adds an automatic slideshow mode to the base card activity. It is turned on when the launching
 * intent's "AutoRun" extra ends with "Y". Gallery selection, the end of either speech player and
 * the play/pause button each report a step to AutoRun, which picks the next action and its delay.
 * DelayRun posts that action on mHandler and, unless paused by then, performs it by clicking the
 * matching on-screen button, so the normal handlers drive the show. AutoRunIsPause is the shared
 * switch checked at each stage. InitMediaPlayer attaches the speech listeners that ProcEvent
 * builds, so they take effect only if ProcEvent has already run.
 */
package my.card.lib.pro;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import my.card.lib.EcoGallery.EcoGalleryAdapterView;
import my.card.lib.R;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.ui.AutofitTextView;

public class Card extends my.card.lib.activity.Card {
	/**
	 * AutoRun maps each of these steps to the next action; End has no case and falls into default,
	 * which does nothing.
	 */
	public enum AutoRunStep { NextPage, FirstSpeechCompleted, SecondSpeechCompleted, Fun0Completed, Fun1Completed, End } ;
	public enum AutoRunWhich { Next, Speech1, Speech2, Fun0, Fun1 } ;
	
	/**
	 * Delay in milliseconds before moving to the next card after the Fun1 step; the other delays
	 * are fixed in AutoRun.
	 */
	public long AutoRunNextPageDelayTime = 2000 ;
	/**
	 * AutoRunMode is set only in Init; AutoRunIsPause flips on each auto-run button click; the two
	 * ButtonClick flags record which way the button was last pressed.
	 */
	public boolean AutoRunMode = false,
			AutoRunIsPause = false,
			AutoRunPauseButtonClick = false,
			AutoRunRunButtonClick = false ;
	public boolean isFun0SupportAutoRun = true ;  // fun0 自動執行 是否支援
	public boolean isFun1SupportAutoRun = true ;  // fun1 自動執行 是否支援
	/** 是否強制執行AutoRun to Next 步驟 */
	public boolean isFroceAutoRunNext = false ;
	/**
	 * Only consulted when the second-language path is empty, because otherwise Speech2 always
	 * follows.
	 */
	public boolean isForceAutoRunSpeech2 = false ;  // Speech1 結束後是否強制執行 Speech2, 主要是無對白時

	
	public ImageButton ibtnAutoRun = null ;
	/**
	 * Created in Init and set to null in onDestroy; DelayRun uses it without a null check, so
	 * steps may only be scheduled between those two calls.
	 */
	public Handler mHandler ;

	public EcoGalleryAdapterView.OnItemSelectedListener GallerySelected_Pro = null ;
	public MediaPlayer.OnCompletionListener Speech1_CompletionListenerB = null,
			Speech2_CompletionListenerB = null ; 


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(isFroceFinishCardActivty) return ;
		
	}
	
	@Override
	public void Init() {
		// The layout is set before super.Init() so the content view is in place when the base
		// initialisation runs.
		setContentView(R.layout.act_card);
		
		super.Init();
		
		myCardMenu.ibtnMoreApp.setVisibility(View.INVISIBLE);
		
		ibtnAutoRun = (ImageButton)findViewById(R.id.ibtnAutoRun);

		mHandler = new Handler() ;
		
		// Assumes the intent carries extras; Main sends "Y" here, and any value ending in "Y"
		// enables auto run.
		String strFromParent = getIntent().getExtras().getString("AutoRun");
		if(strFromParent!= null && strFromParent.endsWith("Y")){
			AutoRunMode = true ;
			// The card menu and drawing are switched off from the start, so the normal layout is
			// not shown and then hidden.
			myCardMenu.Visibleable = false ;  // 避免閃爍
			isMyDrawEnabled = false ;
		}
	}
	

	
	@Override
	public void InitMediaPlayer() {
		super.InitMediaPlayer();
		
		// If ProcEvent has not yet built these listeners, null is passed and the players report no
		// completion to AutoRun.
		mpSpeech1.setOnCompletionListener(Speech1_CompletionListenerB);  // AutoRun Mode
		mpSpeech2.setOnCompletionListener(Speech2_CompletionListenerB);  // AutoRun Mode
	}


	@Override
	public void ProcEvent() {
		super.ProcEvent();

		// 圖片被選到時的事件
		GallerySelected_Pro = new EcoGalleryAdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
				// The base selection handler runs first, so the card is fully set up before auto
				// run reacts.
				GallerySelected.onItemSelected(parent, view, position, id);

				
				// AutoRun Mode
				if (AutoRunMode && !AutoRunIsPause) {
					// Stopping a speech that is still playing keeps the previous card's audio from
					// finishing later and pushing a stale step into AutoRun.
					if (mpSpeech1.isPlaying()) {
						mpSpeech1.stop();
						mpSpeech1.reset();
					}
					if (mpSpeech2.isPlaying()) {
						mpSpeech2.stop();
						mpSpeech2.reset();
					}
					
					// 只要選圖就自動會接著做一些事情
					AutoRun(AutoRunStep.NextPage) ;
				}
			}
			@Override
			public void onNothingSelected(EcoGalleryAdapterView<?> parent) {
			}				
		} ;
		g.setOnItemSelectedListener(GallerySelected_Pro);


		// Speech1 結束後的事件
		Speech1_CompletionListenerB = new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mp) {
				// The base handler runs first; auto run continues only while running, so a speech
				// that finishes during a pause schedules nothing.
				Speech1_CompletionListener.onCompletion(mp);			
				if (AutoRunMode && !AutoRunIsPause) {
					AutoRun(AutoRunStep.FirstSpeechCompleted);					
				}
			}			
		} ;
		

		// Speech2 結束後的事件
		Speech2_CompletionListenerB = new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mp) {
				Speech2_CompletionListener.onCompletion(mp);			
				
				// AutoRun Mode
				if (AutoRunMode && !AutoRunIsPause) {
					AutoRun(AutoRunStep.SecondSpeechCompleted);
				}
			}			
		} ;


		ibtnAutoRun.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Pending steps are cancelled before the state flips, so a step posted before a
				// pause cannot fire after a quick resume.
				if (mHandler != null) { mHandler.removeCallbacksAndMessages(null);  }
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);							

				// setup
				AutoRunIsPause = !AutoRunIsPause ;
				// g.isEnabled follows the pause state: true while paused, false while running.
				g.isEnabled = AutoRunIsPause ;
				((ViewAdapter)g.getAdapter()).notifyDataSetChanged(); 
				if(mpSpeech1.isPlaying()) { 
					mpSpeech1.stop(); 
					mpSpeech1.reset(); 
				}
				if(mpSpeech2.isPlaying()) { 
					mpSpeech2.stop(); 
					mpSpeech2.reset(); 
				}

				
				// 主要處理要切換開始/暫停
				int nPos = g.getSelectedItemPosition();
				// Redraws the fun bar so its icons match the new pause state.
				UpdateFunBar(nPos);
				onAutoRunButtonClick() ;
				
				// Pausing restores the normal menu layout. Resuming hides it and restarts from
				// NextPage, so the current card's Speech1 plays again after 1000 ms.
				if(AutoRunIsPause){
					AutoRunPauseButtonClick = true ;
					myCardMenu.Visibleable = true ;
					CardMenuVisible(nPos);   // 暫停顯示恢復正常版面
					SetCardMenuState(false, false);
				}
				else{
					myCardMenu.Visibleable = false ;
					CardMenuVisible(nPos);   // 可以開始, 就隱藏版面
					AutoRunPauseButtonClick = false ;	
					AutoRunRunButtonClick = true ;	
					AutoRun(AutoRunStep.NextPage) ;
				}
				

			}
		});		
	}	
	

	@Override
	public void UpdateFunBar(int nPos) {
		super.UpdateFunBar(nPos);
		
		// When paused, the navigation buttons show and the button offers play. When running,
		// navigation and speech buttons are hidden and it offers pause.
		if(AutoRunMode){
			if(AutoRunIsPause){
				ibtnPrev.setVisibility(View.VISIBLE);		
				ibtnNext.setVisibility(View.VISIBLE);		

				ibtnCardSpeech1.setImageResource(R.drawable.speech_b);
				ibtnCardSpeech2.setImageResource(R.drawable.speech_o);
				ibtnAutoRun.setImageResource(R.drawable.play);
			}
			else{
				ibtnPrev.setVisibility(View.INVISIBLE);		
				ibtnNext.setVisibility(View.INVISIBLE);		
				
				ibtnCardSpeech1.setVisibility(View.INVISIBLE);
				// A Speech2 button that is already GONE stays GONE rather than becoming INVISIBLE
				// and taking up layout space again.
				if(ibtnCardSpeech2.getVisibility()!= View.GONE)
					ibtnCardSpeech2.setVisibility(View.INVISIBLE);
	
				ibtnAutoRun.setImageResource(R.drawable.pause);
			}			
			ibtnPuzzle.setVisibility(View.GONE);	
			ibtnAutoRun.setVisibility(View.VISIBLE);
		}
	}	
	
	@Override
	public void CardView_OtherProc2(int nPos, View cardView) {

		// While running, taps on the card cannot interrupt the sequence. Each language block is
		// only touched when its language path is set.
		if(AutoRunMode){
			ImageView ivCard = (ImageView) cardView.findViewById(R.id.ivCard);
			ImageButton ibFun1 = (ImageButton) cardView.findViewById(R.id.ibFun1);
			ivCard.setClickable(AutoRunIsPause);
			ibFun1.setClickable(AutoRunIsPause);
			if (!gv.objAppData.getFirstLangPath().isEmpty()) {
				AutofitTextView tvCardFirstWord = (AutofitTextView)cardView.findViewById(R.id.tvCardText1);
				LinearLayout llFirstWord = (LinearLayout)cardView.findViewById(R.id.llFirstWord);
				tvCardFirstWord.setClickable(AutoRunIsPause);
				MyTools.SetClickableToViewGroup(llFirstWord, AutoRunIsPause);
			}
			if (!gv.objAppData.getSecLangPath().isEmpty()) {
				AutofitTextView tvCardSecondWord = (AutofitTextView)cardView.findViewById(R.id.tvCardText2);
				LinearLayout llSecondWord = (LinearLayout)cardView.findViewById(R.id.llSecondWord);
				tvCardSecondWord.setClickable(AutoRunIsPause);
				MyTools.SetClickableToViewGroup(llSecondWord, AutoRunIsPause);
			}
		}
	}

	/**
	 * Empty hook, called by the auto-run button handler after the pause state has flipped and the
	 * fun bar is updated.
	 */
	public void onAutoRunButtonClick(){
		
	}
	
	/** 自動執行流程*/
	public void AutoRun(AutoRunStep step) {
		// Returning while paused means no step is ever scheduled in the paused state.
		g.isEnabled = AutoRunIsPause ;
		if(AutoRunIsPause) return ;
		
			if(isFroceAutoRunNext) {
				isFroceAutoRunNext = false ;
				DelayRun(AutoRunWhich.Next, 3000);
		 }
		 else{
			 // Default chain: NextPage → Speech1 after 1000 ms → Speech2 after 1000 ms (or Fun0
			 // after 300 ms with no second language) → Fun0 after 300 ms → Fun1 after 100 ms →
			 // Next after 2000 ms. Clicking Next and selecting a new card through
			 // GallerySelected_Pro brings the cycle back to NextPage.
			 switch (step) {
			case NextPage:
			    	DelayRun(AutoRunWhich.Speech1, 1000);
				    break;
			case FirstSpeechCompleted:
				    if( gv.objAppData.getSecLangPath().isEmpty() && !isForceAutoRunSpeech2 )
				    	DelayRun(AutoRunWhich.Fun0, 300);
				    else
				    	DelayRun(AutoRunWhich.Speech2, 1000);
				    break;
			case SecondSpeechCompleted:
				    DelayRun(AutoRunWhich.Fun0, 300);
				    break;
			case Fun0Completed:
				    DelayRun(AutoRunWhich.Fun1, 100);
				    break;
			case Fun1Completed:
				   	DelayRun(AutoRunWhich.Next, AutoRunNextPageDelayTime);
				    break;
			default:
				    break;	
			}	
		 }
	}
	 
	
	/** 延遲執行步驟*/
	public void DelayRun(final AutoRunWhich which, long delaytime){
		mHandler.postDelayed( 
		new Runnable() {
			public void run() {
				
				// Pause is checked again at run time because the user may pause during the delay.
				if(!AutoRunIsPause){
					switch (which) {
					case Next:		ibtnNext.performClick();			break;
					case Speech1:	ibtnCardSpeech1.performClick();		break;
					case Speech2:	ibtnCardSpeech2.performClick();		break;	
					case Fun0:		
									ImageButton ibFun0 = (ImageButton)g.getSelectedView().findViewById(R.id.ibFun0);
									// A fun button that is disabled for auto run or not visible is
									// skipped by reporting its step as completed. A clicked fun
									// button reports no completion from this class.
									if(isFun0SupportAutoRun==true && ibFun0.getVisibility() == View.VISIBLE)
										ibFun0.performClick(); 
									else
										AutoRun(AutoRunStep.Fun0Completed);
									break;
					case Fun1:		
									ImageButton ibFun1 = (ImageButton)g.getSelectedView().findViewById(R.id.ibFun1);
									if(isFun1SupportAutoRun==true && ibFun1.getVisibility() == View.VISIBLE) ibFun1.performClick(); else	AutoRun(AutoRunStep.Fun1Completed);
									break;
					default:		break;
					}
					// Cleared only when a step actually runs while not paused.
					AutoRunRunButtonClick = false ;
				}
			}
		}, delaytime);
	}
	

	@Override
	public void onPause() {
		// Simulates a pause click before leaving, which stops speech and cancels pending steps;
		// the user must press play to resume.
		if (AutoRunMode && !AutoRunIsPause) { ibtnAutoRun.performClick(); }
		
		super.onPause() ;
	}
	
	@Override
	public void onDestroy() {
		// Callbacks are removed before the handler is dropped, so no posted step runs against a
		// destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null ;
		super.onDestroy();
		
	}
}
