/*
 * A sliding card-menu view. It lets the user pick a first and a second speech language, and pick a
 * reading aid (phonetic, pinyin or none) for any chosen language whose path contains "tw" or "cn".
 * It passes taps on the collection, more-apps and go-home buttons to a listener. Each constructor
 * runs PreProcEvent, then Init, then ProcEvent. That order matters: Init's SetLangAid attaches the
 * listeners that PreProcEvent builds, and ProcEvent needs the views that Init finds. The four
 * show-mode fields are restored from shared preferences in Init and saved on each radio change.
 * The language paths live in the application's GlobalVariable data object.
 */
package my.card.lib.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.LangLib;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.dialog.PickSpeechLangDialog;

public class CardMenu3 extends FrameLayout {
	
	/**
	 * Preference keys for the saved ShowMode ordinals. The keys ending in "1" hold the
	 * first-language modes, and the keys without a suffix hold the second-language modes.
	 */
	public static final String PREF_CARD_MENU_TW_TEXT_EXTRA = "CardMenuTWTextExtra";
	public static final String PREF_CARD_MENU_CN_TEXT_EXTRA = "CardMenuCNTextExtra";
	public static final String PREF_CARD_MENU_TW_TEXT_EXTRA1 = "CardMenuTWTextExtra1";
	public static final String PREF_CARD_MENU_CN_TEXT_EXTRA1 = "CardMenuCNTextExtra1";
	Context mContext;
	/**
	 * Cast from the application context, so constructing this view fails with ClassCastException
	 * unless the application class is a GlobalVariable.
	 */
	GlobalVariable gv; 
	public String LangCode;
	private OnCardMenuChangeListener onCardMenuChangeListener;
	public SlidingPanel mainPanel;
	public ImageButton ibtnCollection = null;
	public ImageButton ibtnMoreApp = null;
	public ImageButton ibtnGoHome = null;
	LinearLayout llFirstLang;
	LinearLayout llSecLang;
	
	
	AutofitTextView tvLang1;
	AutofitTextView tvLang2;
	public ImageView ivLang1;
	public ImageView ivLang2;
	/**
	 * Ordinals 0, 1 and 2 are what gets saved and restored, so reordering these constants changes
	 * the meaning of values already stored.
	 */
	public enum ShowMode{None , Phonetic , PinYin};
	/**
	 * These initial values are overwritten by RestoreData during Init.
	 */
	public ShowMode showMode_LangTW1 = ShowMode.Phonetic;
	public ShowMode showMode_LangCN1 = ShowMode.PinYin;
	public ShowMode showMode_LangTW2 = ShowMode.Phonetic;
	public ShowMode showMode_LangCN2 = ShowMode.PinYin;
	public boolean Visibleable = true; 
	
	public CardMenu3(Context context)
	{
		super(context);		
		mContext = context;
		gv = (GlobalVariable)mContext.getApplicationContext(); 
		// PreProcEvent must come first: otherwise SetLangAid in Init would attach null listeners
		// and radio changes would go unhandled. ProcEvent must come last, because llFirstLang and
		// the buttons are null until Init finds them.
		PreProcEvent();
		Init();
		ProcEvent();
	}

	public CardMenu3(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		gv = (GlobalVariable)mContext.getApplicationContext(); 
		PreProcEvent();
		Init();
		ProcEvent();
	}
	
	public CardMenu3(Context context, AttributeSet attrs,int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		mContext = context;
		gv = (GlobalVariable)mContext.getApplicationContext(); 
		PreProcEvent();
		Init();
		ProcEvent();
	}		
	
	public void Init()
	{  
		LangCode = LangLib.GetLanguageId(mContext).toLowerCase();
		// Modes are restored before the layout exists, so SetLangAid at the end of Init can check
		// the matching radio buttons.
		RestoreData();
		
		// The layout is inflated with no parent, so the fill-parent layout params are set here
		// before adding it. The findViewById calls below search through this frame into mainPanel.
		mainPanel = (SlidingPanel) View.inflate(mContext,R.layout.card_menu3, null);  
		mainPanel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mainPanel);
		
