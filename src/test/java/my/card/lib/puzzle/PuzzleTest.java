/*
 * Opens the puzzle the way a user does. The main screen's slider moves to a card, the book button
 * starts the card screen, and the intent from its puzzle button builds the Puzzle activity. Tests
 * save a mode in the musical preferences before opening, then check the mode picker, the jigsaw's
 * shuffle, drag swaps, saved order, hint and finish, the flip puzzle's taps, and success, which
 * covers the counters, the card flag, the speech in both languages and the delayed close. Looper
 * time moves only through idle, and Statics.reset clears shared state after each test.
 */
package my.card.lib.puzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import musical.kids.edu.Card;
import musical.kids.edu.Launch;
import musical.kids.edu.Main;
import musical.kids.edu.Statics;
import my.card.lib.R;
import my.card.lib.common.VM_Card2;
import my.card.lib.lite.Puzzle;
import my.card.lib.lite.app.GlobalVariable;

// The puzzle, opened by the card screen's puzzle button.
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {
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

    // The card screen at this card, as the main screen opens it, then its puzzle button.
    Puzzle open(int cardNo) {
        Main main = Launch.main();
        main.sbPages.setProgress(cardNo);
        main.findViewById(R.id.btnOpenBook).performClick();
        // The card screen is built from the intent Main started and given 2 s of looper time to
        // start up before its puzzle button is pressed.
        Card card = Robolectric.buildActivity(Card.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(2000);
        card.ibtnPuzzle.performClick();
        return open(shadowOf(card).getNextStartedActivityForResult().intent);
    }

    Puzzle open(Intent intent) {
        // The activity gets window focus as on a device, then 600 ms of looper time runs its
        // start-up work.
        Puzzle p = Robolectric.buildActivity(Puzzle.class, intent).setup().windowFocusChanged(true).get();
        idle(600);
        return p;
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void savedMode(int mode) {
        // commit() writes at once, so the mode is stored before the puzzle reads it on creation.
        gv.getSharedPreferences("musical", Context.MODE_PRIVATE).edit().putInt("PuzzleMode_v3", mode).commit();
    }

    void drag(GridView grid, int from, int to) {
        // from and to are child indexes; the events land 5 px inside each child's top-left corner,
        // as a down, a move and an up 50 ms apart.
        View a = grid.getChildAt(from), b = grid.getChildAt(to);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getX() + 5, a.getY() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, b.getX() + 5, b.getY() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, b.getX() + 5, b.getY() + 5, 0));
        idle(10);
    }

    /**
     * Piece i belongs at index i, so [1, 0, 2] gives 2.
     */
    int misplaced(Integer[] order) {
        int n = 0;
        for (int i = 0; i < order.length; i++) if (order[i] != i) n++;
        return n;
    }

    @Test
    public void modePickerOffersTheCardsModesReloadsInTheChosenOneAndRemembersIt() {
        savedMode(20);
        Puzzle p = open(3); // Drum offers 3 modes: 2, 4, 9
        Puzzle_Mode_v2_2 modes = p.ctlPuzzleMode;
        // Modes the card does not offer are hidden with GONE.
        assertEquals(View.VISIBLE, modes.ivMode_3.getVisibility());
        assertEquals(View.GONE, modes.ivMode_4.getVisibility());
        assertEquals(View.GONE, modes.ivMode_5.getVisibility());
        assertEquals(9, p.Puzzle_Mode); // 20 is not offered
        assertEquals(View.VISIBLE, p.objPuzzleJigsaw.getVisibility());

        // Choosing a mode finishes this screen and starts a new puzzle with the chosen mode in the
        // intent, rather than rebuilding in place.
        modes.ivMode_2.performClick();
        assertTrue(p.isFinishing());
        Intent reload = shadowOf(p).getNextStartedActivity();
        assertEquals(4, reload.getIntExtra("PuzzleMode", 0));
        p = open(reload);
        assertEquals(View.VISIBLE, p.objPuzzleFlip.getVisibility());
        assertEquals(View.GONE, p.objPuzzleJigsaw.getVisibility());
        // The flip view holds two children per piece, so half the count is the mode.
        assertEquals(4, p.objPuzzleFlip.getChildCount() / 2);

        assertEquals(4, open(3).Puzzle_Mode); // remembered as PuzzleMode_v3
    }

    @Test
    public void jigsawStartsShuffledSwapsByDragHintsKeepsItsOrderAndIsSolved() {
        // Modes 12 and 20 each give that many grid pieces, and each starts with at least one piece
        // out of place.
        for (int mode : new int[] {12, 20}) {
            savedMode(mode);
            Puzzle_Jigsaw j = open(0).objPuzzleJigsaw;
            assertEquals(mode, j.mDragGridView.getChildCount());
            assertTrue(misplaced(j.aryPieceData) > 0);
        }
        savedMode(9);
        Puzzle p = open(0);
        Puzzle_Jigsaw j = p.objPuzzleJigsaw;
        assertTrue(misplaced(j.aryPieceData) > 0);
        // Copied before the drag so the swap of slots 0 and 1 can be checked.
        Integer[] before = j.aryPieceData.clone();
        drag(j.mDragGridView, 0, 1);
        assertEquals(before[1], j.aryPieceData[0]);
        assertEquals(before[0], j.aryPieceData[1]);
        // One drag adds one to the total move count.
        assertEquals(1, j.MoveCardCount_Total);

        // leaving and reopening restores the order
        Integer[] order = j.aryPieceData.clone();
        // Closing keeps the current order, which the reopened puzzle restores.
        p.findViewById(R.id.ibPuzzleClose).performClick();
        assertTrue(p.isFinishing());
        p = open(0);
        j = p.objPuzzleJigsaw;
        assertArrayEquals(order, j.aryPieceData);

        // each piece dragged home; with two left the hint flashes them after 5 s
        for (int pos = 0; pos < 9; pos++) {
            if (misplaced(j.aryPieceData) == 2) {
                idle(5100);
                for (int i = 0; i < 9; i++)
                    assertEquals(j.aryPieceData[i] != i, j.mDragGridView.getChildAt(i).getBackground() instanceof AnimationDrawable);
            }
            int at = 0;
            while (j.aryPieceData[at] != pos) at++;
            if (at != pos) drag(j.mDragGridView, at, pos);
        }
        assertEquals(Puzzle_Jigsaw.PuzzleState.Finish, j.mPuzzleState);
        assertTrue(gv.PuzzleFinish);
        assertEquals(0, gv.PuzzleFinish_CardIDX);
    }

    @Test
    public void flipPuzzleIsSolvedByTappingEachPieceIntoPlace() {
        for (int mode : new int[] {2, 4}) {
            savedMode(mode);
            // Reset because the flag stays true from the previous mode's run.
            gv.PuzzleFinish = false;
            Puzzle p = open(5);
            Puzzle_Flip f = p.objPuzzleFlip;
            assertEquals(mode * 2, f.getChildCount());
            for (int i = 0; i < mode; i++) {
                assertFalse(gv.PuzzleFinish);
                // Children come in pairs: the even index is the piece shown at first, and the odd
                // one is its right side, hidden until the tap.
                View wrong = f.getChildAt(2 * i), right = f.getChildAt(2 * i + 1);
                assertEquals(View.GONE, right.getVisibility());
                wrong.performClick();
                idle(500);
                assertEquals(View.GONE, wrong.getVisibility());
                assertEquals(View.VISIBLE, right.getVisibility());
            }
            assertTrue(gv.PuzzleFinish);
            assertEquals(5, gv.PuzzleFinish_CardIDX);
        }
    }

    @Test
    public void successSpeaksBothLanguagesCountsMarksTheCardAndCloses() {
        savedMode(2);
        Puzzle p = open(0);
        idle(1100); // the first speech on ready ends
        Puzzle_Flip f = p.objPuzzleFlip;
        // Tapping the first child of each pair solves a mode 2 puzzle.
        f.getChildAt(0).performClick();
        f.getChildAt(2).performClick();
        idle(500);

        assertEquals(1, gv.PuzzleFinishCount);
        assertTrue(gv.vm_card.GetCardKeyValue("piano", VM_Card2.FinishPuzzle, false));
        // The close button is hidden while the success speech plays.
        assertEquals(View.INVISIBLE, p.findViewById(R.id.ibPuzzleClose).getVisibility());
        MediaPlayer lang1 = p.mpSpeech1, lang2 = p.mpSpeech2;
        assertTrue(lang1.isPlaying());
        assertFalse(lang2.isPlaying());
        // After another second the 1000 ms first speech has ended and the second has started.
        idle(1000);
        assertTrue(lang2.isPlaying());
        assertFalse(p.isFinishing());
        // Closing waits for the second speech plus Puzzle.Time_DelayClose.
        idle(1000 + Puzzle.Time_DelayClose);
        assertTrue(p.isFinishing());
    }
}
