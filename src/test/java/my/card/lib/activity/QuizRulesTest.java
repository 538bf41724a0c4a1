/*
 * Checks the rules behind the quizzes by repeated draws: a new question never repeats the kept
 * recent ones, the answers are distinct, and the correct slot reaches each of the four positions.
 * It also checks how the question word, language name and speech path follow the saved quiz
 * language and the card's first language path. A final test checks how quiz B's board fits a given
 * measure. Each quiz is opened as from the main screen through Launch, and Statics.reset clears
 * shared state after each test.
 */
package my.card.lib.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import musical.kids.edu.Launch;
import musical.kids.edu.R;
import musical.kids.edu.Statics;
import my.card.lib.app.GlobalVariable;
import my.card.lib.puzzle.Puzzle_Quiz_A;
import my.card.lib.puzzle.Puzzle_Quiz_B;

// The rules the quizzes rest on: how questions and answer slots are drawn, the quiz language,
// the quiz B board's height to width ratio.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizRulesTest {

    GlobalVariable gv;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        gv = (GlobalVariable) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        Statics.reset();
    }

    Quiz_Type_B startQuizB() {
        Quiz_Type_B b = Launch.fromMain(my.card.lib.lite.Quiz_Type_B.class, R.id.btnQuizB);
        // idle() runs the tasks already posted at the current clock without advancing it, so the
        // first question exists before the draws begin.
        shadowOf(Looper.getMainLooper()).idle();
        return b;
    }

    @Test
    public void quizAAsksAnExistingCardNotAmongTheLastFiveAndOffersItsNameInAnySlot() {
        Quiz_Type_A a = Launch.fromMain(Quiz_Type_A.class, R.id.btnQuizA);
        HashSet<Integer> slots = new HashSet<>();
        // If the slot were picked with chance 1/4 each, missing one slot in 200 draws would happen
        // about 4 × 0.75^200 times, around one in 10^24, so the final check fails only if a slot
        // is never used.
        for (int i = 0; i < 200; i++) {
            // Copied before the draw because the drawn card ends up as the list's last element;
            // the copy holds only the earlier questions.
            ArrayList<Integer> recent = new ArrayList<>(a.alKeepQuestion);
            Puzzle_Quiz_A.QA_Data qa = a.Gen_QA_Data();
            int card = a.alKeepQuestion.get(a.alKeepQuestion.size() - 1);
            assertFalse(recent.contains(card));
            assertEquals(gv.objAppData.getCardName(null, card, false), qa.Answer[qa.CorrectAnsIdx]);
            HashSet<String> names = new HashSet<>();
            for (String name : qa.Answer) {
                assertFalse(name.isEmpty());
                names.add(name);
            }
            // Four distinct, non-empty names mean no duplicate distractor and no blank filler.
            assertEquals(4, names.size());
            slots.add(qa.CorrectAnsIdx);
        }
        assertEquals(4, slots.size());
    }

    @Test
    public void quizBPutsTheQuestionCardsPictureInTheRightSlotOnlyAndSkipsTheLastFifteen() {
        Quiz_Type_B b = startQuizB();
        HashSet<Integer> slots = new HashSet<>();
        // With 60 draws, missing one of four equally likely slots has a chance of about 4 ×
        // 0.75^60, roughly 1.3 in ten million.
        for (int i = 0; i < 60; i++) {
            ArrayList<Integer> recent = new ArrayList<>(b.alKeepQuestion);
            Puzzle_Quiz_B.QA_Data qa = b.Gen_QA_Data();
            assertFalse(recent.contains(b.QuestionIdx));
            // A slot shows the question card's picture exactly when it is the correct slot, so no
            // distractor repeats the answer picture.
            for (int slot = 0; slot < 4; slot++)
                assertEquals(slot == qa.CorrectAnsIdx,
                        qa.bmpAnswers[slot].sameAs(b.getAnsBoxImage(b.QuestionIdx)));
            slots.add(qa.CorrectAnsIdx);
        }
        assertEquals(4, slots.size());
    }

    @Test
    public void questionWordAndSpeechFollowTheQuizLanguageElseCardLanguageOne() {
        Quiz_Type_B b = startQuizB();
        b.QuestionIdx = 0; // Piano
        assertEquals("Piano", b.getQuizQuestionString());
        assertEquals("English", b.getQuizLangName());
        assertEquals("musical/en/piano.mp3", b.getQuestionSpeechPath());

        // With no quiz language saved, the word and the speech path follow the card's first
        // language path, so setting it to tw switches both.
        gv.objAppData.setFirstLangPath("tw");
        assertEquals("鋼 琴", b.getQuizQuestionString());
        assertEquals("musical/tw/piano.mp3", b.getQuestionSpeechPath());

        // A saved QuizLangPath takes priority over the first language path set above, and saving
        // en brings back the English word.
        gv.myDB.putString("QuizLangPath", "cn");
        assertEquals("钢 琴", b.getQuizQuestionString());
        assertEquals("简体中文", b.getQuizLangName());
        assertEquals("musical/cn/piano.mp3", b.getQuestionSpeechPath());
        gv.myDB.putString("QuizLangPath", "en");
        assertEquals("Piano", b.getQuizQuestionString());
    }

    @Test
    public void quizBBoardIsCutToAHeightOf145To16Widths() {
        Puzzle_Quiz_B qb = startQuizB().objQA;
        // At 1000 × 1400 the height-to-width ratio is 1.4, below 1.45, so the width is cut: 1400 /
        // 1.45 = 965.5, which rounds to 966.
        qb.measure(exactly(1000), exactly(1400));
        assertEquals(966, qb.getChildAt(0).getLayoutParams().width);
        assertEquals(0.02f, ((ConstraintLayout.LayoutParams) qb.vTopSpace.getLayoutParams()).matchConstraintPercentHeight, 1e-6);
        // At 1000 × 1700 the ratio is 1.7, above 1.6, so the height is cut to 1000 × 1.6 = 1600.
        qb.measure(exactly(1000), exactly(1700));
        assertEquals(1600, qb.getChildAt(0).getLayoutParams().height);
        assertEquals(0.05f, ((ConstraintLayout.LayoutParams) qb.vBottomSpace.getLayoutParams()).matchConstraintPercentHeight, 1e-6);
    }

    static int exactly(int px) {
        // An EXACTLY spec leaves the board no choice of size, so its measuring logic alone decides
        // the cut.
        return View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY);
    }
}
