/*
 * A four-choice quiz view. It inflates a layout with one question card and four answer cards,
 * fills them from a QA_Data in Start, and can animate the cards in before enabling input. One
 * click listener is shared by all answer cards. It compares the tapped card's tag with
 * CorrectAnsIdx, updates the counters, plays a right or wrong mark animation and reports to the
 * OnPuzzleListener. The isEnabled flag gates taps: PuzzleReady sets it, a tap clears it, and only
 * a wrong answer sets it again once its animation ends. Start must run before RefreshUI, because
 * RefreshUI reads qa_data.
 */
package my.card.lib.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;

/**
 * Hosts the inflated ConstraintLayout as its single child and turns off child clipping, so
 * children may draw outside their own bounds.
 */
public class Puzzle_Quiz_B extends LinearLayout {
    ConstraintLayout clMain;
    public ImageView ivQuestion, ivQuestionBg, ivQAMark, ivQuestionHint;
    public FrameLayout frQAMark;
    public TextView tvQuestion;
    public CardView crdQuestion;
    /**
     * Sizes the three answer arrays here and both arrays in QA_Data. PlayStartAnim addresses cards
     * 0 to 3 directly, so a different count also needs changes there.
     */
    public final int AnsCount = 4;
    /**
     * A card's index here equals the tag set in Init, which the click listener compares with
     * CorrectAnsIdx.
     */
    public CardView[] crdAnswers;
    public ImageView[] ivAns;
    public View vCenterSpace, vTopSpace, vBottomSpace;
    public TextView[] tvAns;

    /**
     * Chooses which branch RefreshUI takes: text with a hint toggle, or an image.
     */
    private QuestionMode mQuestionMode = QuestionMode.STRING;
    public LinearLayout llAutoSpeech;

    private OnPuzzleListener onPuzzleListener;

    GlobalVariable gv;
    QA_Data qa_data;

    boolean mIsPlayStartAnim = true;
    /**
     * Delay in milliseconds before PuzzleReady when the start animation plays; without it the
     * delay is 0.
     */
    int StartAnimDuration = 600;
    /**
     * Gate read by the answer click listener; false until PuzzleReady runs.
     */
    boolean isEnabled = false;
    public Context mContext;
    /**
     * Set by DoWrongAnswer; nothing in this class clears it.
     */
    boolean isFail = false;
    /**
     * Start does not reset these, so they add up across rounds.
     */
    public int SuccessCount = 0, FailCount = 0;
    /**
     * isSpeechEnabled gates every onSpeech call, AutoSpeech is toggled by llAutoSpeech, and
     * isShowQuestionString is toggled by the hint icon.
     */
    public boolean isSpeechEnabled = true, AutoSpeech = true, isShowQuestionString = true;
    /**
     * Built in PreProcEvent, which Init calls before the loop that attaches it to the cards.
     */
    View.OnClickListener AnsCardOnClick;

    public Puzzle_Quiz_B(Context context) {
        super(context);
        mContext = context;
        Init();
    }

    public Puzzle_Quiz_B(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        Init();
    }

    public Puzzle_Quiz_B(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        Init();
    }

