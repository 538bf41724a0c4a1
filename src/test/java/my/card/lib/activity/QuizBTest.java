/*
 * Opens quiz B from the main screen through Launch, then checks several things in turn: the
 * question word and the picture in the correct slot, the speech requested through the sound
 * manager's cache, the wrong and right counters, the auto-speech and hint toggles, and the
 * language picker dialog. Each test takes the application object as GlobalVariable in setUp.
 * Statics.reset() runs after each test so no test sees another's state. Time moves by idling the
 * main looper, not by sleeping, so the quiz's delayed steps run only when waitMs is called.
 */
package my.card.lib.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import musical.kids.edu.Launch;
import musical.kids.edu.R;
import musical.kids.edu.Statics;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.SoundManager_Base;
import my.card.lib.puzzle.Puzzle_Quiz_B;

// Quiz B shows a word and four pictures, counts right and wrong taps, speaks the word, hides
// it on the hint button and follows the quiz language picked with the language button.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizBTest {

    GlobalVariable gv;

    @Before
    public void setUp() {
        // Every media source reports a 1000 ms duration with no preparation delay, so each speech
        // the screen starts ends after exactly one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        gv = (GlobalVariable) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        Statics.reset();
    }

    static void waitMs(int ms) {
        // Advances the main looper's clock by ms and runs every task posted for that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // The speech files asked of the sound manager (its asset sound cache)
    Map<?, ?> speech() throws Exception {
        // Reads the private cache by reflection, so a renamed field breaks this helper; the map
        // returned is the manager's own, so clearing it clears the cache.
        Field f = SoundManager_Base.class.getDeclaredField("mSoundPoolMap2");
        f.setAccessible(true);
        return (Map<?, ?>) f.get(gv.mSoundManager);
    }

    String speechPath(String lang, int card) {
        // For language en and card 0, whose file-name form is piano (the true argument asks for
        // that form, as AppRulesTest shows with Piano versus piano), this gives
        // musical/en/piano.mp3.
        return "musical/" + lang + "/" + gv.objAppData.getCardName(null, card, true) + ".mp3";
    }

    @Test
    public void wordFourPicturesCountsSpeechHintAndLanguage() throws Exception {
        Quiz_Type_B b = Launch.fromMain(my.card.lib.lite.Quiz_Type_B.class, R.id.btnQuizB);
        // 1100 ms lets the first 1000 ms speech end and the first question settle before anything
        // is tapped.
        waitMs(1100);
        Puzzle_Quiz_B qb = b.objQA;
        int right = b.qa_data.CorrectAnsIdx;
        assertEquals(gv.objAppData.getCardText1(null, b.QuestionIdx), qb.tvQuestion.getText().toString());
        assertTrue(((BitmapDrawable) qb.ivAns[right].getDrawable()).getBitmap()
                .sameAs(b.getAnsBoxImage(b.QuestionIdx)));
        assertTrue(speech().containsKey(speechPath("en", b.QuestionIdx)));

        // (right + 1) % 4 is never the correct slot; with right = 3 it taps slot 0.
        qb.crdAnswers[(right + 1) % 4].performClick();
        waitMs(800);
        qb.crdAnswers[right].performClick();
        assertEquals("1", b.tvWrong.getText().toString());
        assertEquals("1", b.tvRight.getText().toString());
        // After another 1500 ms the next question is drawn, and the kept list is expected to hold
        // two entries.
        waitMs(1500);
        assertEquals(2, b.alKeepQuestion.size());

        // Clearing the cache first means the next check proves the question tap asked for the
        // speech again, not that the earlier request is still there.
        speech().clear();
        qb.crdQuestion.performClick();
        assertTrue(speech().containsKey(speechPath("en", b.QuestionIdx)));

        // Turning auto-speech off here lets the following checks show that the hint tap turns it
        // back on while it hides the word and shows the background.
        qb.llAutoSpeech.performClick();
        assertFalse(qb.AutoSpeech);
        qb.ivQuestionHint.performClick();
        assertEquals(View.INVISIBLE, qb.tvQuestion.getVisibility());
        assertEquals(View.VISIBLE, qb.ivQuestionBg.getVisibility());
        assertTrue(qb.AutoSpeech);

        b.btnLang.performClick();
        ListView langs = ShadowDialog.getLatestDialog().findViewById(R.id.lvLangs);
        // Position 1 of the list is expected to store tw as the quiz language and relabel the
        // button.
        langs.performItemClick(null, 1, 0);
        assertEquals("tw", gv.myDB.getString("QuizLangPath", ""));
        assertEquals("繁體中文", b.btnLang.getText().toString());
        assertEquals(b.getQuizQuestionString(), qb.tvQuestion.getText().toString());
        assertEquals(View.VISIBLE, qb.tvQuestion.getVisibility());
        // The question now differs from the card's first text, so the shown word follows the quiz
        // language rather than the card language.
        assertNotEquals(gv.objAppData.getCardText1(null, b.QuestionIdx), qb.tvQuestion.getText().toString());
    }

    // Restored by the system with no card data (the main screen never ran): the screen quits.
    @Test
    public void restoredWithoutCardDataFinishes() {
        assertTrue(Robolectric.buildActivity(my.card.lib.lite.Quiz_Type_B.class).create().get().isFinishing());
    }
}
