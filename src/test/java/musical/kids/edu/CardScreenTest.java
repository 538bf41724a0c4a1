/*
 * Drives the card screen under Robolectric along the app's own path: the main screen's seek bar
 * picks a page, its open button records an intent, and the Card activity is built from that
 * intent. Before each test the device is offline, the ad note is marked seen, and every media
 * player gets a one-second fake length. Tests then move the main looper's clock by set amounts
 * with idle, so that dialogs, animations and speech completions run. They check the selected page
 * view, the resource ids behind drawables and how many animations each view has started. Card
 * progress is written straight into gv.vm_card by finishCards, and Statics.reset runs after every
 * test.
 */
package musical.kids.edu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

import my.card.lib.common.VM_Card2;
import my.card.lib.lite.Puzzle;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.AD_Manager;
import my.card.lib.ui.CNText;
import my.card.lib.ui.MyGridView;
import my.card.lib.ui.TWText;

// The card screen, opened from the main screen as the app opens it.
@RunWith(RobolectricTestRunner.class)
public class CardScreenTest {

    /**
     * The running application. Its CateID names the preferences file, and the tests read and
     * change its objAppData, vm_card, objADMgr and objPromoMgr directly.
     */
    GlobalVariable gv;
    /**
     * The preferences file the app reads its counters from; tests store values such as
     * ClickSpeechCount here before opening the screen.
     */
    SharedPreferences sp;
    ConnectivityManager cm;
    /**
     * The active network as it was before prepare cleared it, kept so a test can go back online
     * with shadowOf(cm).setActiveNetworkInfo(online).
     */
    NetworkInfo online;
    /**
     * Kept so a test can pause and resume the same Card activity it opened.
     */
    ActivityController<Card> controller;

    @Before
    public void setUp() {
        gv = (GlobalVariable) RuntimeEnvironment.getApplication();
        sp = gv.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
        cm = (ConnectivityManager) gv.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This must be read before prepare runs, because prepare sets the active network to null.
        online = cm.getActiveNetworkInfo();
        prepare(gv);
    }

    // Offline, the ad note seen, sounds that play; a played file is known by where it starts in the package.
    static void prepare(GlobalVariable gv) {
        // Every data source gets a 1000 ms length, so a started player reports playing until the
        // looper has moved more than one second; that is why the tests idle 1100 ms after a
        // speech.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The data source key becomes "@" plus the start offset and ignores the descriptor itself,
        // so two separate opens of the same asset compare equal; asset relies on this.
        DataSource.setFileDescriptorTransform((fd, offset) -> "@" + offset);
        // With no active network the app sees the device as offline.
        shadowOf((ConnectivityManager) gv.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // commit writes synchronously, so the flag is stored before any activity reads it.
        gv.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE).edit().putBoolean("HasShowADWarningDialog", true).commit();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs @After methods even when a test fails, so static changes such as
        // AD_Manager.AD_Off_Flag are handed to Statics.reset every time.
        Statics.reset();
    }

    static Main startMain() {
        return Launch.main();
    }

    // The main screen's open-cards button at this page, then the screen it starts.
    static ActivityController<Card> cards(Main main, int page) {
        // The page is passed as seek bar progress. The click only records the intent under
        // Robolectric, and getNextStartedActivity takes it from the shadow's queue so the Card can
        // be built from it.
        main.sbPages.setProgress(page);
        main.findViewById(R.id.btnOpenBook).performClick();
        // setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(Card.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    Card open(int page) {
        // The controller is stored so that pause and resume act on this same activity.
        controller = cards(startMain(), page);
        idle(2000); // the intro dialog (0.7 s), the menu closing (1.5 s)
        return controller.get();
    }

