/*
 * Builds a full-screen translucent menu dialog and wires its buttons for about, more apps, rate,
 * share, pro version, update, the sound toggle and a language spinner. The constructor runs Init,
 * which inflates the dialog and fills its views, then ProcEvent, which attaches the listeners.
 * Callers then call ShowMainMenuDialog, which applies MenuItemsVisibleSet before showing. The
 * about and pro panels are overlays inside the same dialog, cross-faded against svRoot. Picking a
 * different language saves it, then rebuilds and reshows the whole dialog.
 */
package my.card.lib.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.LangLib;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;

public class MainMenu {
	public Dialog mDialog;
	public LinearLayout llMain;
	public LinearLayout llBtnAbout, llBtnRate, llBtnShare, llBtnUpdate, llBtnProVersion, llBtnSettings, llBtnMoreApps;
	public LinearLayout llBtnLanguage;
	public ImageButton ibtnSoundEffect = null;
	public Context mContext;
	public GlobalVariable gv;
	public Spinner spLanguage;
	public TextView tvLang;
	
	/**
	 * Decides which buttons ShowMainMenuDialog shows. Only ProVersion, Update, Settings, Share,
	 * Rate, About and MoreApps are read there, so whether Language is in the set does not change
	 * anything.
	 */
	public EnumSet<MenuItems> MenuItemsVisibleSet = EnumSet.noneOf(MenuItems.class);
	
	public MainMenu(Context context){
		mContext = context;
		gv = (GlobalVariable)mContext.getApplicationContext();
		// About and Language are the first and last declared constants, so this range holds every
		// item and all buttons start visible. Callers remove items before showing the dialog to
		// hide them.
		MenuItemsVisibleSet.addAll(EnumSet.range(MenuItems.About, MenuItems.Language));
		
		Init();
		ProcEvent();
	}
	
	/**
	 * The declared order matters, because the constructor fills the visible set with an ordinal
	 * range from About to Language.
	 */
	public enum MenuItems {
		About, MoreApps, Rate, Share, ProVersion, Update, Settings, Language
	}
	
	public void Init(){
		// Runs before setContentView, so the language setup is done before the layout and its
		// strings are inflated.
		LangLib.LanguageInit(mContext);
		mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// While the dialog has focus, the volume keys adjust the music stream, which is the stream
		// the sound effects are played on.
		mDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mDialog.setContentView(R.layout.main_menu);
		// The translucent fullscreen theme would otherwise dim whatever is behind the dialog;
		// clearing this flag keeps it undimmed.
		mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		llMain = (LinearLayout)mDialog.findViewById(R.id.llMainMenu);
		
		llBtnAbout = (LinearLayout)mDialog.findViewById(R.id.llBtnAbout);
		llBtnRate = (LinearLayout)mDialog.findViewById(R.id.llBtnRate);
		llBtnShare = (LinearLayout)mDialog.findViewById(R.id.llBtnShare); 
		llBtnProVersion = (LinearLayout)mDialog.findViewById(R.id.llBtnProVersion);
		llBtnUpdate = (LinearLayout)mDialog.findViewById(R.id.llBtnUpdate);
		llBtnSettings = (LinearLayout)mDialog.findViewById(R.id.llBtnSettings);
		llBtnMoreApps = (LinearLayout)mDialog.findViewById(R.id.llBtnMoreApps);
		ibtnSoundEffect = (ImageButton)mDialog.findViewById(R.id.ibtnSoundEffect);
		spLanguage = (Spinner)mDialog.findViewById(R.id.spOptionsLanguage);
		tvLang = (TextView)mDialog.findViewById(R.id.tvLang);
				
		TextView tvAppVerInfo = (TextView)mDialog.findViewById(R.id.tvAppVerInfo);
		tvAppVerInfo.setText("Ver. " +  MyTools.GetAppVerStr(mContext));
		
		llBtnLanguage = (LinearLayout)mDialog.findViewById(R.id.llBtnLanguage);
		// These names are parallel to R.array.LanguageCodes read in onItemSelected, so the same
		// index picks a language's name and its code.
		String arLanguageNames[]= mContext.getResources().getStringArray(R.array.LanguageNames);
		
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.addAll(Arrays.asList(arLanguageNames));
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(mContext, R.layout.myspinner, arrayList);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.myspinner_dropdown_item);
        spLanguage.setAdapter(spinnerArrayAdapter);		
        