		ibtnCollection = (ImageButton) findViewById(R.id.ibtnCollection);
		ibtnMoreApp = (ImageButton) findViewById(R.id.ibtnMoreApp);
		ibtnGoHome = (ImageButton) findViewById(R.id.ibtnGoHome); 
		llFirstLang =(LinearLayout)findViewById(R.id.llFirstLang);  
		llSecLang =(LinearLayout)findViewById(R.id.llSecLang); 
		
		tvLang1 = (AutofitTextView) findViewById(R.id.tvLang1);
		tvLang2 = (AutofitTextView) findViewById(R.id.tvLang2);
		
		ivLang1 = (ImageView) findViewById(R.id.ivLang1);
		ivLang2 = (ImageView) findViewById(R.id.ivLang2);
		tvLang1.setText(gv.objAppData.getCardSpeechLangName1(mContext));
		// An empty second path means no second language is chosen. The row then shows the
		// pick-a-language prompt in dark gray with a grayscale flag, and the else branch restores
		// the normal look.
		if (gv.objAppData.getSecLangPath().equals(""))
		{
			tvLang2.setText(getResources().getString(R.string.PickEmptyLang));
			tvLang2.setTextColor(getResources().getColor(R.color.DKGRAY));
			MyTools.SetImageViewToGrayscale(ivLang2);		
		}
		else
		{ 
			tvLang2.setText(gv.objAppData.getCardSpeechLangName2(mContext));
			tvLang2.setTextColor(getResources().getColor(R.color.orange));
			MyTools.SetImageViewToOrg(ivLang2);	
		}				  
		
		
		//增加button click效果
		MyTools.addClickEffectToImageView(ibtnCollection);
		MyTools.addClickEffectToImageView(ibtnMoreApp); 
		MyTools.addClickEffectToImageView(ibtnGoHome);
		