    public void Init() {
        // The application object must be a GlobalVariable; its sound manager plays the button
        // press sound.
        gv = (GlobalVariable) mContext.getApplicationContext();

        crdAnswers = new CardView[AnsCount];
        ivAns = new ImageView[AnsCount];
        tvAns = new TextView[AnsCount];

        // Must run before the answer loop below, or each card would get a null click listener.
        PreProcEvent();
        setClipChildren(false);

        // Inflated with no parent, so layout params are set by hand before addView.
        clMain = (ConstraintLayout) View.inflate(mContext, R.layout.lib_quiz_type_b3, null);
        clMain.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(clMain);


        crdQuestion = clMain.findViewById(R.id.crdQuestion);
        tvQuestion = clMain.findViewById(R.id.tvQuestion);
        ivQuestion = clMain.findViewById(R.id.ivQuestion);
        vTopSpace = clMain.findViewById(R.id.vTopSpace);
        vCenterSpace = clMain.findViewById(R.id.vCenterSpace);
        vBottomSpace = clMain.findViewById(R.id.vBottomSpace);
        llAutoSpeech = clMain.findViewById(R.id.llAutoSpeech);
        ivQuestionHint = clMain.findViewById(R.id.ivQuestionHint);
        // Searches this view's own tree, which holds clMain only after the addView above.
        ivQuestionBg = findViewById(R.id.ivQuestionBg);

        frQAMark = clMain.findViewById(R.id.frQAMark);
        ivQAMark = clMain.findViewById(R.id.ivQAMark);
        // The mark stays hidden until an answer animation plays it.
        frQAMark.setVisibility(INVISIBLE);

        //loop answers boxes
        for (int ansIdx = 0; ansIdx < crdAnswers.length; ansIdx++) {
            //find answers card
            int crdAnsId = MyTools.getResourceIdByName(mContext, "id", "crdAns" + (ansIdx + 1));
            // Ids are resolved by name with a 1-based suffix, so index 0 maps to "crdAns1".
            crdAnswers[ansIdx] = (CardView) clMain.findViewById(crdAnsId);
            crdAnswers[ansIdx].setOnClickListener(AnsCardOnClick);
            // The tag is read back as SelectAnsIdx when the card is tapped.
            crdAnswers[ansIdx].setTag(ansIdx);
            // Cards stay hidden until Start shows them.
            crdAnswers[ansIdx].setVisibility(INVISIBLE);
            //find answer boxs
            int ivAnsId = MyTools.getResourceIdByName(mContext, "id", "ivAns" + (ansIdx + 1));
            // The image and title views are looked up inside their own card.
            ivAns[ansIdx] = crdAnswers[ansIdx].findViewById(ivAnsId);
            int tvAnsId = MyTools.getResourceIdByName(mContext, "id", "tvAns" + (ansIdx + 1));
            tvAns[ansIdx] = crdAnswers[ansIdx].findViewById(tvAnsId);
        }

        // Runs after the question views are found, because it attaches listeners to them.
        ProcEvent();
    }

    public void setOnPuzzleListener(OnPuzzleListener listener) {
        onPuzzleListener = listener;
    }

