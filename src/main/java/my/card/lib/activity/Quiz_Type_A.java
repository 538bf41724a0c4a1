/*
 * Runs a picture quiz in which one card image is shown with several card names as answers. Each
 * time the activity starts, it builds a question from a random card, skipping the last five cards
 * asked. It hands that question to the puzzle view 50 ms later. The view reports back through its
 * listener: an answer event plays a right or wrong sound and refreshes the score text, and a
 * success event starts the next question. curRangePassCount counts successes in a row and goes
 * back to zero on a failure.
 */
package my.card.lib.activity;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import my.card.lib.R;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.puzzle.Puzzle_Quiz_A;

public class Quiz_Type_A extends MyActivity {
    ImageView ivBackButton;

    TextView tvQuizRangeScore;
    Puzzle_Quiz_A objQA;
    int old_score = 0;

    Puzzle_Quiz_A.QA_Data qa_data;

    public Quiz_Type_A() {
        QuizCount = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ContentLayoutId = R.layout.act_quiz_main_a;
        super.onCreate(savedInstanceState);

        Init();
        ProcEvent();
    }

    @Override
    public void onStart() {
        super.onStart();

        // StartPuzzle runs on every start, so coming back to the activity from the background
        // shows a new question.
        StartPuzzle();
    }

    public void Init(){
        ivBackButton	= (ImageView)findViewById(R.id.ivBackButton);
        tvQuizRangeScore = (TextView)findViewById(R.id.tvScore);
        objQA 			= (Puzzle_Quiz_A)findViewById(R.id.objQA);

        MyTools.addClickEffectToImageView(ivBackButton);
    }

    public void ProcEvent(){

        ivBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }

        });

        objQA.setOnPuzzleListener(new Puzzle_Quiz_A.OnPuzzleListener() {

            public void onReady() {
                QuizCount++;
            }
            public void onSuccess0() {
                AddScore();
            }
            public void onSuccess() {
                curRangePassCount++;
                StartPuzzle();
            }

            public void onFail() {
                SubScore();
                curRangePassCount = 0;
            }
        });
    }

    /**
     * Number of recent card indexes that Gen_QA_Data will not ask again.
     */
    final int KeepQuestionSize = 5;
    ArrayList<Integer> alKeepQuestion = new ArrayList<Integer>();

    void StartPuzzle(){
        qa_data = Gen_QA_Data();
        qa_data.Score = 1;
        // The handler is created on the main thread here, and the puzzle view is started 50 ms
        // later on that thread rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                objQA.Start(true, qa_data);
            }
        }, 50);
    }

    int curRangePassCount = 0;


    int QuizCount = 0;
    Puzzle_Quiz_A.QA_Data Gen_QA_Data(){
        Puzzle_Quiz_A.QA_Data qhs_back = objQA.new QA_Data();
        int nCount = gv.objAppData.getTotalCardsCount(null);

        int nRan;
        // Draws the question card from all nCount cards; if the card is among the last
        // KeepQuestionSize asked, the method recurses and draws again.
        nRan = MyTools.GetRandom(0, nCount - 1);
        //避免重複最近出過的題目
        if(alKeepQuestion.contains(nRan)) {
            return Gen_QA_Data();
        }

        qhs_back.Score = 1;

        // Each answer slot gets the name of its card, and the loop records as CorrectAnsIdx the
        // slot whose card index equals nRan.
        Integer[] aryCardIdx = MyTools.GetRandomArray(0, nCount - 1, qhs_back.Answer.length, nRan);

        for (int i = 0; i < qhs_back.Answer.length; i++) {
            qhs_back.Answer[i] = gv.objAppData.getCardName(null,aryCardIdx[i],false);
            if(aryCardIdx[i] == nRan) qhs_back.CorrectAnsIdx = i;
        }
        qhs_back.QuestionBitmap = gv.objAppData.getCardBitmap(null,nRan);

        // Adds the new card and drops the oldest once more than five are kept: with 3,8,1,6,2
        // kept, asking 4 leaves 8,1,6,2,4.
        alKeepQuestion.add(nRan);
        if(alKeepQuestion.size()>KeepQuestionSize)
            alKeepQuestion.remove(0);
        return qhs_back;
    }

    void AddScore(){
        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_RIGHT);
        RefreshUI();
    }
    void SubScore(){
        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_WRONG);
        RefreshUI();
    }

    void RefreshUI(){
        // old_score is -1 only after onResume, and in that case the text is set at once instead of
        // animated.
        if(old_score==-1){
            tvQuizRangeScore.setText(String.valueOf(1));
        }
        else {
            // Otherwise the text counts from old_score to 1 over 500 ms, and each animation frame
            // writes the current value.
            ValueAnimator scoreAnimation = new ValueAnimator();
            scoreAnimation.setObjectValues(old_score, 1);
            scoreAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    tvQuizRangeScore.setText(String.valueOf(animator.getAnimatedValue()));
                }
            });
            scoreAnimation.setDuration(500);//設置動畫時間
            scoreAnimation.start();
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        old_score = -1;
        RefreshUI();
    }
}