    static void idle(long ms) {
        // idleFor advances the paused main looper's clock by ms and runs every task that falls due
        // within that time, including posted delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static View page(Card c) {
        return c.g.getSelectedView();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
     * has no such id.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int resId(Drawable d) {
        // The id of the resource the drawable was created from; tests compare it with R.drawable
        // ids to tell which icon or background is shown.
        return shadowOf(d).getCreatedFromResId();
    }

    static int animations(View v) {
        // The count grows with each animation the view starts, so a value of 2 after 1 means one
        // more pulse.
        return shadowOf(v).getAnimations().size();
    }

    static DataSource asset(String path) throws IOException {
        // The descriptor is closed at once. The transform keys only on the start offset, so the
        // returned DataSource still equals what the player was given.
        try (AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd(path)) {
            return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        }
    }


    void swipe(View g, int dx) {
        // One DOWN at the centre, four MOVEs each dx/4 further and 10 ms apart, then UP at dx
        // after 50 ms; for example dx = -150 ends 150 px left of centre, which turns to the next
        // card.
        long t = SystemClock.uptimeMillis();
        float x = g.getWidth() / 2f, y = g.getHeight() / 2f;
        g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++)
            g.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4f, y, 0));
        g.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Time for the fling to settle and the new selection to take effect.
        idle(1000);
    }

    void finishCards(int from, int to, String... keys) {
        // Indices run from..to inclusive and are 0-based, so finishCards(1, 19, ...) covers cards
        // 2 to 20; getCardName gives the key that vm_card stores each task under.
        String[] data = gv.objAppData.GetDataArray();
        for (int i = from; i <= to; i++)
            for (String key : keys)
                gv.vm_card.SetCardKeyValue(gv.objAppData.getCardName(data, i, true), key, true);
        gv.vm_card.FirstFinish = false;
    }

    @Test
    public void openCardsStartsTheCardScreenAtTheChosenPage() {
        // Progress 5 reaches the Card twice: as the PageNo extra and as the selected position.
        Main main = startMain();
        main.sbPages.setProgress(5);
        main.findViewById(R.id.btnOpenBook).performClick();
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(Card.class.getName(), card.getComponent().getClassName());
        assertEquals(5, card.getIntExtra("PageNo", -1));
        assertEquals(5, Robolectric.buildActivity(Card.class, card).setup().get().g.getSelectedItemPosition());
    }

    @Test
    public void prevNextAndSwipeTurnOneCardWrapAtBothEndsAndEachPageShowsItsCard() {
        Card c = open(0);
        View p = page(c);
        // There are 20 items here with no promotion page, because ClickSpeechCount is still below
        // its threshold.
        assertEquals("1 / 20", text(p, R.id.tvCardNo));
        assertNotNull(((BitmapDrawable) ((ImageView) p.findViewById(R.id.ivCard)).getDrawable()).getBitmap());
        assertEquals("Piano", text(p, R.id.tvCardText1));
        // tw: each character with its Zhuyin beside it
        ViewGroup tw = (ViewGroup) ((TWText) ((ViewGroup) p.findViewById(R.id.llSecondWord)).getChildAt(1)).getChildAt(0);
        assertEquals("鋼", ((TextView) tw.getChildAt(0)).getText().toString());
        assertEquals("ㄍ\nㄤ", ((TextView) tw.getChildAt(1)).getText().toString());
        // visual memory, first visit: no going back from the first card yet
        assertFalse(c.ibtnPrev.isEnabled());
        // Once the first-visit hint counts as shown, ibtnPrev is enabled on the first card again,
        // as checked below.
        gv.objAppData.setFirstInVMHint(true);

        c.ibtnNext.performClick();
        idle(1000);
        assertEquals("2 / 20", text(page(c), R.id.tvCardNo));
        // A leftward drag goes forward from position 1 to 2, and the rightward drag below comes
        // back to 1.
        swipe(c.g, -150);
        assertEquals(2, c.g.getSelectedItemPosition());
        swipe(c.g, 150);
        assertEquals(1, c.g.getSelectedItemPosition());
        c.ibtnPrev.performClick();
        idle(1000);
        assertEquals(0, c.g.getSelectedItemPosition());
        // On the first card the previous button shows gotoend and wraps to position 19 ("20 /
        // 20"); there the next button shows restart and wraps to 0.
        assertEquals(R.drawable.gotoend, resId(c.ibtnPrev.getDrawable()));
        assertTrue(c.ibtnPrev.isEnabled());
        c.ibtnPrev.performClick();
        idle(1000);
        assertEquals("20 / 20", text(page(c), R.id.tvCardNo));
        assertEquals(R.drawable.restart, resId(c.ibtnNext.getDrawable()));
        c.ibtnNext.performClick();
        idle(1000);
        assertEquals(0, c.g.getSelectedItemPosition());

        // cn: each character with its pinyin above it (language 1 set to cn, as the menu sets it)
        gv.objAppData.setFirstLangPath(2);
        // The menu's change listener is called directly, so the pages are rebuilt with the new
        // first language just as after a menu change.
        c.myCardMenu.getOnCardMenuChangeListener().onCardConfigChange();
        idle(100);
        ViewGroup cn = (ViewGroup) ((CNText) ((ViewGroup) page(c).findViewById(R.id.llFirstWord)).getChildAt(1)).getChildAt(0);
        assertEquals("gāng", text(cn, R.id.tvPinYin));
        assertEquals("钢", text(cn, R.id.tvCNWord));
    }

    @Test
    public void speechPlaysTheCardsSoundInEachLanguageWithAStopIconWhilePlaying() throws Exception {
        // Page 1 is the violin card, so each language's sound is that card's asset under its
        // language folder.
        Card c = open(1);
        c.ibtnCardSpeech1.performClick();
        assertEquals(asset("musical/en/violin.mp3"), shadowOf(c.mpSpeech1).getDataSource());
        assertTrue(c.mpSpeech1.isPlaying());
        assertEquals(R.drawable.stop_b, resId(c.ibtnCardSpeech1.getDrawable()));
        // 1100 ms passes the 1000 ms fake length, so the completion puts the speech icon back.
        idle(1100);
        assertFalse(c.mpSpeech1.isPlaying());
        assertEquals(R.drawable.speech_b, resId(c.ibtnCardSpeech1.getDrawable()));

        c.ibtnCardSpeech2.performClick();
        assertEquals(asset("musical/tw/violin.mp3"), shadowOf(c.mpSpeech2).getDataSource());
        assertTrue(c.mpSpeech2.isPlaying());
        assertEquals(R.drawable.stop_o, resId(c.ibtnCardSpeech2.getDrawable()));
        idle(1100);
        assertEquals(R.drawable.speech_o, resId(c.ibtnCardSpeech2.getDrawable()));

        // no second language: its button goes
        gv.objAppData.setSecLangPath("");
        c.myCardMenu.getOnCardMenuChangeListener().onCardConfigChange();
        // Only the second button is hidden; the first language's button stays visible.
        assertEquals(View.GONE, c.ibtnCardSpeech2.getVisibility());
        assertEquals(View.VISIBLE, c.ibtnCardSpeech1.getVisibility());
    }

    @Test
    public void leavingTheScreenLeavesTheDeviceAudioModeAlone() {
        Card c = open(1);
        // The audio mode is read after onPause has run.
        controller.pause();
        assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) c.getSystemService(Context.AUDIO_SERVICE)).getMode());
    }

    @Test
    public void visualMemoryCardTurnsFromBlackToGreyAndATapPulsesItsUnfinishedTasks() {
        Card c = open(0);
        Dialog intro = ShadowDialog.getLatestDialog();
        // The intro appears during open's two-second idle; Reset is disabled because no card has
        // progress yet.
        assertTrue(intro.isShowing());
        assertFalse(intro.findViewById(R.id.btnReset).isEnabled());
        intro.findViewById(R.id.btnGo).performClick();
        idle(800); // then the first-visit hint taps the card
        // card_bg_q2 is the untouched look; one animation each on speech 2 and puzzle is the first
        // hint pulse.
        assertEquals(R.drawable.card_bg_q2, resId(page(c).findViewById(R.id.llCardBg).getBackground()));
        assertEquals(1, animations(c.ibtnCardSpeech2));
        assertEquals(1, animations(c.ibtnPuzzle));
        assertEquals(View.VISIBLE, c.ibtnHintStep1.getVisibility());

        c.ibtnCardSpeech1.performClick();
        View word = page(c).findViewById(R.id.llFirstWord);
        assertEquals(View.VISIBLE, word.getVisibility());
        // The first word is shown at once with amCardText1 as its fly-in animation.
        assertSame(c.amCardText1, word.getAnimation());
        idle(1100); // the word flies in, the page is drawn again, the speech ends and the hint taps
        // With one task done the card turns to card_bg_2, and the hint pulses both remaining
        // buttons a second time.
        assertEquals(R.drawable.card_bg_2, resId(page(c).findViewById(R.id.llCardBg).getBackground()));
        assertEquals(2, animations(c.ibtnCardSpeech2));
        assertEquals(2, animations(c.ibtnPuzzle));
        assertEquals(View.VISIBLE, c.ibtnHintStep2.getVisibility());

        c.ibtnCardSpeech2.performClick();
        idle(1100);
        assertEquals(View.VISIBLE, page(c).findViewById(R.id.llSecondWord).getVisibility());
        // With both speeches done the card is GrayScale; speech 2 stops pulsing (still 2) while
        // the puzzle, the last task, reaches 3.
        assertEquals(VM_Card2.CardImageStates.GrayScale, gv.vm_card.GetCardState("piano"));
        assertEquals(2, animations(c.ibtnCardSpeech2));
        assertEquals(3, animations(c.ibtnPuzzle));
        assertEquals(View.VISIBLE, c.ibtnHintStep3.getVisibility());
    }

    @Test
    public void puzzleButtonStartsThePuzzleAndItsSuccessPlaysTheFinishEffectThenTheCollectionWithTheAllFinishedMessage() {
        startMain();
        // Cards 2 to 20 are fully done and card 1 has both speeches, so the puzzle on card 1 is
        // the only task left in the whole set.
        finishCards(1, 19, VM_Card2.ClickSpeech1, VM_Card2.ClickSpeech2, VM_Card2.FinishPuzzle);
        finishCards(0, 0, VM_Card2.ClickSpeech1, VM_Card2.ClickSpeech2);
        sp.edit().putInt("PuzzleMode_v3", 2).commit();
        Card c = open(0);
        c.ibtnPuzzle.performClick();
        // The puzzle is started for result with request code 1, card number 0 and card type "a".
        ShadowActivity.IntentForResult puzzle = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(Puzzle.class.getName(), puzzle.intent.getComponent().getClassName());
        assertEquals(1, puzzle.requestCode);
        assertEquals(0, puzzle.intent.getIntExtra("CardNo", -1));
        assertEquals("a", puzzle.intent.getStringExtra("CardType"));

        // The Card is paused while the puzzle activity is in front, as it would be on a device.
        controller.pause();
        Puzzle p = Robolectric.buildActivity(Puzzle.class, puzzle.intent).setup().windowFocusChanged(true).get();
        idle(1700);
        p.objPuzzleFlip.getChildAt(0).performClick();
        p.objPuzzleFlip.getChildAt(2).performClick();
        // Five seconds let the success effect run until the puzzle finishes itself.
        idle(5000);
        assertTrue(p.isFinishing());

        // After resuming, the page plays a ScaleAnimation and takes the candy background of a
        // fully finished card.
        controller.resume();
        idle(100);
        View done = page(c);
        assertTrue(shadowOf(done).getAnimations().get(0) instanceof ScaleAnimation);
        assertEquals(R.drawable.card_bg_candy, resId(done.findViewById(R.id.llCardBg).getBackground()));
        // Two more seconds bring the all-finished path: the flag is set, the collection screen is
        // started for result, and the toast shows.
        idle(2000);
        assertTrue(gv.vm_card.isFinishAllPuzzles);
        assertEquals(my.card.lib.lite.Coll.class.getName(), shadowOf(c).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(gv.getString(R.string.FinishAllPuzzleMsg), ShadowToast.getTextOfLatestToast());
        assertTrue(c.ibtnPuzzle.isClickable());
    }

    @Test
    public void lockedCardShowsTheLockPageRefusesSpeechAndPuzzleWithTheProOfferAndTheRewardAdHasNoFill() {
        Card c = open(12); // LockCardsIdx ;12;15;
        View lock = page(c);
        // The lock page is a different layout without llCardRoot, but it still shows the card
        // number 13 (index 12 + 1).
        assertNull(lock.findViewById(R.id.llCardRoot));
        assertEquals("13 / 20", text(lock, R.id.tvCardNo));

        c.ibtnCardSpeech1.performClick();
        Dialog pro = MainScreenTest.dialogWith(c, R.string.ProMsg);
        assertFalse(c.mpSpeech1.isPlaying());
        ((android.support.v7.app.AlertDialog) pro).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals("market://details?id=musical.kids.edu.pro", shadowOf(c).getNextStartedActivity().getDataString());
        pro.dismiss();
        // The puzzle button on a locked card brings the same offer and starts no activity.
        c.ibtnPuzzle.performClick();
        assertNotNull(MainScreenTest.dialogWith(c, R.string.ProMsg));
        assertNull(shadowOf(c).getNextStartedActivity());

        // Online, the reward ad is tried; it fails to load in tests, so LoadFail shows and the
        // card stays locked.
        shadowOf(cm).setActiveNetworkInfo(online);
        lock.findViewById(R.id.ibRewardAD).performClick();
        idle(100);
        assertNotNull(MainScreenTest.dialogWith(c, R.string.LoadFail));
        assertTrue(gv.objPromoMgr.isLockCard(12));
        assertNull(page(c).findViewById(R.id.llCardRoot));
    }

    @Test
    public void lastPageIsThePromotionWithTheAppsGridAndNoSpeechPuzzleMenuOrPen() {
        sp.edit().putInt("ClickSpeechCount", 30).commit(); // reaches "Y;4;30"
        Card c = open(19);
        shadowOf(cm).setActiveNetworkInfo(online);
        // 21 items are 20 cards plus the promotion page at index 20.
        assertEquals(21, c.g.getCount());
        c.ibtnNext.performClick();
        idle(1000);
        View promo = page(c);
        assertNotNull(((MyGridView) promo.findViewById(R.id.mgvMyApps)).getAdapter());
        assertEquals(View.GONE, promo.findViewById(R.id.ibClose).getVisibility());
        assertEquals(View.INVISIBLE, c.ibtnCardSpeech1.getVisibility());
        assertEquals(View.INVISIBLE, c.ibtnCardSpeech2.getVisibility());
        assertEquals(View.INVISIBLE, c.ibtnPuzzle.getVisibility());
        // Index 20 refuses speech, puzzle and the card menu; the second language is masked and
        // ibFun2 is hidden.
        assertFalse(c.CheckSpeechRunOrNot(20));
        assertFalse(c.CheckPuzzleRunOrNot(20));
        assertFalse(c.CardMenuVisible(20));
        assertEquals(View.VISIBLE, c.myCardMenu.findViewById(R.id.ivLang2Mask).getVisibility());
        assertEquals(View.GONE, c.ibFun2.getVisibility());
        // Next from the promotion page wraps to the first card.
        c.ibtnNext.performClick();
        idle(1000);
        assertEquals(0, c.g.getSelectedItemPosition());
    }

    // the rules behind the card states, the intro reset, the lock, the offline gate and the promotion page

    @Test
    public void eachPageTakesTheLookOfItsCardsStateAndASecondLanguageIsATaskOnlyWhenSet() {
        // Progress per index: 0 none, 1 speech 1, 2 all three tasks, 3 speech 1 and puzzle.
        startMain();
        finishCards(1, 1, VM_Card2.ClickSpeech1);
        finishCards(2, 2, VM_Card2.ClickSpeech1, VM_Card2.ClickSpeech2, VM_Card2.FinishPuzzle);
        finishCards(3, 3, VM_Card2.ClickSpeech1, VM_Card2.FinishPuzzle);
        Card c = open(0);
        int[] bg = {R.drawable.card_bg_q2, R.drawable.card_bg_2, R.drawable.card_bg_candy, R.drawable.card_bg_2};
        for (int i = 0; i < 4; i++) {
            // Views are built straight from the adapter, so all four pages are checked without
            // turning to them.
            View v = c.g.getAdapter().getView(i, null, c.g);
            assertEquals(bg[i], resId(v.findViewById(R.id.llCardBg).getBackground()));
            // Only the fully finished card's image has no colour filter.
            assertEquals(i == 2, ((ImageView) v.findViewById(R.id.ivCard)).getColorFilter() == null);
            assertEquals(i > 0, v.findViewById(R.id.llFirstWord).getVisibility() == View.VISIBLE);
            // The second word shows only where speech 2 was done, so index 3 keeps card_bg_2 like
            // index 1.
            assertEquals(i == 2, v.findViewById(R.id.llSecondWord).getVisibility() == View.VISIBLE);
        }
        // With no second language, speech 2 is no longer a task, so index 3 counts as finished
        // too: two finished cards, indices 2 and 3.
        gv.objAppData.setSecLangPath("");
        assertEquals(VM_Card2.CardImageStates.Org, gv.vm_card.GetCardState("drum"));
        assertEquals(2, gv.vm_card.GetVMCardFinishCount());
    }

    @Test
    public void introDialogResetClearsTheCardsOnlyAfterConfirming() {
        startMain();
        // Card 0 has progress, so the intro's Reset is enabled.
        finishCards(0, 0, VM_Card2.ClickSpeech1);
        gv.objAppData.setFirstInVMHint(true);
        Card c = open(0);
        Dialog intro = ShadowDialog.getLatestDialog();
        intro.findViewById(R.id.btnReset).performClick();
        assertFalse(intro.isShowing());
        // Reset only closes the intro and asks to confirm; the progress stays until the positive
        // button is pressed.
        assertTrue(gv.vm_card.isDirty());
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(gv.vm_card.isDirty());
        assertFalse(gv.objAppData.hasShowFirstInVMHint());
        // Confirming clears all progress and the hint flag, so the first card looks untouched
        // again.
        assertEquals(R.drawable.card_bg_q2, resId(page(c).findViewById(R.id.llCardBg).getBackground()));
    }

    @Test
    public void aListedCardIsLockedUntilItsRewardOrWithoutRewardAdsUntilEnoughCardsAndAnAdClick() {
        Card c = open(11);
        assertFalse(gv.objPromoMgr.isLockCard(11));
        assertTrue(gv.objPromoMgr.isLockCard(15));
        // A rewarded key for card 12 unlocks it, so turning from 11 shows a normal card page.
        gv.objAppData.AddRewardedAdKey("12");
        assertFalse(gv.objPromoMgr.isLockCard(12));
        c.ibtnNext.performClick();
        idle(1000);
        assertNotNull(page(c).findViewById(R.id.llCardRoot));

        // Without reward ads a listed card unlocks only when an ad was clicked and enough cards
        // are finished: with a click and none finished it stays locked, after four it opens, and
        // without the click it locks again.
        gv.objADMgr.isRewardADFunEnabled = false;
        assertTrue(gv.objPromoMgr.isLockCard(15));
        gv.objADMgr.isClickAd = true;
        assertTrue(gv.objPromoMgr.isLockCard(15)); // fewer than 4 cards finished
        finishCards(0, 3, VM_Card2.ClickSpeech1, VM_Card2.ClickSpeech2, VM_Card2.FinishPuzzle);
        assertFalse(gv.objPromoMgr.isLockCard(15));
        gv.objADMgr.isClickAd = false;
        assertTrue(gv.objPromoMgr.isLockCard(15));
    }

    @Test
    public void pastTheOfflineCardsSpeechAndPuzzleNeedTheInternetUnlessAdsAreOff() {
        Card c = open(8); // offline_cards 8
        c.ibtnCardSpeech1.performClick();
        assertNotNull(MainScreenTest.dialogWith(c, R.string.NoInternetConnected));
        assertFalse(c.mpSpeech1.isPlaying());
        // Offline, index 8 refuses speech and puzzle while index 7 allows both.
        assertFalse(c.CheckPuzzleRunOrNot(8));
        assertTrue(c.CheckSpeechRunOrNot(7));
        assertTrue(c.CheckPuzzleRunOrNot(7));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Going online is enough to allow speech on index 8.
        assertTrue(c.CheckSpeechRunOrNot(8));
        shadowOf(cm).setActiveNetworkInfo(null);
        // With ads off, index 8 is allowed even offline.
        AD_Manager.AD_Off_Flag = true;
        assertTrue(c.CheckSpeechRunOrNot(8));
        assertTrue(c.CheckPuzzleRunOrNot(8));
    }

    @Test
    public void promotionPageComesWithTheCountersOrTheForcedFlagButNotWithNoOrPure() {
        sp.edit().putInt("ClickSpeechCount", 29).commit();
        Card c = open(0);
        // A count of 29 is one short, so only the 20 cards are shown.
        assertEquals(20, c.GetTotalCards());
        gv.PuzzleFinishCount = 1;
        // A single finished puzzle is enough to add the page.
        assertEquals(21, c.GetTotalCards());
        gv.PuzzleFinishCount = 0;
        finishCards(0, 3, VM_Card2.ClickSpeech1, VM_Card2.ClickSpeech2, VM_Card2.FinishPuzzle);
        // Four fully finished cards also add it.
        assertEquals(21, c.GetTotalCards());
        // The N flag removes the page even with the counters met.
        gv.objADMgr.ShowMyappsFlag = "N;4;30";
        assertEquals(20, c.GetTotalCards());
        gv.objADMgr.ShowMyappsFlag = "Y";   // no counts: 4 finished cards, as "Y;4;30"
        assertEquals(21, c.GetTotalCards());
        // The F flag forces the page even with thresholds far above the counters.
        gv.objADMgr.ShowMyappsFlag = "F;100;100";
        assertEquals(21, c.GetTotalCards());
        // When the pure version string matches the app's own version, the page is dropped whatever
        // the flag says.
        gv.objADMgr.PureVerStr = my.card.lib.common.MyTools.GetAppVerStr(gv);
        assertEquals(20, c.GetTotalCards());
    }
}
