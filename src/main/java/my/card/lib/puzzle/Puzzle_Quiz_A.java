/*
 * Runs one four-choice picture question at a time. Init binds the question image and four answer
 * cards, giving each card the shared click handler and its index as tag. Start loads a QA_Data
 * into the views and shows the cards, with or without a staggered grow-in, then PuzzleReady opens
 * input and calls onReady. A tap compares the card's tag with CorrectAnsIdx: a right answer closes
 * input and reports onSuccess0 then onSuccess, and a wrong one reports onFail and leaves input
 * open.
 */
package my.card.lib.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import my.card.lib.R;
import my.card.lib.common.MyTools;

public class Puzzle_Quiz_A extends LinearLayout {

    /**
     * Callback order: onReady after Start; on a right answer onSuccess0 at once and onSuccess when
     * the mark animation ends; onFail at once on each wrong tap.
     */
    public interface OnPuzzleListener {
        void onFail();
        void onSuccess0();
        void onSuccess();
        void onReady();
    }
    private OnPuzzleListener onPuzzleListener;
    public void setOnPuzzleListener(OnPuzzleListener onPuzzleListener) {
        this.onPuzzleListener = onPuzzleListener;
    }


    public Context mContext;
    ConstraintLayout clMain;
    public CardView crdQuestion;
    public ImageView ivQuestion;
    public FrameLayout frQAMark;
    public ImageView ivQAMark;
    public CardView[] crdAnswers;
    public TextView[] tvAnswers;

    /**
     * Milliseconds between Start and PuzzleReady when the start animation plays; the fourth card's
     * animation only begins at 1000 ms, so input opens while later cards are still growing.
     */
    int StartAnimDuration =600;
    boolean mIsPlayStartAnim =true;

    /**
     * Gate for answer taps: false until PuzzleReady, and cleared by a right answer and by Pause.
     */
    boolean isEnabled =false;
    boolean isFail =false;
    /**
     * Both counters add up over every question; Start does not reset them.
     */
    public int SuccessCount =0;
    public int FailCount =0;

    public Puzzle_Quiz_A(Context context) {
        super(context);
        this.mContext=context;
        Init();
    }
    public Puzzle_Quiz_A(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        Init();
    }
    public Puzzle_Quiz_A(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext=context;
        Init();
    }


    /**
     * Answer has one slot per card in card order, and CorrectAnsIdx (0 to 3) is compared with the
     * tapped card's tag. Being an inner class, it needs an outer instance to be created.
     */
    public class QA_Data {
        public Bitmap QuestionBitmap;
        public String[] Answer =new String[4];
        public int CorrectAnsIdx =0;
        public int Score =0;
    }
    QA_Data qa_data;

    public void Init() {
        crdAnswers=new CardView[4];
        tvAnswers=new TextView[4];

        // Must run before the card loop below, which attaches AnsCardOnClick; run later, the cards
        // would be given a null listener.
        PreProcEvent();

        this.setClipChildren(false);
        clMain=(ConstraintLayout)View.inflate(mContext, my.card.lib.R.layout.lib_quiz_type_a, null);
        clMain.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        this.addView(clMain);

        crdQuestion=(CardView) clMain.findViewById(my.card.lib.R.id.crdQuestion);
        ivQuestion=(ImageView)clMain.findViewById(my.card.lib.R.id.ivQuestion);
        frQAMark=(FrameLayout)clMain.findViewById(my.card.lib.R.id.frQAMark);
        ivQAMark=(ImageView)clMain.findViewById(my.card.lib.R.id.ivQAMark);
        frQAMark.setVisibility(View.INVISIBLE);
        for (int idx=0; idx<crdAnswers.length; idx++) {
            // crdAns1 to crdAns4 map to indexes 0 to 3, and that same index becomes the card's
            // tag.
            int v = MyTools.getResourceIdByName(mContext, "id", "crdAns"+(idx+1));
            crdAnswers[idx]=(CardView)clMain.findViewById(v);
            crdAnswers[idx].setOnClickListener(AnsCardOnClick);
            crdAnswers[idx].setTag(idx);
            // Cards start invisible; the grow-in animation in PlayStartAnim is what first shows
            // them on screen, or Start itself when it plays no animation.
            crdAnswers[idx].setVisibility(View.INVISIBLE);

            v = MyTools.getResourceIdByName(mContext, "id", "tvAns"+(idx+1));
            tvAnswers[idx]=(TextView)crdAnswers[idx].findViewById(v);
        }
        ProcEvent();
    }
    /**
     * Empty here; called last in Init, so an override sees every view already bound.
     */
    public void ProcEvent () {
    }