        // set language
    	int idx = LangLib.GetLangIdx(mContext);
    	// A result of -1 means the current language is not in the list. Falling back to entry 0
    	// keeps setSelection and the array index below in range.
    	if (idx == -1) idx = 0;
        spLanguage.setSelection(idx);
        
        tvLang.setText(arLanguageNames[idx]);
        
		UpdateSoundEffectUI();
	}
	public void ProcEvent(){		
		// Tapping the background cancels the dialog, which reaches the OnCancelListener and so
		// reports onClosed.
		llMain.setOnClickListener (new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
		llMain.setOnLongClickListener(new View.OnLongClickListener() {
			// Returning true consumes the long press, so a long press on the background is not
			// also treated as the click that cancels the dialog.
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
        BtnAboutOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				OpenAboutDialog(mContext);
			}
		};
		llBtnAbout.setOnClickListener(BtnAboutOnClickListener);
		
		BtnMoreAppsOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				GotoMoreApps(mContext);
			}
		};
		llBtnMoreApps.setOnClickListener(BtnMoreAppsOnClickListener);
		
        BtnRateOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				//RateDialog
				gv.objPromoMgr.ShowRateDialog(mContext);
			}
		};
		llBtnRate.setOnClickListener(BtnRateOnClickListener);
		
        BtnShareOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				OpenShareDialog(mContext);
			}
		};
		llBtnShare.setOnClickListener(BtnShareOnClickListener);
		
		// long press on "About" shows the screen size
		BtnAboutOnLongClickListener = new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				String strScreenSize = MyTools.GetScreenSize(mContext);
				Toast.makeText(mContext, strScreenSize, Toast.LENGTH_SHORT).show();
				return true;
			}
		};
		llBtnAbout.setOnLongClickListener(BtnAboutOnLongClickListener);
		
		llBtnProVersion.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				OpenBuyDialog(mContext);
			}
		});
		
		llBtnUpdate.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				MyTools.GotoPlayMarket(mContext);
			}
		});
		
		SoundEffectBtnClick = new View.OnClickListener(){
			public void onClick(View v){
				// The static flag is flipped before the click sound is requested.
				// UpdateSoundEffectUI then copies it into gv.vm_card and swaps the icon.
				SoundManager.isSoundTurnedOff = !SoundManager.isSoundTurnedOff;
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				UpdateSoundEffectUI();
			}
		};
		ibtnSoundEffect.setOnClickListener(SoundEffectBtnClick);

		llBtnLanguage.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View arg0) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				// Opens the spinner's dropdown, so tapping anywhere on the language row acts like
				// tapping the spinner.
				spLanguage.performClick();
				
			}
		});
		
        // Reads the chosen position and maps it through LanguageCodes. For example, position 2
        // gives LangCodes[2], which is compared with the current language id. Only when they
        // differ is the language saved and the dialog rebuilt, so a callback for the current
        // language only plays the click sound.
        onLanguageOnClickListener= new AdapterView.OnItemSelectedListener(){
        	public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
        		gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				int idx = spLanguage.getSelectedItemPosition();
				String[] LangCodes= mContext.getResources().getStringArray(R.array.LanguageCodes);
				String langCode = LangCodes[idx];
				if (!LangLib.GetLanguageId(mContext).equals(langCode)){
            		LangLib.setLangCode(mContext, langCode);					
            		isLangChanged = true;

            		// The cancel listener is removed first, so closing the old dialog does not
            		// report onClosed to the caller while the menu is being rebuilt.
            		mDialog.setOnCancelListener(null);
            		mDialog.cancel();
            		// Init creates a fresh mDialog in the new language, ProcEvent wires the new
            		// views, and ShowMainMenuDialog applies visibility and shows it. All three are
            		// needed, because the old views belong to the discarded dialog.
            		mDialog = null;
					Init();
					ProcEvent();
					ShowMainMenuDialog();
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        };
        // The listener is attached on a later turn of the message loop, after the selection made
        // in Init, so that setSelection call does not trigger a language change.
        spLanguage.post(new Runnable(){
        	public void run(){
        		spLanguage.setOnItemSelectedListener(onLanguageOnClickListener);
        	}
        });
        
        // Fires only on cancel, through the back key, a background tap or the language rebuild
        // path before its listener is cleared. A plain dismiss does not notify the caller.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			public void onCancel(DialogInterface dialog) {
				if (onDialogEventListener != null) onDialogEventListener.onClosed();
			}
		});
	}
	/**
	 * Once set, this stays true for the life of this MainMenu. GotoMoreApps passes it as
	 * reloadWebData, so the app list is fetched again after a language change.
	 */
	public boolean isLangChanged = false;
	public View.OnClickListener SoundEffectBtnClick;
	private OnDialogEventListener onDialogEventListener;
	public void setOnDialogEventListener(OnDialogEventListener onDialogEventListener) {
		this.onDialogEventListener = onDialogEventListener;
	}
	public interface OnDialogEventListener {
		void onClosed();
	}
	
	public AdapterView.OnItemSelectedListener onLanguageOnClickListener;
	
	/**
	 * Mirrors the static SoundManager flag into gv.vm_card and chooses the on or off icon.
	 * ProcEvent calls it after each toggle and Init calls it when the dialog is built.
	 */
	public void UpdateSoundEffectUI(){
		gv.vm_card.isSoundTurnedOff = SoundManager.isSoundTurnedOff;
		if (SoundManager.isSoundTurnedOff){
			ibtnSoundEffect.setImageResource(R.drawable.sound_effect_off);
		}else{
			ibtnSoundEffect.setImageResource(R.drawable.sound_effect_on);
		}
	}
	
	// ///////////////////////////////////////////
	// View Event - btnView.
	// ///////////////////////////////////////////
	
	public View.OnClickListener BtnAboutOnClickListener;
	public View.OnClickListener BtnMoreAppsOnClickListener;
	public View.OnClickListener BtnRateOnClickListener;
	public View.OnClickListener BtnShareOnClickListener;
	public View.OnLongClickListener BtnAboutOnLongClickListener;
	
	// ///////////////////////////////////////////
	// Dialog Controller
	// ///////////////////////////////////////////	
	public void ShowMainMenuDialog() {
		// Each button listed in the set is made VISIBLE; the others are set to GONE, so they also
		// give up their space in the layout.
		if (this.MenuItemsVisibleSet.contains(MenuItems.ProVersion)){
			llBtnProVersion.setVisibility(View.VISIBLE);
		}else{
			llBtnProVersion.setVisibility(View.GONE);
		}
		if (this.MenuItemsVisibleSet.contains(MenuItems.Update)){
			llBtnUpdate.setVisibility(View.VISIBLE);
		}else{
			llBtnUpdate.setVisibility(View.GONE);
		}
		if (this.MenuItemsVisibleSet.contains(MenuItems.Settings)){
			llBtnSettings.setVisibility(View.VISIBLE);
		}else{
			llBtnSettings.setVisibility(View.GONE);
		}
		if (this.MenuItemsVisibleSet.contains(MenuItems.Share)){
			llBtnShare.setVisibility(View.VISIBLE);
		}else{
			llBtnShare.setVisibility(View.GONE);
		}
		if (this.MenuItemsVisibleSet.contains(MenuItems.Rate)){
			llBtnRate.setVisibility(View.VISIBLE);
		}else{
			llBtnRate.setVisibility(View.GONE);
		}
		if (this.MenuItemsVisibleSet.contains(MenuItems.About)){
			llBtnAbout.setVisibility(View.VISIBLE);
		}else{
			llBtnAbout.setVisibility(View.GONE);
		}
		if (this.MenuItemsVisibleSet.contains(MenuItems.MoreApps)){
			llBtnMoreApps.setVisibility(View.VISIBLE);
		}else{
			llBtnMoreApps.setVisibility(View.GONE);
		}
		
		// Shows the same dialog object each time; the visibility above is applied again on every
		// call.
		mDialog.show();
	}

	// ///////////////////////////////////////////	
	// Dialog of "About"
	// ///////////////////////////////////////////	
	public void OpenAboutDialog(final Context context) {
		// Fills the about panel inside the menu dialog, fades it in over svRoot, and wires its
		// back button to fade it out again. Any exception, such as a failed package lookup or a
		// missing string resource, is printed and the panel is left unopened.
		try {
			TextView tvAppTitle = (TextView) mDialog.findViewById(R.id.tvAppTitle);
			final TextView tvAppDesc = (TextView) mDialog.findViewById(R.id.tvAppDesc);
			
			final LinearLayout llAboutDialog = (LinearLayout) mDialog.findViewById(R.id.llAboutDialog);
			final ScrollView svRoot = (ScrollView) mDialog.findViewById(R.id.svRoot);
			
			ImageView btnBack = (ImageView) mDialog.findViewById(R.id.ivBack1);
			MyTools.addClickEffectToImageView(btnBack);
			
			PackageInfo pkginfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			
			// The string id is looked up by name at runtime rather than through this library's R
			// class.
			int appNameId = MyTools.getResourceIdByName(context, "string", "app_name");
			tvAppTitle.setText(context.getString(appNameId) + " (" + pkginfo.versionName + ")");

			// set text depend on product version.
			if (((GlobalVariable)gv).objAppData.isProVersion(context)){
				// A positive id is treated as found. Otherwise the pro build falls back to the
				// ordinary AboutMsg text.
				int iResId = MyTools.getResourceIdByName(context, "string", "AboutMsg_PRO");
				if (iResId > 0){
					tvAppDesc.setText(iResId);
				}else{
					tvAppDesc.setText(MyTools.getResourceIdByName(context, "string", "AboutMsg"));
				}
			}else{
				tvAppDesc.setText(MyTools.getResourceIdByName(context, "string", "AboutMsg"));
			}
			
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

	        		// setAlpha and animate() exist only from HONEYCOMB onward; older systems just
	        		// swap visibility without a fade.
	        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	        			// The panel is reset to fully opaque and svRoot is shown beneath it first,
	        			// so the menu is already in place while the panel fades to 0 over 300 ms.
	        			// The panel is hidden only when the fade ends.
	        			llAboutDialog.setAlpha(1.0f);
	        			svRoot.setVisibility(View.VISIBLE);
	        			llAboutDialog.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
	        				@Override
	        				public void onAnimationEnd(Animator animation) {
	        					llAboutDialog.setVisibility(View.INVISIBLE);
	        				}
	        			});
	        		}else{
	        			svRoot.setVisibility(View.VISIBLE);
	        			llAboutDialog.setVisibility(View.INVISIBLE);
	        		}
					
				}
			});
						
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
    			// The panel starts transparent before it is made visible, so it does not flash in
    			// at full opacity. svRoot is hidden only after the fade-in ends, so the menu stays
    			// behind the panel until the panel covers it.
    			llAboutDialog.setAlpha(0.0f);
    			llAboutDialog.setVisibility(View.VISIBLE);
    			llAboutDialog.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
    				@Override
    				public void onAnimationEnd(Animator animation) {
    					svRoot.setVisibility(View.INVISIBLE);
    				}
    			});
    		}else{
    			llAboutDialog.setVisibility(View.VISIBLE);
    			svRoot.setVisibility(View.INVISIBLE);
    		}

		} catch (Exception er) {
			er.printStackTrace();
		}
	}

	public void GotoMoreApps(Context context){
		// A new grid dialog is built on each tap. Web data is reloaded only after a language
		// change; otherwise the already-loaded app list is bound.
		MyAppsGridView maGV = new MyAppsGridView(context);
		maGV.ShowDialog(isLangChanged);
	}
	public void OpenShareDialog(Context context){
		int appNameId = MyTools.getResourceIdByName(context, "string", "app_name");
		// The shared text is the ShareSubject string, then the app name, then this package's store
		// page marked "(Android Only)", with " * " between each part.
		String strWeb = "https://play.google.com/store/apps/details?id=" + context.getPackageName()  
				+ " (Android Only)";
		String ShareSubject = context.getString(MyTools.getResourceIdByName(context, "string","ShareSubject")) + " * "+ context.getString(appNameId) ;
		MyTools.shareTo(context, "", ShareSubject + " * " + strWeb, context.getString(R.string.ShareButtonText));
	}
	// ///////////////////////////////////////////	
	// Dialog of "Pro Version"
	// ///////////////////////////////////////////	
	public void OpenBuyDialog(Context context) {
		try {
			// Replaces the stored context with the one passed in. The pro-version click handler
			// below reads mContext when it runs.
			mContext = context;
			TextView tvProVersionTitle = (TextView) mDialog.findViewById(R.id.tvProVersionTitle);
			TextView tvProVersionDesc = (TextView) mDialog.findViewById(R.id.tvProVersionDesc);
			
			LinearLayout llProVersionDialog = (LinearLayout) mDialog.findViewById(R.id.llProVersionDialog);
			ScrollView svRoot = (ScrollView) mDialog.findViewById(R.id.svRoot);
			LinearLayout llGotoProVer = (LinearLayout) mDialog.findViewById(R.id.llGotoProVer);
			ImageView btnBack = (ImageView) mDialog.findViewById(R.id.ivBack2);
			TextView tvProAppName = (TextView) mDialog.findViewById(R.id.tvProAppName);
			
			tvProVersionTitle.setText(context.getString(R.string.ProButtonTitle));
			tvProVersionDesc.setText(mContext.getString(MyTools.getResourceIdByName(mContext, "string", "ProMsg")));
			tvProAppName.setText(context.getString(MyTools.getResourceIdByName(context, "string", "ProVerName")));
			
			llGotoProVer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
					// The market scheme targets the package named by the ProVerPackageName string.
					// If no activity handles it, the catch opens the store web page built from the
					// running app's own package name instead.
					String proVerMarketUrl = "market://details?id=" + mContext.getString(MyTools.getResourceIdByName(mContext, "string", "ProVerPackageName"));						
					try {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(proVerMarketUrl)));
					} catch (ActivityNotFoundException anf) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id="
							+ mContext.getPackageName())));
					}
				}
			});
			
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
	        		// Same cross-fade as the about panel's back button: svRoot is shown under the
	        		// panel, the panel fades to 0 over 300 ms, then it is hidden.
	        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	        			llProVersionDialog.setAlpha(1.0f);
	        			svRoot.setVisibility(View.VISIBLE);
	        			llProVersionDialog.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
	        				@Override
	        				public void onAnimationEnd(Animator animation) {
	        					llProVersionDialog.setVisibility(View.INVISIBLE);
	        				}
	        			});
	        		}else{
	        			svRoot.setVisibility(View.VISIBLE);
	        			llProVersionDialog.setVisibility(View.INVISIBLE);
	        		}

				}
			});
			
			// Fades the pro panel in over 300 ms and hides svRoot only when the fade ends; older
			// systems just swap visibility.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
    			llProVersionDialog.setAlpha(0.0f);
    			llProVersionDialog.setVisibility(View.VISIBLE);
    			llProVersionDialog.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
    				@Override
    				public void onAnimationEnd(Animator animation) {
    					svRoot.setVisibility(View.INVISIBLE);
    				}
    			});
    		}else{
    			llProVersionDialog.setVisibility(View.VISIBLE);
    			svRoot.setVisibility(View.INVISIBLE);
    		}

		} catch (Exception er) {
			er.printStackTrace();
		}
	}
	
}