		SetLangAid();
	}

	
	/**
	 * Applies the same enabled state to both language rows.
	 */
	public void setLangEnabled(Boolean isEnabled)
	{
		setLang1Enabled(isEnabled);
		setLang2Enabled(isEnabled); 
	}
	public void setLang1Enabled(Boolean isEnabled)
	{
		// Sets the enabled state on the row and its children. When disabled, the mask overlay is
		// shown on top of the flag.
		MyTools.SetEnabledToViewGroup(llFirstLang, isEnabled);
		
		if (isEnabled)
		{
			findViewById(R.id.ivLang1Mask).setVisibility(View.GONE); 
		}
		else
		{
			findViewById(R.id.ivLang1Mask).setVisibility(View.VISIBLE);
		}	
	}
	public void setLang2Enabled(Boolean isEnabled)
	{
		MyTools.SetEnabledToViewGroup(llSecLang, isEnabled);
		
		
		if (isEnabled)
		{ 
			findViewById(R.id.ivLang2Mask).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.ivLang2Mask).setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Rebuilds both aid rows from the current paths. Each row is hidden first, then shown only if
	 * its path contains "tw" or "cn". "tw" is tested first, so a path containing both is treated
	 * as tw. Example: a first path containing "tw" with showMode_LangTW1 = PinYin shows all three
	 * radios and checks rbLangAid2.
	 */
	public void SetLangAid()
	{
		String strFirst =gv.objAppData.getFirstLangPath(); 
		String strSecond =gv.objAppData.getSecLangPath(); 
		
		LinearLayout llLangAid1 = (LinearLayout)findViewById(R.id.llLangAid1);  
		LinearLayout llLangAid2 = (LinearLayout)findViewById(R.id.llLangAid2);	
		
		llLangAid1.setVisibility(View.GONE); 
		llLangAid2.setVisibility(View.GONE);	
		
		if (strFirst.contains("tw") || strFirst.contains("cn"))
		{
			llLangAid1.setVisibility(View.VISIBLE);  
			// Each aid row holds its own copy of the same radio ids, so the lookup is scoped to
			// that row.
			RadioGroup rgpLangAid1 = (RadioGroup)llLangAid1.findViewById(R.id.rgpLangAid);
			RadioButton rbLangAid1 = (RadioButton)rgpLangAid1.findViewById(R.id.rbLangAid1);
			// The phonetic choice is hidden unless the path is tw. The tw branch makes it visible
			// again.
			rbLangAid1.setVisibility(View.GONE);
			rgpLangAid1.setOnCheckedChangeListener(null); //先取消監聽, 避免遞回狀況
			if (strFirst.contains("tw"))
			{
				rbLangAid1.setVisibility(View.VISIBLE);
				switch (showMode_LangTW1) { 
				case None:
					rgpLangAid1.check(R.id.rbLangAid3);
					break; 
				case Phonetic:
					rgpLangAid1.check(R.id.rbLangAid1);
					break; 
				case PinYin:
					rgpLangAid1.check(R.id.rbLangAid2);
					break;
				default:
					rgpLangAid1.check(R.id.rbLangAid3);
					break;
				}
			}
			else if (strFirst.contains("cn"))
			{
				// For cn only PinYin has its own radio. Any other stored mode, including Phonetic,
				// shows as the rbLangAid3 choice.
				switch (showMode_LangCN1) {  
				case PinYin:
					rgpLangAid1.check(R.id.rbLangAid2); 
					break;
				default:
					rgpLangAid1.check(R.id.rbLangAid3);
					break;
				}
			}
			//設定完後重新加入監聽
			rgpLangAid1.setOnCheckedChangeListener(onLangAid1Change);  
		}		
		
		//second
		if (strSecond.contains("tw") || strSecond.contains("cn"))
		{
			// Same steps as the first row, driven by the second path and the *2 mode fields.
			llLangAid2.setVisibility(View.VISIBLE); 
			RadioGroup rgpLangAid2 = (RadioGroup)llLangAid2.findViewById(R.id.rgpLangAid);
			RadioButton rbLangAid1 = (RadioButton)rgpLangAid2.findViewById(R.id.rbLangAid1);
			rbLangAid1.setVisibility(View.GONE);
			rgpLangAid2.setOnCheckedChangeListener(null); //先取消監聽, 避免遞回狀況
			if (strSecond.contains("tw"))
			{
				rbLangAid1.setVisibility(View.VISIBLE);
				switch (showMode_LangTW2) { 
				case None:
					rgpLangAid2.check(R.id.rbLangAid3);
					break; 
				case Phonetic:
					rgpLangAid2.check(R.id.rbLangAid1);
					break; 
				case PinYin:
					rgpLangAid2.check(R.id.rbLangAid2);
					break;
				default:
					rgpLangAid2.check(R.id.rbLangAid3);
					break;
				}
			}
			else if (strSecond.contains("cn"))
			{
				switch (showMode_LangCN2) {  
				case PinYin:
					rgpLangAid2.check(R.id.rbLangAid2); 
					break;
				default:
					rgpLangAid2.check(R.id.rbLangAid3);
					break;
				}
			}
			//設定完後重新加入監聽
			rgpLangAid2.setOnCheckedChangeListener(onLangAid2Change);  
		}	
	}
	 
	public void setOnCardMenuChangeListener(OnCardMenuChangeListener onCardMenuChangeListener){
		this.onCardMenuChangeListener = onCardMenuChangeListener;
	}
	
	public OnCardMenuChangeListener getOnCardMenuChangeListener()
	{
		return this.onCardMenuChangeListener;
	}
	
	/**
	 * Host callbacks. onCardConfigChange fires after every language or reading-aid change, and the
	 * other three mirror the buttons.
	 */
	public interface OnCardMenuChangeListener{
		public void onCardConfigChange();
		public void onOpenCollection();
		public void onOpenMoreApp();
		public void onGoHome();
	} 
	
	/**
	 * Builds the two radio-group listeners. Each one plays a press sound, updates only the tw or
	 * cn mode field of its own slot (depending on the current path), saves all four modes, and
	 * then notifies the host.
	 */
	public void PreProcEvent()
	{
		onLangAid1Change = new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				String strLang= gv.objAppData.getFirstLangPath();
				// The three checkedId tests are mutually exclusive, so exactly one branch applies.
				// rbLangAid1 only matters for tw paths, because SetLangAid hides it otherwise.
				if (checkedId == R.id.rbLangAid1) // 注音/羅馬
				{
					if (strLang.contains("tw"))
					{
						showMode_LangTW1 = ShowMode.Phonetic;
					}
				}
				else if (checkedId == R.id.rbLangAid2) 
				{
					
					if (strLang.contains("tw"))
					{
						showMode_LangTW1 = ShowMode.PinYin;
					}
					else if (strLang.contains("cn"))
					{
						showMode_LangCN1 = ShowMode.PinYin;
					}
				}
				if (checkedId == R.id.rbLangAid3) 
				{
					
					// Example: with a cn first path and rbLangAid3 checked, showMode_LangCN1
					// becomes None and showMode_LangTW1 keeps its value.
					if (strLang.contains("tw"))
					{
						showMode_LangTW1 = ShowMode.None;
					}
					else if (strLang.contains("cn"))
					{
						showMode_LangCN1 = ShowMode.None;
					}
				}  
				
				// SaveData runs on every change, so the host callback below always sees the new
				// modes already stored.
				SaveData();
				
				if(onCardMenuChangeListener != null){
					onCardMenuChangeListener.onCardConfigChange();
				}
			}
		};
		
		onLangAid2Change = new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				// Reads the second path at click time, so the mode written always matches the
				// currently selected language.
				String strLang= gv.objAppData.getSecLangPath();
				if (checkedId == R.id.rbLangAid1) // 注音/羅馬
				{
					if (strLang.contains("tw"))
					{ 
						showMode_LangTW2 = ShowMode.Phonetic;
					}					
				}
				else if (checkedId == R.id.rbLangAid2) 
				{
					if (strLang.contains("tw"))
					{
						showMode_LangTW2 = ShowMode.PinYin;
					}
					else if (strLang.contains("cn"))
					{
						showMode_LangCN2 = ShowMode.PinYin;
					}
				}
				if (checkedId == R.id.rbLangAid3) 
				{
					if (strLang.contains("tw"))
					{
						showMode_LangTW2 = ShowMode.None;
					}
					else if (strLang.contains("cn"))
					{
						showMode_LangCN2 = ShowMode.None;
					}
				} 
				SaveData();
				
				if(onCardMenuChangeListener != null){
					onCardMenuChangeListener.onCardConfigChange();
				}
			}
		};
	}
	/**
	 * Assigned in PreProcEvent and attached or detached by SetLangAid.
	 */
	RadioGroup.OnCheckedChangeListener onLangAid1Change;
	RadioGroup.OnCheckedChangeListener onLangAid2Change;
	
	public void ProcEvent()
	{
		//選語言
		llFirstLang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				// The second constructor argument tells the dialog which slot is being picked,
				// here the first.
				PickSpeechLangDialog d = new PickSpeechLangDialog(getContext(),1);
				d.setOnSpeechLangDialogListener(new PickSpeechLangDialog.OnSpeechLangDialogListener() {
					
					@Override
					public void onLangSelected(int index) {
						gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
						// The dialog index is passed straight to the first-language setter, with
						// no empty choice as there is for the second slot.
						gv.objAppData.setFirstLangPath(index);
						
						tvLang1.setText(gv.objAppData.getCardSpeechLangName1(mContext));
						// Re-fits the text after the name changes length.
						tvLang1.setSizeToFit();
						
							
						if(onCardMenuChangeListener != null){
							onCardMenuChangeListener.onCardConfigChange();
						}
					} 
					
					@Override
					public void onClosed() {
						// Runs when the dialog closes, so the aid row matches the new path's tw or
						// cn state even if nothing was selected.
						SetLangAid();
					}
				});
				d.ShowDialog();  
			}
		});
		llSecLang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				PickSpeechLangDialog d = new PickSpeechLangDialog(getContext(),2);
				d.setOnSpeechLangDialogListener(new PickSpeechLangDialog.OnSpeechLangDialogListener() {
					
					@Override
					public void onLangSelected(int index) {
						gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
						
						// Index 0 is the "no second language" entry, and real languages are
						// shifted by one. For example, index 3 stores path index 2.
						if (index == 0) 	{
							gv.objAppData.setSecLangPath("");
							 
							tvLang2.setText(getResources().getString(R.string.PickEmptyLang));
							tvLang2.setTextColor(getResources().getColor(R.color.DKGRAY));
							MyTools.SetImageViewToGrayscale(ivLang2);	
						}
						else 	{
							gv.objAppData.setSecLangPath(index-1);
							tvLang2.setText(gv.objAppData.getCardSpeechLangName2(mContext));
							tvLang2.setTextColor(getResources().getColor(R.color.orange));
							MyTools.SetImageViewToOrg(ivLang2);	
						}
						
						tvLang2.setSizeToFit();
						
						if(onCardMenuChangeListener != null){
							onCardMenuChangeListener.onCardConfigChange();
						}
					} 
					
					@Override
					public void onClosed() {
						SetLangAid();
					}
				});
				d.ShowDialog(); 
			} 
		});
		
		// The three buttons do nothing themselves. With no listener set, a tap has no effect.
		ibtnCollection.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				if(onCardMenuChangeListener != null){
					onCardMenuChangeListener.onOpenCollection();
				}
			}
		});  
		ibtnMoreApp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				if(onCardMenuChangeListener != null){
					onCardMenuChangeListener.onOpenMoreApp();
				}
			} 
		});  
		ibtnGoHome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				if(onCardMenuChangeListener != null){
					onCardMenuChangeListener.onGoHome();
				}
			} 
		});
	}
	
	
	/**
	 * Preferences go to a private file named by the R.string.cid string, shared with RestoreData.
	 * Each of the four values is written with its own synchronous commit.
	 */
	public void SaveData()
	{ 
		final String cid = mContext.getString(R.string.cid);
		SharedPreferences sp = mContext.getSharedPreferences(cid, Context.MODE_PRIVATE);
		sp.edit().putInt(PREF_CARD_MENU_TW_TEXT_EXTRA1, showMode_LangTW1.ordinal()).commit();
		sp.edit().putInt(PREF_CARD_MENU_CN_TEXT_EXTRA1, showMode_LangCN1.ordinal()).commit();
		sp.edit().putInt(PREF_CARD_MENU_TW_TEXT_EXTRA, showMode_LangTW2.ordinal()).commit();
		sp.edit().putInt(PREF_CARD_MENU_CN_TEXT_EXTRA, showMode_LangCN2.ordinal()).commit();
		
	}
	
	public void RestoreData()
	{
		final String cid = mContext.getString(R.string.cid);
		
		SharedPreferences sp = mContext.getSharedPreferences(cid, Context.MODE_PRIVATE);
		// -1 marks a tw mode that has never been saved, which defaults to Phonetic.
		int tw1 = sp.getInt(PREF_CARD_MENU_TW_TEXT_EXTRA1, -1);
		int tw2 = sp.getInt(PREF_CARD_MENU_TW_TEXT_EXTRA, -1); 
		
		//第一次存取
		if (tw1==-1) 
		{
			showMode_LangTW1 = ShowMode.Phonetic;
		}
		else
		{
			// A stored value must be 0 to 2, since it indexes ShowMode.values() directly.
			showMode_LangTW1 = ShowMode.values()[tw1];
		}
		
		if (tw2==-1) 
		{
			showMode_LangTW2 = ShowMode.Phonetic;
		}
		else
		{ 
			showMode_LangTW2 = ShowMode.values()[tw2];
		}
		
		// The cn modes need no sentinel: when no value is stored, getInt returns the PinYin
		// ordinal, which becomes the default.
		showMode_LangCN1 = ShowMode.values()[sp.getInt(PREF_CARD_MENU_CN_TEXT_EXTRA1, ShowMode.PinYin.ordinal())];
		showMode_LangCN2 = ShowMode.values()[sp.getInt(PREF_CARD_MENU_CN_TEXT_EXTRA, ShowMode.PinYin.ordinal())];
		
	} 
	
}
