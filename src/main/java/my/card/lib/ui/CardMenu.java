/*
 * A FrameLayout that inflates a sliding menu panel, hooks up three image buttons and a radio group
 * choosing how extra word text is shown (phonetic, pinyin or none), and forwards user actions to
 * one OnCardMenuChangeListener. The chosen modes for "tw" and "cn" language ids live in
 * showMode_TW and showMode_CN. They are read from SharedPreferences while Init runs and written
 * back on every radio change. Init must run before SetLangMode, setPinYinVisibility or ProcEvent,
 * since those use the views it finds. Only the two-argument constructor calls ProcEvent to attach
 * the listeners.
 */
package my.card.lib.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.LangLib;
import my.card.lib.common.MyTools;

public class CardMenu extends FrameLayout
{
	public static boolean	isPinYinGroupEnabled	= true;

	public ImageButton		ibtnCollection			= null;
	public ImageButton		ibtnMoreApp				= null;
	public ImageButton		ibtnGoHome				= null;

	public RadioGroup		rgpShowPinYin;
	public RadioButton		rdPinYin;
	public RadioButton		rdPhonetic;
	public RadioButton		rdOff;
	public ImageView		ivRgpPinYinMask;

	// Extra words text
	public static final String PREF_CARD_MENU_TW_TEXT_EXTRA = "CardMenuTWTextExtra";
	public static final String PREF_CARD_MENU_CN_TEXT_EXTRA = "CardMenuCNTextExtra";

	Context					mContext;
	public String			LangCode;

	GlobalVariable gv;

	/**
	 * Ordinals of these constants are what SaveData stores, so reordering them changes the meaning
	 * of values already saved.
	 */
	public static enum ShowMode
	{
		None, Phonetic, PinYin;
	}

	public ShowMode showMode_TW = ShowMode.Phonetic;
	public ShowMode showMode_CN = ShowMode.PinYin;
	
	public boolean			Visibleable				= true;

	public CardMenu(Context context)
	{
		super(context);
		mContext = context;
		gv = (GlobalVariable)mContext.getApplicationContext();
		Init();
	}

	public CardMenu(Context context, AttributeSet attr)
	{
		super(context, attr);
		mContext = context;
		gv = (GlobalVariable)mContext.getApplicationContext();
		Init();
		ProcEvent();

	}

	public CardMenu(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
		mContext = context;
		gv = (GlobalVariable)mContext.getApplicationContext();
		Init();
	}

	public SlidingPanel	mainPanel;

	public void Init()
	{
		// Lowercased so the later contains("tw") and contains("cn") checks match however the
		// returned id is cased.
		LangCode = LangLib.GetLanguageId(mContext).toLowerCase();

		// Runs before inflation and SetLangMode, so the radio group is checked from the restored
		// modes rather than the field defaults.
		RestoreData();

		// InflateLayout
		mainPanel = (SlidingPanel)View.inflate(mContext, R.layout.card_menu2, null);
		
		mainPanel.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		this.addView(mainPanel);
		

		// These lookups go through this view and the radio lookups through mainPanel; both find
		// the panel's children only because mainPanel was added above.
		ibtnCollection = (ImageButton)findViewById(R.id.ibtnCollection);
		ibtnMoreApp = (ImageButton)findViewById(R.id.ibtnMoreApp);
		ibtnGoHome = (ImageButton)findViewById(R.id.ibtnGoHome);

		rgpShowPinYin = (RadioGroup)mainPanel.findViewById(R.id.rgpShowPinYin);
		rdPinYin = (RadioButton)mainPanel.findViewById(R.id.rdPinYin);
		rdPhonetic = (RadioButton)mainPanel.findViewById(R.id.rdPhonetic);
		rdOff = (RadioButton)mainPanel.findViewById(R.id.rdOff);
		ivRgpPinYinMask = (ImageView)mainPanel.findViewById(R.id.ivRgpPinYinMask);

		MyTools.addClickEffectToImageView(ibtnCollection);
		MyTools.addClickEffectToImageView(ibtnMoreApp);
		MyTools.addClickEffectToImageView(ibtnGoHome);
		// The radio group is checked here before ProcEvent attaches its change listener, so
		// restoring the state neither saves nor notifies.
		SetLangMode();

		setPinYinVisibility();
	};

	/**
	 * "tw" is tested before "cn", so an id containing both uses showMode_TW; any other language
	 * always shows Off, e.g. "en" checks rdOff.
	 */
	public void SetLangMode()
	{
		if (LangCode.contains("tw"))
		{
			switch (showMode_TW)
			{
				case Phonetic:
					rgpShowPinYin.check(R.id.rdPhonetic);
					break;
				case PinYin:
					rgpShowPinYin.check(R.id.rdPinYin);
					break;
				default:
					rgpShowPinYin.check(R.id.rdOff);
			}
		}
		else if (LangCode.contains("cn"))
		{
			switch (showMode_CN)
			{
				case Phonetic:
					rgpShowPinYin.check(R.id.rdPhonetic);
					break;
				case PinYin:
					rgpShowPinYin.check(R.id.rdPinYin);
					break;
				default:
					rgpShowPinYin.check(R.id.rdOff);
			}
		}
		else
		{
			rgpShowPinYin.check(R.id.rdOff);
		}

	}

