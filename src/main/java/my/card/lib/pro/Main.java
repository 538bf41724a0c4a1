/*
 * Extends the base main activity with a button that opens Card in auto-run mode at the page
 * currently set on sbPages. It also adds a switch whose on/off state is saved in the shared
 * preferences named by gv.CateID. Each time the switch is toggled it is saved with commit() and
 * then passed to UpdateMyAppBar; RestoreData reads the same saved value back.
 */
package my.card.lib.pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import my.card.lib.R;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;

public class Main extends my.card.lib.activity.Main {
	/**
	 * Preference key for the switch; RestoreData falls back to false when it is absent.
	 */
	public static final String PREF_MYAPPBAR_SWITCH = "MyAppBarSwitch";

	public Button btnAutoRun = null ;	   
	ImageButton ibMyAppBarSwitch = null ;
	boolean MyAppBarSwitch = false ;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void Init() {
		// The layout is set before super.Init() so the base initialisation runs with act_main3 in
		// place.
		setContentView(R.layout.act_main3);		
		super.Init();

		// The card mode is set to Normal here and again in AutoRun just before launching, so auto
		// run always starts in Normal mode.
		gv.vm_card.card_mode = VM_Card2.CardMode.Normal ;

		btnAutoRun = (Button)findViewById(R.id.btnAutoRun);
		ibMyAppBarSwitch = (ImageButton)findViewById(R.id.ibMyAppBarSwitch);
				
		MyTools.addClickEffectToView(btnAutoRun);
	}

	@Override
    public void RestoreData() {
    	super.RestoreData();
    	MyAppBarSwitch = getSharedPreferences(gv.CateID, MODE_PRIVATE).getBoolean(PREF_MYAPPBAR_SWITCH, false);
    	UpdateMyAppBar();
	}
	
	@Override
	public void InitAnim() {
		super.InitAnim();
		// Animates only when isMainActivity; onResume sets the same animation without that check.
		if(isMainActivity) { btnAutoRun.setAnimation(aSlideInLeft); }		
	}

	@Override
	public void DoMHouseClick() {
		super.DoMHouseClick();
		
	}

	@Override
	public void ProcEvent() {
		super.ProcEvent();
		
		View.OnClickListener AutoRunBtnClick =
			new View.OnClickListener(){
				public void onClick(View v) {	
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
					AutoRun();
			}
		} ;
		
		ibMyAppBarSwitch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				MyAppBarSwitch = !MyAppBarSwitch ;
				// commit() writes synchronously, so the saved value is current before
				// UpdateMyAppBar runs.
				getSharedPreferences(gv.CateID, MODE_PRIVATE).edit().putBoolean(PREF_MYAPPBAR_SWITCH, MyAppBarSwitch).commit();
				UpdateMyAppBar();
			}
		});
		


		btnAutoRun.setOnClickListener(AutoRunBtnClick);  
		

	}
	
	
	/** 自動聯播 */
	public void AutoRun(){

		gv.vm_card.card_mode = VM_Card2.CardMode.Normal ;

		Intent intentCard = new Intent();

		Bundle bundle = new Bundle();
		// The slider's progress becomes the starting page. "Y" is the value that Card.Init tests
		// with endsWith("Y") to enable auto run.
		bundle.putInt("PageNo", sbPages.getProgress());
		bundle.putString("AutoRun", "Y");
		intentCard.putExtras(bundle);
		
		StartActivity_Card(intentCard);
		overridePendingTransition(R.anim.slide_in_right2, R.anim.slide_out_left2);
	}
	
	@Override
	public void onResume() {
		super.onResume ();
		btnAutoRun.setAnimation(aSlideInLeft);		
	}
	
	
	/**
	 * Empty here; called after the saved state is restored and after each toggle.
	 */
	void UpdateMyAppBar(){
	}
}
