/*
 * Drives the memory game activity Game_Memory_Main2, opened through Launch.fromMain with Game_Main
 * and R.id.btnMHouse, through its pack pages in a MyGallery2 and its play fragment
 * Game_Memory_Play2. Helpers find the selected page and its level slots by the id names
 * "liLevel_N". They steer play through the fragment's arrays: aryBoard holds each cell's card,
 * null where a cell is empty, and aryCellViews holds the matching views. The match and miss
 * helpers advance the main looper 1100 ms after their clicks, so the turn's delayed work has run
 * before the next. Scores are seeded and read through gv.myDB and gv.objAppData.
 */
package my.card.lib.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import musical.kids.edu.Game_Main;
import musical.kids.edu.Launch;
import musical.kids.edu.R;
import musical.kids.edu.Statics;
import my.card.lib.common.MyTools;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.ui.MyGallery2;

// The memory game's level pages and its play.
@RunWith(RobolectricTestRunner.class)
public class MemoryGameTest {

    GlobalVariable gv;
    Game_Memory_Main2 act;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        gv = (GlobalVariable) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        Statics.reset();
    }

    /**
     * Advances Robolectric's main-looper clock, running the posted and delayed work that falls due
     * within ms.
     */
    void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void start() {
        act = Launch.fromMain(Game_Main.class, R.id.btnMHouse);
        // 100 ms lets the work posted during start-up run before the pages are read.
        idle(100);
    }

    View page() {
        // The pack page on screen is the gallery's selected view; the slot lookups search inside
        // it.
        return ((MyGallery2) act.findViewById(R.id.mgyCustLevels)).getSelectedView();
    }

    View slot(int level) {
        return slot(page(), level);
    }

    View slot(View page, int level) {
        // Level slots are found by the id name "liLevel_" plus the level number, counted from 0.
        return page.findViewById(MyTools.getResourceIdByName(act, "id", "liLevel_" + level));
    }

    int resOf(View v, int id) {
        // Works only for an ImageView whose drawable was created from a resource, since
        // getCreatedFromResId reports that resource.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    Game_Memory_Play2 play(int level) {
        // Clicking a slot starts its level. The fragment is read from act.mpFragment, which stays
        // null when the level is refused.
        slot(level).performClick();
        idle(100);
        return act.mpFragment;
    }

    void click(Game_Memory_Play2 p, int cell) {
        p.aryCellViews[cell].performClick();
    }

    // Turns over every card of the instrument, then waits for the turn to end
    void match(Game_Memory_Play2 p, int cardIdx) {
        // Clicks every cell holding that instrument: two on a pair board, three on a triple board,
        // in the order the game dealt them.
        for (int i = 0; i < p.aryBoard.length; i++)
            if (p.aryBoard[i] != null && p.aryBoard[i].CardIdx == cardIdx)
                click(p, i);
        idle(1100);
    }

    void matchAll(Game_Memory_Play2 p) {
        // Reads aryBoard afresh at each index, skipping null cells and bombs. On level 0's four
        // cells this makes two matches without a miss.
        for (int i = 0; i < p.aryBoard.length; i++)
            if (p.aryBoard[i] != null && !p.aryBoard[i].isBomb())
                match(p, p.aryBoard[i].CardIdx);
    }

    int cellOf(Game_Memory_Play2 p, int cardIdx, int from) {
        // Returns the first cell at or after from that holds the instrument, or -1. Calling it
        // again from the last hit plus one finds the next copy.
        for (int i = from; i < p.aryBoard.length; i++)
            if (p.aryBoard[i] != null && p.aryBoard[i].CardIdx == cardIdx)
                return i;
        return -1;
    }

    // A card of another instrument than the first card, both turned over
    void miss(Game_Memory_Play2 p) {
        // Opens cell 0 and then the first later cell with another instrument, which makes one
        // missed move. Tests using it first turn the preview off, because taps are not taken while
        // the preview shows.
        click(p, 0);
        int i = 1;
        while (p.aryBoard[i].CardIdx == p.aryBoard[0].CardIdx) i++;
        click(p, i);
        idle(1100);
    }

    @Test
    public void levelPagesShowPacksLevelsStarsPreviewAndLanguage() {
        // Seeds the scores 3 and 2 for the first pack's first two levels. Slot 0 then shows 3,
        // slot 2 shows 0, and both the final score and the pack total show 5, that is 3 + 2.
        gv.myDB.putListInt("MemoryScore_pairs", new ArrayList<Integer>(Arrays.asList(3, 2)));
        start();

        assertEquals("1/3", text(act.getWindow().getDecorView(), R.id.tvPackPageNo));
        assertEquals("5", text(act.findViewById(R.id.clFinalScoreArea), R.id.tvScore));
        assertEquals(R.drawable.memory_pack_a, resOf(page(), R.id.ivPackIcon1));
        assertEquals(View.GONE, page().findViewById(R.id.ivFall1).getVisibility());
        assertEquals(View.GONE, page().findViewById(R.id.ivPackIcon4).getVisibility());
        assertEquals("2x2", text(slot(0), R.id.tvLevelInfo));
        assertEquals("3", text(slot(0), R.id.tvScore));
        assertEquals("0", text(slot(2), R.id.tvScore));
        assertEquals(R.drawable.memory_selctor_bg_lv_3_item, resOf(slot(5), R.id.ivLevel));
        assertEquals(View.INVISIBLE, slot(6).getVisibility());
        assertEquals("5", text(page().findViewById(R.id.clPackTotalScoreArea), R.id.tvScore));

        // ib_Next turns to the next pack, and 1000 ms lets the scroll finish; on the last of the
        // three pages the button is invisible.
        act.findViewById(R.id.ib_Next).performClick();
        idle(1000);
        assertEquals("2/3", text(act.getWindow().getDecorView(), R.id.tvPackPageNo));
        assertEquals(R.drawable.memory_pack_t, resOf(page(), R.id.ivPackIcon2));
        assertEquals(View.VISIBLE, page().findViewById(R.id.ivFall1).getVisibility());
        assertEquals("0", text(page().findViewById(R.id.clPackTotalScoreArea), R.id.tvScore));

        act.findViewById(R.id.ib_Next).performClick();
        idle(1000);
        assertEquals("3/3", text(act.getWindow().getDecorView(), R.id.tvPackPageNo));
        assertEquals(View.VISIBLE, page().findViewById(R.id.ivPackIcon3).getVisibility());
        assertEquals(R.drawable.bomb_a, resOf(page(), R.id.ivPackIcon4));
        assertEquals(View.INVISIBLE, act.findViewById(R.id.ib_Next).getVisibility());

        ImageView ibPreview = act.findViewById(R.id.ibPreview);
        // One click switches the preview off and shows its "no" icon. Later tests rely on this to
        // play without waiting for the preview.
        ibPreview.performClick();
        assertEquals(R.drawable.preview_no, shadowOf(ibPreview.getDrawable()).getCreatedFromResId());

        assertEquals("English", text(act.findViewById(R.id.flLang), R.id.tvLang));
        act.findViewById(R.id.flLang).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        // Picking list item 2 sets the game language and stores "cn" under
        // SP_MEMORY_GAME_LANG_PATH, the key the fall test seeds to choose the play language.
        shadowOf((ListView) dlg.findViewById(R.id.lvLangs)).performItemClick(2);
        assertEquals("简体中文", text(act.findViewById(R.id.flLang), R.id.tvLang));
        assertEquals("cn", gv.myDB.getString("SP_MEMORY_GAME_LANG_PATH", ""));
    }

    @Test
    public void eachPageHighlightsTheLevelChosenInItsOwnPack() {
        // Stores the chosen level for each pack: level 2 in the first pack and level 0 in the
        // second.
        gv.myDB.putListInt("curLevelPos", new ArrayList<Integer>(Arrays.asList(2, 0)));
        start();
        // The chosen level is marked by a background on its clLevelIcon; the other slots have
        // none.
        assertNotNull(slot(page(), 2).findViewById(R.id.clLevelIcon).getBackground());
        // half a swipe brings the next pack's page into view
        MyGallery2 g = act.findViewById(R.id.mgyCustLevels);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++)
            g.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 200 - 25 * i, 100, 0));
        // getChildAt takes an index among the visible children, so adapter position 1 is offset by
        // the first visible position.
        View next = g.getChildAt(1 - g.getFirstVisiblePosition());
        assertEquals("2/3", text(next, R.id.tvPackNo));
        assertNotNull(slot(next, 0).findViewById(R.id.clLevelIcon).getBackground());
        assertNull(slot(next, 2).findViewById(R.id.clLevelIcon).getBackground());
    }

    @Test
    public void aLevelPlaysToItsStarsRestartsAndBackReturnsToThePages() {
        start();
        Game_Memory_Play2 p = play(0);
        assertEquals(View.VISIBLE, act.findViewById(R.id.flMemoryPlay).getVisibility());
        assertEquals(4, p.aryBoard.length);
        // the preview shows the faces and takes no taps until they turn down
        assertFalse(faceDown(p, 0));
        // A tap during the preview opens nothing. Once 3000 ms have passed, the faces are down.
        click(p, 0);
        assertTrue(p.alOpenCells.isEmpty());
        idle(3000);
        assertTrue(faceDown(p, 0));

        // Two pairs matched without a miss take two moves, which earns the third star.
        matchAll(p);
        assertEquals(2, p.Moves);
        assertEquals(View.VISIBLE, p.llGameOver.getVisibility());
        assertEquals(R.drawable.memory_star, resOf(p.vRoot, R.id.ivStar3));

        // Restart puts a new fragment at the same level with zero moves.
        p.btnRestart.performClick();
        idle(100);
        assertNotSame(p, act.mpFragment);
        assertEquals(0, act.mpFragment.LevelPos);
        assertEquals(0, act.mpFragment.Moves);

        // Back from a level closes the fragment and returns to the pages instead of finishing. The
        // level's 3 stars now show on its slot and in the final score.
        act.onBackPressed();
        idle(100);
        assertNull(act.mpFragment);
        assertFalse(act.isFinishing());
        assertEquals(View.GONE, act.findViewById(R.id.flMemoryPlay).getVisibility());
        assertEquals("3", text(slot(0), R.id.tvScore));
        assertEquals("3", text(act.findViewById(R.id.clFinalScoreArea), R.id.tvScore));
    }

    @Test
    public void starsFollowTheMovesPerMatchAgainstThePackThresholdsAndNextPlaysOn() {
        start();
        // Preview off, so the board can be played at once.
        act.findViewById(R.id.ibPreview).performClick();
        Game_Memory_Play2 p = play(0);
        miss(p);
        miss(p);
        matchAll(p);
        // 4 moves for 2 matches: 200%, over 150 and within 250
        assertEquals(4, p.Moves);
        assertEquals(R.drawable.memory_star, resOf(p.vRoot, R.id.ivStar2));
        assertEquals(R.drawable.memory_star_off, resOf(p.vRoot, R.id.ivStar3));
        // The level's stored score is the 2 stars just earned.
        assertEquals(Integer.valueOf(2), gv.objAppData.getCustPackLevelTotalScoreList(0).get(0));
        // Pairs of moves and expected stars for level 0's 2 matches, with Moves set directly
        // before each getStars call. 3 moves is 150%, still 3 stars; 5 is 250%, still 2; 8 is
        // 400%, 1 star; 9 is 450%, none.
        int[][] movesStars = {{3, 3}, {5, 2}, {8, 1}, {9, 0}};
        for (int[] ms : movesStars) {
            p.Moves = ms[0];
            assertEquals(ms[1], p.getStars());
        }

        // Next opens level 1, with a 6-cell board, and slot 0 keeps its score of 2.
        p.btnNextLevel.performClick();
        idle(100);
        assertEquals(1, act.mpFragment.LevelPos);
        assertEquals(6, act.mpFragment.aryBoard.length);
        assertEquals("2", text(slot(0), R.id.tvScore));
    }

    @Test
    public void aTripleTakesEveryTypeOfOneInstrumentAndTheBombMixesTheBoard() {
        start();
        act.findViewById(R.id.ibPreview).performClick();
        // Two page turns reach the third pack, whose level 1 is a triple board with a bomb and
        // TotalMatches 3.
        act.findViewById(R.id.ib_Next).performClick();
        idle(1000);
        act.findViewById(R.id.ib_Next).performClick();
        idle(1000);
        Game_Memory_Play2 p = play(1);
        assertEquals(3, p.TotalMatches);

        // Cell 0 may hold the bomb, in which case cell 1's instrument is used. cellOf then finds
        // that instrument's three cells in board order.
        int a = cellOf(p, p.aryBoard[0].isBomb() ? p.aryBoard[1].CardIdx : p.aryBoard[0].CardIdx, 0);
        int inst = p.aryBoard[a].CardIdx;
        int a2 = cellOf(p, inst, a + 1), a3 = cellOf(p, inst, a2 + 1);
        String types = p.aryBoard[a].CardType + p.aryBoard[a2].CardType + p.aryBoard[a3].CardType;
        // Removing every "t" must leave two characters, so with one-letter types the triple holds
        // one word card and two other types.
        assertEquals(2, types.replace("t", "").length());
        click(p, a);
        click(p, a2);
        // Two open cards of a triple count no move yet. A third card of another instrument
        // completes a missed move, and after the delay all three turn face down.
        assertEquals(0, p.Moves);
        int other = 0;
        while (p.aryBoard[other].isBomb() || p.aryBoard[other].CardIdx == inst) other++;
        click(p, other);
        assertEquals(1, p.Moves);
        idle(1100);
        assertTrue(p.alOpenCells.isEmpty());
        assertTrue(faceDown(p, a) && faceDown(p, a2) && faceDown(p, other));

        // board records the layout. A bomb click costs a move and reshuffles: the order changes,
        // while the sorted list of cards stays the same.
        String before = board(p);
        int bomb = 0;
        while (!p.aryBoard[bomb].isBomb()) bomb++;
        click(p, bomb);
        assertEquals(2, p.Moves);
        idle(1100);
        assertNotEquals(before, board(p));
        assertEquals(sorted(before), sorted(board(p)));
        matchAll(p);
        assertEquals(View.VISIBLE, p.llGameOver.getVisibility());
    }

    boolean faceDown(Game_Memory_Play2 p, int cell) {
        // A face-down cell shows neither a picture drawable nor any text.
        return ((ImageView) p.aryCellViews[cell].findViewById(R.id.ivCard)).getDrawable() == null
                && text(p.aryCellViews[cell], R.id.tvCard).isEmpty();
    }

    String board(Game_Memory_Play2 p) {
        // Encodes each cell as its CardIdx, then its CardType, then a comma; it runs here before
        // any match.
        StringBuilder sb = new StringBuilder();
        for (Game_Memory_Play2.MemoryCard c : p.aryBoard)
            sb.append(c.CardIdx).append(c.CardType).append(',');
        return sb.toString();
    }

    String sorted(String board) {
        // Sorting the entries gives a form that ignores order, so two boards holding the same
        // cards compare equal.
        String[] cards = board.split(",");
        Arrays.sort(cards);
        return String.join(",", cards);
    }

    @Test
    public void fallingCardsDropDownTheirColumnAndWordsShowInTheGameLanguage() {
        // Seeds the game language "tw", which play reads into LangPath.
        gv.myDB.putString("SP_MEMORY_GAME_LANG_PATH", "tw");
        start();
        act.findViewById(R.id.ibPreview).performClick();
        act.findViewById(R.id.ib_Next).performClick();
        idle(1000);
        Game_Memory_Play2 p = play(2);
        assertEquals("tw", p.LangPath);

        // the last cell's instrument (a picture and a word): its card leaves a gap under the cards above
        int c1 = cellOf(p, p.aryBoard[p.aryBoard.length - 1].CardIdx, 0), c2 = p.aryBoard.length - 1;
        int word = p.aryBoard[c1].CardType.equals("t") ? c1 : c2;
        click(p, c1);
        click(p, c2);
        // The expected word is field 3 of the card's "|"-separated cards_data entry, taking its
        // first ";"-separated part.
        String tw = act.getResources().getStringArray(R.array.cards_data)[p.aryBoard[word].CardIdx].split("\\|")[3];
        // The listed characters are removed before the comparison with the cell's text.
        assertEquals(tw.split(";")[0].replaceAll("[\u3100-\u312F\u02C7\u02CA\u02CB\u02D9]", ""),
                text(p.aryCellViews[word], R.id.tvCard));
        idle(1100);
        assertEquals(1, p.Matches);
        // After the delay the pair counts as one match. The loop then checks that no card sits
        // directly above an empty cell, the cell below i being i + Columns.
        for (int i = 0; i + p.Columns < p.aryBoard.length; i++)
            assertFalse(p.aryBoard[i] != null && p.aryBoard[i + p.Columns] == null);
    }

    @Test
    public void offlineTheLevelsFromTheThirdOnAreRefused() {
        start();
        // The network is cut after start. Level index 2 is then refused with the no-connection
        // message and no fragment, while level 1 still opens.
        shadowOf(act.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        play(2);
        assertNull(act.mpFragment);
        assertEquals(act.getString(R.string.NoInternetConnected),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, play(1).LevelPos);
    }
}