	/**
	 * Phonetic is offered only for TW ids; INVISIBLE hides it but keeps its space in the layout.
	 */
	void setPinYinVisibility()
	{
		if (LangCode.toUpperCase().contains("TW"))
		{
			rdPhonetic.setVisibility(View.VISIBLE);
			rdPinYin.setVisibility(View.VISIBLE);
			rdOff.setVisibility(View.VISIBLE);
		}
		else
		{
			rdPinYin.setVisibility(View.VISIBLE);
			rdOff.setVisibility(View.VISIBLE);
			rdPhonetic.setVisibility(View.INVISIBLE);
		}
	}

	public void SetPinYinGroupEnabled(boolean enabled)
	{
		// Each child is cast to RadioButton, so the group must hold only radio buttons.
		for (int i = 0; i < rgpShowPinYin.getChildCount(); i++)
		{
			((RadioButton)rgpShowPinYin.getChildAt(i)).setEnabled(enabled);
		}
		// Resource 0 clears the mask image; disabling overlays disabled_bg on the group.
		if (enabled)
			ivRgpPinYinMask.setImageResource(0);
		else
			ivRgpPinYinMask.setImageResource(R.drawable.disabled_bg);
	}

	private OnCardMenuChangeListener	onCardMenuChangeListener;

	public void setOnCardMenuChangeListener(OnCardMenuChangeListener listener)
	{
		onCardMenuChangeListener = listener;
	}

	public OnCardMenuChangeListener getOnCardMenuChangeListener()
	{
		return onCardMenuChangeListener;
	}

	public static interface OnCardMenuChangeListener
	{
		public void onExtraWordConfigChange();

		public void onOpenCollection();

		public void onOpenMoreApp();

		public void onGoHome();
	}

	public void ProcEvent()
	{

		// Only the mode of the matching language changes; for other languages SaveData and the
		// callback still run with unchanged modes.
		rgpShowPinYin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{

				if (checkedId == R.id.rdPhonetic)
				{
					if (LangCode.contains("tw"))
						showMode_TW = ShowMode.Phonetic;
					else if (LangCode.contains("cn"))
						showMode_CN = ShowMode.Phonetic;
				}
				else if (checkedId == R.id.rdPinYin)
				{
					if (LangCode.contains("tw"))
						showMode_TW = ShowMode.PinYin;
					else if (LangCode.contains("cn"))
						showMode_CN = ShowMode.PinYin;
				}

				if (checkedId == R.id.rdOff)
				{
					if (LangCode.contains("tw"))
						showMode_TW = ShowMode.None;
					else if (LangCode.contains("cn"))
						showMode_CN = ShowMode.None;
				}

				// Saved before notifying, so a listener that reads the preferences sees the new
				// mode.
				SaveData();

				if (onCardMenuChangeListener != null)
					onCardMenuChangeListener.onExtraWordConfigChange();
			}
		});

		ibtnCollection.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (onCardMenuChangeListener != null)
					onCardMenuChangeListener.onOpenCollection();

			}
		});

		ibtnMoreApp.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (onCardMenuChangeListener != null)
					onCardMenuChangeListener.onOpenMoreApp();
			}
		});

		
		ibtnGoHome.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (onCardMenuChangeListener != null)
					onCardMenuChangeListener.onGoHome();
			}
		});
	}

	public void SaveData()
	{
		// The preferences file is named by the cid string resource, the same name RestoreData
		// reads; each mode is written in its own commit.
		String cid = mContext.getString(R.string.cid);
		final SharedPreferences pref = mContext.getSharedPreferences(cid, Context.MODE_PRIVATE);
		pref.edit().putInt(PREF_CARD_MENU_TW_TEXT_EXTRA, showMode_TW.ordinal()).commit();
		pref.edit().putInt(PREF_CARD_MENU_CN_TEXT_EXTRA, showMode_CN.ordinal()).commit();
	}

	public void RestoreData()
	{
		String cid = mContext.getString(R.string.cid);
		SharedPreferences pref = mContext.getSharedPreferences(cid, Context.MODE_PRIVATE);

		int viewMode;

		// -1 means nothing stored yet
		viewMode = pref.getInt(PREF_CARD_MENU_TW_TEXT_EXTRA, -1);

		// -1 marks a missing key and falls back to Phonetic; otherwise the stored ordinal indexes
		// values(), e.g. 2 gives PinYin, so stored values must be 0 to 2.
		if (viewMode == -1)
			showMode_TW = ShowMode.Phonetic;
		else
			showMode_TW = ShowMode.values()[viewMode];

		// Here the default is PinYin's ordinal itself, giving the same fallback without a sentinel
		// check.
		viewMode = pref.getInt(PREF_CARD_MENU_CN_TEXT_EXTRA, ShowMode.PinYin.ordinal());
		showMode_CN = ShowMode.values()[viewMode];
	}
}