    public void PreProcEvent () {
        AnsCardOnClick = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before PuzzleReady, after a right answer or while paused are dropped;
                // CheckActionRight can block the rest.
                if (!isEnabled  || !CheckActionRight()) return;
                // Example: tapping crdAns3 gives 2, which is right only when CorrectAnsIdx is 2.
                int ansIdx=(int)view.getTag();
                if (qa_data.CorrectAnsIdx ==ansIdx)
                    DoRightAnswer(view);
                else
                    DoWrongAnswer(view, ansIdx);
            }
        };
    }
    OnClickListener AnsCardOnClick;
    /**
     * Needs mqa_data with four answers. It does not clear isEnabled, so after a wrong answer the
     * cards stay clickable through the new start animation.
     */
    public boolean Start(boolean isPlayStartAnim, QA_Data mqa_data) {

        qa_data=mqa_data;

        frQAMark.setVisibility(INVISIBLE);

        ivQuestion.setImageBitmap(qa_data.QuestionBitmap);

        for (int idx=0; idx<crdAnswers.length; idx++) {
            crdAnswers[idx].clearAnimation();
            int v = MyTools.getResourceIdByName(mContext, "id", "clAns"+(idx+1));
            View ansZone=crdAnswers[idx].findViewById(v);
            // Removes the red-dot background that DoRightAnswer put on the previous correct card.
            ansZone.setBackgroundResource(0);
            tvAnswers[idx].setText(qa_data.Answer[idx]);
        }

        mIsPlayStartAnim =isPlayStartAnim;
        if (mContext==null) return false;
        if (mIsPlayStartAnim)
            PlayStartAnim();
        else
            for (int idx=0; idx<crdAnswers.length; idx++) crdAnswers[idx].setVisibility(VISIBLE);

        // Binds to the calling thread's looper, so Start must be called on a thread that has one;
        // the posted runnable is never cancelled, so two quick Starts each call PuzzleReady.
        Handler handler=new Handler();
        Runnable runnable=new Runnable() {
            @Override
            public void run() {
                PuzzleReady();
            }
        };
        handler.postDelayed(runnable, mIsPlayStartAnim ? StartAnimDuration:0);

        return true;
    }
    public void PuzzleReady() {
        isEnabled =true;
        if (onPuzzleListener!=null) onPuzzleListener.onReady();
    }

    /**
     * Each card gets its own animation so the offsets can differ: 50, 300, 650 and 1000 ms.
     * Fill-before holds the starting frame during the offset, and fill-after keeps the final
     * frame.
     */
    public void PlayStartAnim () {
        Animation zoomIn1 = AnimationUtils.loadAnimation(mContext, R.anim.grow_in_center);
        Animation zoomIn2 = AnimationUtils.loadAnimation(mContext, R.anim.grow_in_center);
        Animation zoomIn3 = AnimationUtils.loadAnimation(mContext, R.anim.grow_in_center);
        Animation zoomIn4 = AnimationUtils.loadAnimation(mContext, R.anim.grow_in_center);
        zoomIn1.setFillBefore(true);
        zoomIn1.setFillEnabled(true);
        zoomIn1.setFillAfter(true);

        zoomIn2.setFillBefore(true);
        zoomIn2.setFillEnabled(true);
        zoomIn2.setFillAfter(true);

        zoomIn3.setFillBefore(true);
        zoomIn3.setFillEnabled(true);
        zoomIn3.setFillAfter(true);

        zoomIn4.setFillBefore(true);
        zoomIn4.setFillEnabled(true);
        zoomIn4.setFillAfter(true);

        zoomIn1.setStartOffset(50);
        crdAnswers[0].startAnimation(zoomIn1);
        zoomIn2.setStartOffset(300);
        crdAnswers[1].startAnimation(zoomIn2);
        zoomIn3.setStartOffset(650);
        crdAnswers[2].startAnimation(zoomIn3);
        zoomIn4.setStartOffset(1000);
        crdAnswers[3].startAnimation(zoomIn4);
    }

    void DoRightAnswer(View cardView) {
        // Closed first so further taps are ignored until the next PuzzleReady or Conutine.
        isEnabled =false;
        ++SuccessCount;
        ivQAMark.setImageResource( R.drawable.right_circle);
        Animation anim = AnimationUtils.loadAnimation(mContext,R.anim.up_down);
        frQAMark.startAnimation(anim);

        // Card index to name number: CorrectAnsIdx 2 gives clAns3 inside the tapped card.
        int idx =qa_data.CorrectAnsIdx +1;
        int v = MyTools.getResourceIdByName(getContext(), "id", "clAns"+idx);
        View ansZone=cardView.findViewById(v);
        ansZone.setBackgroundResource(R.drawable.card_red_dot_round);

        TextView tvScore=(TextView)frQAMark.findViewById(R.id.tvMarkScore);
        tvScore.setText("+" + qa_data.Score);
        tvScore.setTextColor(MyTools.getColor(mContext,R.color.white));
        tvScore.setVisibility(VISIBLE);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onPuzzleListener!=null)
                    onPuzzleListener.onSuccess();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (onPuzzleListener!=null)
            onPuzzleListener.onSuccess0();
    }
    void DoWrongAnswer(View v, int ansIdx){
        // Input stays open, so each further wrong tap shows the mark again and adds to FailCount.
        isFail =true;
        ++FailCount;
        ivQAMark.setImageResource( R.drawable.wrong_circle);
        Animation anim = AnimationUtils.loadAnimation(mContext,R.anim.up_down);
        frQAMark.startAnimation(anim);

        TextView tvScore=(TextView)frQAMark.findViewById(R.id.tvMarkScore);
        tvScore.setText("-" + qa_data.Score);
        tvScore.setTextColor(MyTools.getColor(mContext,R.color.white));
        tvScore.setVisibility(VISIBLE);

        if (onPuzzleListener!=null)
            onPuzzleListener.onFail();

    }
    void SwitchQuestionForm() {
    }
    /**
     * Pause and Conutine only flip isEnabled; Conutine opens input even before PuzzleReady has
     * run.
     */
    public void Pause() {
        isEnabled =false;
    }
    public void Conutine() {
        isEnabled =true;
    }
    /**
     * Returns true here; an override can block answer taps that have already passed the isEnabled
     * check.
     */
    public boolean CheckActionRight() {
        return true;
    }
    public void Dispose() {
    }
}
