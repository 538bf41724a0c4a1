/*
 * Shows five mode buttons and keeps PuzzleMode in step with them. Each button carries its mode
 * value as a tag. A click copies that tag into PuzzleMode, redraws and then notifies the
 * OnModeChangeListener, while SetPuzzleMode sets the mode from code after checking
 * PuzzleModesEnabled. RefreshUI is the one redraw path, and each setter and click ends by calling
 * it.
 */
package my.card.lib.puzzle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import my.card.lib.R;
import my.card.lib.common.MyTools;

public class Puzzle_Mode_v2_2 extends LinearLayout {
	private Context mContext;
	public final String AndroidNS="http://schemas.android.com/apk/res/android";
	private LinearLayout llRoot;

	public ImageView ivMode_1, ivMode_2, ivMode_3, ivMode_4, ivMode_5;
	/**
	 * Mode values in button order; they are stored as the buttons' tags and are what PuzzleMode
	 * and the listener receive.
	 */
	public final static int Mode_1=2, Mode_2=4, Mode_3=9, Mode_4=12, Mode_5=20;
	/**
	 * An index here is the button number minus one and also the index into PuzzleModesEnabled;
	 * getModeIdx depends on that order.
	 */
	public final static int[] aryModeValue = new int[] {Mode_1, Mode_2, Mode_3, Mode_4, Mode_5};
	public int DefaltPuzzleMode=Mode_3;

	/**
	 * Declared after DefaltPuzzleMode so it starts as Mode_3 (9); each constructor then sets or
	 * reads it again.
	 */
	public int PuzzleMode=DefaltPuzzleMode;
	/**
	 * Read only by RefreshUI, which turns the buttons 90 degrees when true and leaves their
	 * rotation untouched when false.
	 */
	public boolean isLandscape =false;
	/**
	 * One flag per button in aryModeValue order: RefreshUI shows a button only for 1, while
	 * SetPuzzleMode falls back to the default only on 0.
	 */
	int [] PuzzleModesEnabled =new int[] {1,1,1,1,1};


