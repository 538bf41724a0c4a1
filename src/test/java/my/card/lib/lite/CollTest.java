/*
 * Opens the collection screen after a full Main setup with no active network. The intent is built
 * as the card menu builds it, with FROM set to CARD_MENU. The tests check each grid item's picture
 * filter and background against the card's progress in gv.vm_card, check the lock items and their
 * tap, and check that a real touch on a card returns its number and closes the screen.
 * Statics.reset clears shared state after each test.
 */
package my.card.lib.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

import musical.kids.edu.Statics;
import my.card.lib.common.VM_Card2;
import my.card.lib.lite.app.GlobalVariable;

// The collection, opened as the card menu opens it (Card.OpenCollActivity) after the main
// screen has set up the card data and the visual-memory model.
@RunWith(RobolectricTestRunner.class)
public class CollTest {

    GlobalVariable gv;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        gv = (GlobalVariable) RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) gv.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports no active network, and the grid test then expects items 12 and 15 to be lock
        // items.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Main's setup runs first to build the card data and gv.vm_card that the collection reads.
        Robolectric.buildActivity(musical.kids.edu.Main.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        Statics.reset();
    }

    Coll open() {
        Intent intent = new Intent(gv, Coll.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("FROM", "CARD_MENU");
        return Robolectric.buildActivity(Coll.class, intent).setup().get();
    }

    static int bg(View item) {
        // Compares the resource id the background was created from, through the shadow, rather
        // than the pixels.
        return shadowOf(item.getBackground()).getCreatedFromResId();
    }

    @Test
    public void gridShowsEveryCardInItsState() {
        // Piano gets all three tasks, violin only speech 1, and every other card none, giving one
        // item of each state to check.
        for (String key : new String[]{VM_Card2.ClickSpeech1, VM_Card2.ClickSpeech2, VM_Card2.FinishPuzzle})
            gv.vm_card.SetCardKeyValue("piano", key, true);
        gv.vm_card.SetCardKeyValue("violin", VM_Card2.ClickSpeech1, true);
        Coll coll = open();
        ListAdapter grid = coll.gvCards.getAdapter();
        assertEquals(20, grid.getCount());
        for (int i = 0; i < 20; i++) {
            View item = grid.getView(i, null, coll.gvCards);
            ImageView iv = item.findViewById(R.id.ivObjectSamll);
            // Lock items have no small picture view.
            if (i == 12 || i == 15) {
                assertNull(iv);
                continue;
            }
            assertNotNull(iv.getDrawable());
            // Finished piano shows its picture unfiltered on bg_3. Violin, with speech 1 only, has
            // a colour-matrix filter on bg_2. Untouched cards have a PorterDuff filter on the
            // plain background.
            if (i == 0) {
                assertNull(iv.getColorFilter());
                assertEquals(R.drawable.cardslist_item_bg_3, bg(item));
            } else if (i == 1) {
                assertTrue(iv.getColorFilter() instanceof ColorMatrixColorFilter);
                assertEquals(R.drawable.cardslist_item_bg_2, bg(item));
            } else {
                assertTrue(iv.getColorFilter() instanceof PorterDuffColorFilter);
                assertEquals(R.drawable.cardslist_item_bg, bg(item));
            }
        }
    }

    @Test
    public void lockedCardShowsTheLockItemAndItsTapGoesStraightToGoInto() {
        Coll coll = open();
        ListAdapter grid = coll.gvCards.getAdapter();
        View lock = grid.getView(12, null, coll.gvCards);
        assertEquals(gv.getString(R.string.Coll_Locked), ((TextView) ((android.view.ViewGroup) lock).getChildAt(0)).getText().toString());
        // a recycled lock item is not reused for an open card
        assertNotNull(grid.getView(13, lock, coll.gvCards).findViewById(R.id.ivObjectSamll));

        // The replaced handler fails if it is called, proving the locked tap is handled before the
        // collection click.
        coll.OnCollItemClick = (parent, view, position, id) -> fail("a locked card skips the collection click");
        coll.gvCards.performItemClick(lock, 12, 12);
        assertTrue(coll.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(coll).getResultCode());
        // The result carries the tapped position as CardNo.
        assertEquals(12, shadowOf(coll).getResultIntent().getIntExtra("CardNo", -1));
    }

    // A finger down and up at the middle of the tile drawn for this position.
    static void tap(Coll coll, int position) {
        // getChildAt counts only the children on screen, so the first visible position is
        // subtracted to turn an adapter position into a child index.
        View tile = coll.gvCards.getChildAt(position - coll.gvCards.getFirstVisiblePosition());
        float x = (tile.getLeft() + tile.getRight()) / 2f, y = (tile.getTop() + tile.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        coll.gvCards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        coll.gvCards.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The click runs from a task posted after ACTION_UP, so a second of looper time lets it
        // and the finish complete.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void tappingACardReturnsItsNumberAndCloses() {
        // the served lock list (;5;9;13;17;): the lock tile of card 6 ends the second row of three,
        // and the row that follows it must start below card 4, not over it
        gv.objADMgr.LockCardsIdx = ";5;9;13;17;";
        Coll coll = open();
        // If the row after the lock tile were drawn over this tile, the tap at its middle would
        // reach another card, and the result would not be 3.
        tap(coll, 3);
        assertTrue(coll.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(coll).getResultCode());
        assertEquals(3, shadowOf(coll).getResultIntent().getIntExtra("CardNo", -1));
    }
}