    public void PreProcEvent() {
        AnsCardOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                // CheckActionRight always returns true in this class, so only isEnabled blocks a
                // tap.
                if (getEnabled() && CheckActionRight() == true) {
                    // Disabling first makes further taps during the mark animation do nothing.
                    setEnabled(false);
                    int SelectAnsIdx = (int) v.getTag();
                    // For example, a tap on the card tagged 2 with CorrectAnsIdx 2 counts as
                    // right; any other tag counts as wrong.
                    if (qa_data.CorrectAnsIdx == SelectAnsIdx) {
                        DoRightAnswer(v);
                    } else {
                        DoWrongAnswer(v, SelectAnsIdx);
                    }
                }
            }
        };
    }

    public void ProcEvent() {
        crdQuestion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener a question tap does nothing; speech is requested before
                // QuestionClick.
                if (onPuzzleListener != null) {
                    if (isSpeechEnabled) {
                        onPuzzleListener.onSpeech();
                    }
                    onPuzzleListener.QuestionClick();
                }
            }
        });

        llAutoSpeech.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                // RefreshUI shows the new state through the button's alpha.
                AutoSpeech = !AutoSpeech;
                RefreshUI();
            }
        });

        ivQuestionHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                // RefreshUI shows or hides the question text and moves the hint alpha to match.
                isShowQuestionString = !isShowQuestionString;
                RefreshUI();
            }
        });
    }

    /**
     * Fills every answer card from qadata, hides the mark and schedules PuzzleReady. It returns
     * false only when mContext is null, and then skips showing the cards and scheduling.
     */
    public boolean Start(boolean IsPlayStartAnim, QA_Data qadata) {
        qa_data = qadata;
        frQAMark.setVisibility(INVISIBLE);
        // RefreshUI reads qa_data, so the field is set first.
        RefreshUI();

        for (int boxIdx = 0; boxIdx < crdAnswers.length; boxIdx++) {
            // Removes the filled-after start animation left from an earlier round.
            crdAnswers[boxIdx].clearAnimation();

            int clAnsId = MyTools.getResourceIdByName(mContext, "id", "clAns" + (boxIdx + 1));
            View clAns = crdAnswers[boxIdx].findViewById(clAnsId);
            // Clears the red dot background that DoRightAnswer puts on the correct card.
            clAns.setBackgroundResource(0);

            // bmpAnswers and AnsTitles need at least AnsCount entries.
            ivAns[boxIdx].setImageBitmap(qa_data.bmpAnswers[boxIdx]);
            tvAns[boxIdx].setText(qa_data.AnsTitles[boxIdx]);
        }

        mIsPlayStartAnim = IsPlayStartAnim;

        if (mContext == null) {
            return false;
        }

        if (mIsPlayStartAnim) {
            PlayStartAnim();
        } else {
            for (int boxIdx = 0; boxIdx < crdAnswers.length; boxIdx++) crdAnswers[boxIdx].setVisibility(VISIBLE);
        }

        // The handler uses the calling thread's looper. Even with a delay of 0, PuzzleReady runs
        // after Start returns.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                PuzzleReady();
            }
        }, mIsPlayStartAnim ? StartAnimDuration : 0);
        return true;
    }

    /**
     * Has an effect only in STRING mode; after a right answer it shows the question text even when
     * the hint had hidden it.
     */
    public void ShowQuestion(){
        if (mQuestionMode == QuestionMode.STRING) {
            tvQuestion.setText(qa_data.strQuestion);
            tvQuestion.setVisibility(VISIBLE);
        }
    }

    /**
     * Enables the cards, calls onReady, then asks for speech when both speech flags are on.
     */
    public void PuzzleReady() {
        setEnabled(true);

        if (onPuzzleListener != null) {
            onPuzzleListener.onReady();
        }

        if(onPuzzleListener != null && isSpeechEnabled && AutoSpeech) {
            onPuzzleListener.onSpeech();
        }
    }

    /**
     * Each card gets its own Animation instance so each can have its own start offset. The offsets
     * 50, 300, 650 and 1000 ms make the cards grow in one after another. The fill flags keep each
     * card at its first frame while it waits and at its last frame after it ends.
     */
    public void PlayStartAnim() {
        Animation animation1 = AnimationUtils.loadAnimation(mContext, R.anim.grow_in_center);
        Animation animation2 = AnimationUtils.loadAnimation(mContext, R.anim.grow_in_center);
        Animation animation3 = AnimationUtils.loadAnimation(mContext, R.anim.grow_in_center);
        Animation animation4 = AnimationUtils.loadAnimation(mContext, R.anim.grow_in_center);
        animation1.setFillBefore(true);
        animation1.setFillEnabled(true);
        animation1.setFillAfter(true);
        animation2.setFillBefore(true);
        animation2.setFillEnabled(true);
        animation2.setFillAfter(true);
        animation3.setFillBefore(true);
        animation3.setFillEnabled(true);
        animation3.setFillAfter(true);
        animation4.setFillBefore(true);
        animation4.setFillEnabled(true);
        animation4.setFillAfter(true);

        animation1.setStartOffset(50);
        crdAnswers[0].startAnimation(animation1);

        animation2.setStartOffset(300);
        crdAnswers[1].startAnimation(animation2);

        animation3.setStartOffset(650);
        crdAnswers[2].startAnimation(animation3);

        animation4.setStartOffset(1000);
        crdAnswers[3].startAnimation(animation4);
    }

    /**
     * Calls onSuccess0 right away and onSuccess when the mark animation ends. Input stays disabled
     * on this path until a later Start reaches PuzzleReady.
     */
    void DoRightAnswer(final View view) {
        SuccessCount += 1;

        ShowQuestion();

        ivQAMark.setImageResource(R.drawable.right_circle);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.up_down);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onPuzzleListener != null) {
                    onPuzzleListener.onSuccess();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        frQAMark.startAnimation(animation);

        // The tapped view is the correct card, so its own clAns can be found in it; for example
        // CorrectAnsIdx 1 gives "clAns2".
        int rightID = MyTools.getResourceIdByName(getContext(), "id", "clAns" + (qa_data.CorrectAnsIdx + 1));
        View clAns = view.findViewById(rightID);
        clAns.setBackgroundResource(R.drawable.card_red_dot_round);
        if (onPuzzleListener != null) {
            onPuzzleListener.onSuccess0();
        }
    }

    /**
     * Calls onFail0 right away. When the mark animation ends it calls onFail, then Conutine
     * enables the cards again so the player can retry.
     */
    void DoWrongAnswer(final View view, final int SelectAnsIdx) {
        isFail = true;
        FailCount += 1;

        ivQAMark.setImageResource(R.drawable.wrong_circle);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.up_down);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onPuzzleListener != null) {
                    onPuzzleListener.onFail();
                }
                Conutine();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        frQAMark.startAnimation(animation);

        if (onPuzzleListener != null) {
            onPuzzleListener.onFail0();
        }
    }

    /**
     * Hook checked on each answer tap, after isEnabled.
     */
    public boolean CheckActionRight() {
        return true;
    }

    /**
     * Only clears the flag; the cards keep their enabled state, but the click listener ignores
     * them.
     */
    public void Pause() {
        isEnabled = false;
    }

    /**
     * Goes through setEnabled, so the flag and the cards are enabled together.
     */
    public void Conutine() {
        setEnabled(true);
    }


    /**
     * Alpha for the hint icon while the question text is shown, and for the auto speech button while
     * it is off or speech is disabled.
     */
    final float off_Alpha = 0.4f;
    /**
     * Bounds for height divided by width.
     */
    public float min_wh_ratio = 1.45f, max_wh_ratio = 1.6f;

    /**
     * Clamps the height-to-width ratio and picks a spacer percent from resources. For example,
     * width 1000 and height 1400 give ratio 1.4, below 1.45, so width becomes round(1400 / 1.45) =
     * 966 and the Min spacer is used. Width 1000 and height 1700 give 1.7, so height becomes 1600
     * and the Max spacer is used.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("Quiz", "onMeasure");
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        float width_height_ratio = (float) height / (float) width;
        boolean isReCount = false;
        TypedValue outValue = new TypedValue();
        float vSpace;
        getResources().getValue(R.dimen.Quiz_Puzzle_vSpace, outValue, true);
        // getFloat needs each of these dimen resources to be a float value.
        vSpace = outValue.getFloat();
        if (width_height_ratio < min_wh_ratio) {
            isReCount = true;
            getResources().getValue(R.dimen.Quiz_Puzzle_vSpace_Min, outValue, true);
            vSpace = outValue.getFloat();
            width = Math.round((float) height / min_wh_ratio);
        } else if (width_height_ratio > max_wh_ratio) {
            isReCount = true;
            getResources().getValue(R.dimen.Quiz_Puzzle_vSpace_Max, outValue, true);
            vSpace = outValue.getFloat();
            height = Math.round((float) width * max_wh_ratio);
        }

        ConstraintLayout.LayoutParams lp_top = (ConstraintLayout.LayoutParams) vTopSpace.getLayoutParams();
        // Params are set only on a change, because setLayoutParams asks for a new layout pass.
        if (lp_top.matchConstraintPercentHeight != vSpace) {
            lp_top.matchConstraintPercentHeight = vSpace;
            vTopSpace.setLayoutParams(lp_top);
            isReCount = true;
        }
        ConstraintLayout.LayoutParams lp_center = (ConstraintLayout.LayoutParams) vCenterSpace.getLayoutParams();
        if (lp_center.matchConstraintPercentHeight != vSpace) {
            lp_center.matchConstraintPercentHeight = vSpace;
            vCenterSpace.setLayoutParams(lp_center);
            isReCount = true;
        }
        ConstraintLayout.LayoutParams lp_bottom = (ConstraintLayout.LayoutParams) vBottomSpace.getLayoutParams();
        if (lp_bottom.matchConstraintPercentHeight != vSpace) {
            lp_bottom.matchConstraintPercentHeight = vSpace;
            vBottomSpace.setLayoutParams(lp_bottom);
            isReCount = true;
        }
        if (isReCount) {
            this.setMeasuredDimension(width, height);
            // Gives the inflated layout the clamped size before the measure below.
            clMain.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void Dispose() {
    }

    public void setQuestionMode(QuestionMode questionMode) {
        mQuestionMode = questionMode;
    }

    public QuestionMode getQuestionMode() {
        return mQuestionMode;
    }

    /**
     * STRING shows strQuestion as text; IMAGE shows bmpQuestion.
     */
    public enum QuestionMode {
        STRING,
        IMAGE
    }

    /**
     * The callbacks ending in 0 fire when the answer is tapped, and the plain ones after the mark
     * animation ends. onReady fires after the start delay.
     */
    public interface OnPuzzleListener {
        void onReady();

        void onSuccess();

        void onSuccess0();

        void onFail();

        void onFail0();

        void onSpeech();

        void QuestionClick();
    }

    /**
     * Empties the text but leaves its visibility as it is.
     */
    public void clearQuestionString() {
        tvQuestion.setText("");
    }

    public void RefreshUI() {
        switch (mQuestionMode) {
            case STRING:
                ivQuestion.setVisibility(GONE);
                ivQuestionHint.setVisibility(VISIBLE);
                if (isShowQuestionString) {
                    tvQuestion.setText(qa_data.strQuestion);
                    tvQuestion.setVisibility(VISIBLE);

                    ivQuestionBg.setVisibility(INVISIBLE);
                    ivQuestionHint.setAlpha(off_Alpha);
                    llAutoSpeech.setVisibility(VISIBLE);
                } else {
                    tvQuestion.setVisibility(INVISIBLE);

                    ivQuestionBg.setVisibility(VISIBLE);
                    ivQuestionHint.setAlpha(1.0f);
                    llAutoSpeech.setVisibility(INVISIBLE);

                    // Hiding the text turns auto speech back on.
                    AutoSpeech = true;
                }
                break;

            case IMAGE:
                tvQuestion.setVisibility(GONE);
                ivQuestion.setImageBitmap(qa_data.bmpQuestion);
                ivQuestion.setVisibility(VISIBLE);
                ivQuestionHint.setVisibility(GONE);

                ivQuestionBg.setVisibility(GONE);
                break;
        }

        // Question taps are accepted only while speech is enabled.
        crdQuestion.setClickable(isSpeechEnabled);

        if (isSpeechEnabled && AutoSpeech) {
            llAutoSpeech.setAlpha(1.0f);
        } else {
            llAutoSpeech.setAlpha(off_Alpha);
        }
    }

    /**
     * Looks up each card by name again, stores it back in crdAnswers, then sets its enabled state.
     */
    void setAnsBoxsEnabled(boolean enabled) {
        //loop answers boxes
        for (int ansIdx = 0; ansIdx < crdAnswers.length; ansIdx++) {
            //find answers card
            int crdAnsId = MyTools.getResourceIdByName(mContext, "id", "crdAns" + (ansIdx + 1));
            crdAnswers[ansIdx] = (CardView) clMain.findViewById(crdAnsId);
            crdAnswers[ansIdx].setEnabled(enabled);
        }
    }

    public boolean getEnabled() {
        return isEnabled;
    }

    /**
     * Does not call the superclass, so this layout's own enabled state is unchanged; only the flag
     * and the answer cards change.
     */
    @Override
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
        setAnsBoxsEnabled(isEnabled);
    }

    /**
     * An inner class, so it can only be made through an existing quiz instance. CorrectAnsIdx is
     * 0-based, like the card tags, and Score is not read in this class.
     */
    public class QA_Data {
        public String strQuestion;
        public Bitmap[] bmpAnswers = new Bitmap[AnsCount];
        public Bitmap bmpQuestion;
        public int CorrectAnsIdx;
        public String[] AnsTitles = new String[AnsCount];
        public int Score;
    }
}