	public Puzzle_Mode_v2_2(Context context ,int puzzleMode) {
		super(context);
		this.mContext = context;
		this.PuzzleMode=puzzleMode;
		Init();
		ProcEvent();

	}
	public Puzzle_Mode_v2_2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		PuzzleMode = attrs.getAttributeIntValue(AndroidNS, "PuzzleMode", PuzzleMode);
		Init();
		ProcEvent();
	}
	public Puzzle_Mode_v2_2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		PuzzleMode = attrs.getAttributeIntValue(AndroidNS, "PuzzleMode", PuzzleMode);
		Init();
		ProcEvent();
	}
	
	private void Init() {

		llRoot = (LinearLayout) View.inflate(mContext, R.layout.puzzle_mode_v2_3, null);
		llRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		this.addView(llRoot);

		ivMode_1 = (ImageView) llRoot.findViewById(R.id.ivMode_1);
		ivMode_2 = (ImageView) llRoot.findViewById(R.id.ivMode_2);
		ivMode_3 = (ImageView) llRoot.findViewById(R.id.ivMode_3);
		ivMode_4 = (ImageView) llRoot.findViewById(R.id.ivMode_4);
		ivMode_5 = (ImageView) llRoot.findViewById(R.id.ivMode_5);


		// The click handler casts these tags back to int as the new PuzzleMode, so they must stay
		// Integer values.
		ivMode_1.setTag(Mode_1);
		ivMode_2.setTag(Mode_2);
		ivMode_3.setTag(Mode_3);
		ivMode_4.setTag(Mode_4);
		ivMode_5.setTag(Mode_5);
		RefreshUI();
	}
	private void ProcEvent() {

		OnClickListener onClick=new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click skips SetPuzzleMode's enabled check; disabled buttons are GONE, so they
				// cannot be tapped.
				PuzzleMode=(int) v.getTag();
				RefreshUI();
				if (onModeChangeListener!=null)
					onModeChangeListener.onModeChange(PuzzleMode);
			}
		};
		ivMode_1.setOnClickListener(onClick);
		ivMode_2.setOnClickListener(onClick);
		ivMode_3.setOnClickListener(onClick);
		ivMode_4.setOnClickListener(onClick);
		ivMode_5.setOnClickListener(onClick);
	}


	private OnModeChangeListener onModeChangeListener;
	public interface OnModeChangeListener{
		void onModeChange(int mode);
	}
	public void setOnModeChangeListener(OnModeChangeListener onModeChangeListener) {
		this.onModeChangeListener = onModeChangeListener;
	}

	int getModeIdx(int puzzleMode) {
		for (int idx=0; idx<aryModeValue.length; idx++)
			if (puzzleMode==aryModeValue[idx])
				return idx;
		return -1;
	}

	/**
	 * A disabled mode falls back to DefaltPuzzleMode; a mode past the end of the flags is kept,
	 * as RefreshUI leaves its button shown; an unknown value (-1 index) is stored as given and
	 * then shows no selected image.
	 */
	public void SetPuzzleMode(int puzzleMode) {
		int idx=getModeIdx(puzzleMode);
		// Example with flags {1,1,1,0,1}: SetPuzzleMode(12) finds index 3, sees 0, and stores 9
		// instead.
		if (idx>=0 && idx<PuzzleModesEnabled.length && PuzzleModesEnabled[idx]==0)
			PuzzleMode =DefaltPuzzleMode;
		else
			PuzzleMode =puzzleMode;
		RefreshUI();
	}

	public void SetPuzzleModesEnabled(int[] puzzleModesEnabled) {
		// The array reference is kept as given; RefreshUI loops over its length, so buttons past
		// its end keep their last visibility.
		this.PuzzleModesEnabled = puzzleModesEnabled;
		RefreshUI();
	}
	public void RefreshUI() {
		if (isLandscape == true) {
			ivMode_1.setRotation(90);
			ivMode_2.setRotation(90);
			ivMode_3.setRotation(90);
			ivMode_4.setRotation(90);
			ivMode_5.setRotation(90);
		}
		
		// Stops the fill-after selection animation on the previously chosen button so only the
		// current one stays animated.
		ivMode_1.clearAnimation();
		ivMode_2.clearAnimation();
		ivMode_3.clearAnimation();
		ivMode_4.clearAnimation();
		ivMode_5.clearAnimation();

        View view =ivMode_1;
		switch (PuzzleMode) {
			case Mode_1: ivMode_1.setImageResource(R.drawable.btn_level_1); break;
			case Mode_2: ivMode_2.setImageResource(R.drawable.btn_level_2); view=ivMode_2; break;
			case Mode_3: ivMode_3.setImageResource(R.drawable.btn_level_3); view=ivMode_3; break;
			case Mode_4: ivMode_4.setImageResource(R.drawable.btn_level_4); view=ivMode_4;    break;
			case Mode_5: ivMode_5.setImageResource(R.drawable.btn_level_5); view=ivMode_5;   break;
		}

		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.puzzle_mode_selected);
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		view.startAnimation(anim);

		// show only the mode buttons that are enabled (ivMode_1 .. ivMode_n)
		for (int idx=0; idx< PuzzleModesEnabled.length; idx++) {
			int resId = MyTools.getResourceIdByName(mContext, "id", "ivMode_" + (idx + 1));
			view = llRoot.findViewById(resId);
			if (PuzzleModesEnabled[idx] == 1)
				view.setVisibility(VISIBLE);
			else
				view.setVisibility(GONE);
		}
	}
	/**
	 * Applies only to the five buttons; super is not called, so this layout's own clickable flag
	 * is left as it was.
	 */
	@Override
	public void setClickable(boolean clickable) {
		ivMode_1.setClickable(clickable);
		ivMode_2.setClickable(clickable);
		ivMode_3.setClickable(clickable);
		ivMode_4.setClickable(clickable);
		ivMode_5.setClickable(clickable);
	}



}
