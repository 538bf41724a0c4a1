/*
 * Opens Quiz_Type_A from the main screen and checks one question of its Puzzle_Quiz_A. The picture
 * shown must be the current card's bitmap, and the card's name must sit on the correct one of four
 * distinct answers. Taps are checked through the score mark, the mark icon and the sound played.
 * Native graphics mode draws real bitmaps, so Bitmap.sameAs compares actual pixels.
 */
package my.card.lib.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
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

// Quiz A shows a card's picture and four names; a right tap moves on, a wrong one may be retried.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizATest {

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

    static void waitMs(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    boolean played(int rawId) {
        // Counts a raw sound as played when its id is a key of the sound manager's mSoundPoolMap3.
        return gv.mSoundManager.mSoundPoolMap3.containsKey(rawId);
    }

    @Test
    public void picturedCardIsAmongFourNamesAndTapsAreMarked() {
        Quiz_Type_A a = Launch.fromMain(Quiz_Type_A.class, R.id.btnQuizA);
        // 1100 ms lets the first question be built before it is read.
        waitMs(1100);
        Puzzle_Quiz_A qa = a.objQA;
        // The first entry of alKeepQuestion is the card being asked, and CorrectAnsIdx is the
        // position of its name among the answers.
        int card = a.alKeepQuestion.get(0);
        int right = a.qa_data.CorrectAnsIdx;
        assertTrue(((BitmapDrawable) qa.ivQuestion.getDrawable()).getBitmap()
                .sameAs(gv.objAppData.getCardBitmap(null, card)));
        assertEquals(gv.objAppData.getCardName(null, card, false), qa.tvAnswers[right].getText().toString());
        HashSet<String> names = new HashSet<>();
        for (TextView tv : qa.tvAnswers) names.add(tv.getText().toString());
        // Four distinct names means that no answer repeats another.
        assertEquals(4, names.size());

        TextView mark = qa.frQAMark.findViewById(R.id.tvMarkScore);
        // (right + 1) % 4 is always a different position; for example, right 3 gives 0.
        qa.crdAnswers[(right + 1) % 4].performClick();
        assertEquals("-1", mark.getText().toString());
        assertEquals(R.drawable.wrong_circle, shadowOf(qa.ivQAMark.getDrawable()).getCreatedFromResId());
        assertTrue(played(R.raw.wrong2));

        // The right answer still scores +1 after a wrong tap on the same question.
        qa.crdAnswers[right].performClick();
        assertEquals("+1", mark.getText().toString());
        assertEquals(R.drawable.right_circle, shadowOf(qa.ivQAMark.getDrawable()).getCreatedFromResId());
        assertTrue(played(R.raw.right4));
        // After 1500 ms the next question is added, so the list holds two cards.
        waitMs(1500);
        assertEquals(2, a.alKeepQuestion.size());

        a.ivBackButton.performClick();
        assertTrue(a.isFinishing());
    }
}
