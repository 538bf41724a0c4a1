/*
 * Drives the card screen's menu through Robolectric: the language pickers, the reading aids, the
 * panel's open and close timing, the locked-card masks, the collection and more-apps buttons, and
 * Home. Setup and the helpers prepare, cards, startMain, idle, page, text and asset come from the
 * static import of CardScreenTest. The small static helpers here click a menu row, pick an item in
 * the dialog it opens and read the labels and word views back. Each test then checks the saved
 * preferences as well as the views.
 */
package musical.kids.edu;

import static musical.kids.edu.CardScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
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

import my.card.lib.app.Constants;
import my.card.lib.lite.Coll;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.ui.CNText;
import my.card.lib.ui.CardMenu3;
import my.card.lib.ui.TWText;

// The card menu on the card screen, opened from the main screen as the app opens it.
@RunWith(RobolectricTestRunner.class)
public class CardMenuTest {

    /**
     * The application object, through which the tests read and write preferences and app data.
     */
    GlobalVariable gv;
    /**
     * Kept so a test can pause the card screen it opened.
     */
    ActivityController<Card> controller;

    @Before
    public void setUp() {
        gv = (GlobalVariable) RuntimeEnvironment.getApplication();
        prepare(gv);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, failing ones included, as JUnit's @After does.
        Statics.reset();
    }

    /**
     * Opens the card screen at the page, then lets 2000 ms pass: past the 1.4–1.9 s in which the
     * panel test sees the panel close, so the panel is closed when a test starts.
     */
    Card open(int page) {
        controller = cards(startMain(), page);
        idle(2000);
        return controller.get();
    }

    /**
     * SlidingPanel makes the content INVISIBLE only once a close has finished, so VISIBLE means
     * open or still sliding.
     */
    static boolean isOpen(Card c) {
        return c.myCardMenu.findViewById(R.id.panelContent).getVisibility() == View.VISIBLE;
    }

    // A language row's picker, with its list of languages.
    static ListView langs(Card c, int rowId) {
        // Clicking the row opens the picker dialog; its language list is taken from the latest
        // dialog shown.
        c.myCardMenu.findViewById(rowId).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.lvLangs);
    }

    // Picks an item in the list, then closes the picker.
    static void pick(ListView lv, int item) {
        // The item view comes from the adapter itself, and the id passed is 0; the dialog is
        // closed through its own close button, and 100 ms pass for whatever the close posts.
        lv.performItemClick(lv.getAdapter().getView(item, null, lv), item, 0);
        lv.getRootView().findViewById(R.id.ivDlg_Close).performClick();
        idle(100);
    }

    static String row(ListView lv, int i) {
        // Builds a fresh row view from the adapter and reads its label, so the row need not be on
        // screen.
        return text(lv.getAdapter().getView(i, null, lv), R.id.tvLangText);
    }

    static View word(Card c, int wordId) {
        // The word container's child at index 1, whose class (CNText or TWText) tells which
        // language's text it shows.
        return ((ViewGroup) page(c).findViewById(wordId)).getChildAt(1);
    }

    static RadioGroup aids(Card c, int aidId) {
        return c.myCardMenu.findViewById(aidId).findViewById(R.id.rgpLangAid);
    }

    @Test
    public void languageOneRowListsTheLanguagesAndTheChosenOneLabelsTheRowTheCardsAndSpeechOne() throws Exception {
        // Page 1; the first language's list has 3 entries, with index 2 being 简体中文.
        Card c = open(1);
        ListView lv = langs(c, R.id.llFirstLang);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("English", row(lv, 0));
        assertEquals("简体中文", row(lv, 2));

        pick(lv, 2);
        assertEquals("cn", gv.myDB.getString(Constants.PREF_KEY_CARD_FIRST_LANG_PATH, ""));
        assertEquals("简体中文", text(c.myCardMenu, R.id.tvLang1));
        assertTrue(word(c, R.id.llFirstWord) instanceof CNText);
        assertEquals(View.VISIBLE, c.myCardMenu.findViewById(R.id.llLangAid1).getVisibility());
        c.ibtnCardSpeech1.performClick();
        // The speech source now comes from the cn folder of the assets.
        assertEquals(asset("musical/cn/violin.mp3"), shadowOf(c.mpSpeech1).getDataSource());
    }

    @Test
    public void panelOpensAtTheStartClosesAfterASecondAndAHalfAndOnATapAPageTurnOrAPause() {
        // Unlike open, no time passes first, so the panel is still open at the start.
        controller = cards(startMain(), 1);
        Card c = controller.get();
        assertTrue(isOpen(c));
        idle(1400);
        assertTrue(isOpen(c));
        // 1400 + 500 = 1900 ms in all: the panel closes between 1.4 and 1.9 s.
        idle(500);
        assertFalse(isOpen(c));

        View handle = c.myCardMenu.findViewById(R.id.panelHandle);
        handle.performClick();
        assertTrue(isOpen(c));
        page(c).findViewById(R.id.ivCard).performClick();
        assertFalse(isOpen(c));
        handle.performClick();
        c.ibtnNext.performClick();
        assertFalse(isOpen(c));
        // The page turn's slide is allowed to finish before the panel is reopened for the pause
        // check.
        idle(1000);
        handle.performClick();
        controller.pause();
        assertFalse(isOpen(c));
    }

    @Test
    public void languageTwoNoneRowHidesSpeechTwoAndGreysTheRowAndAnotherBringsThemBack() {
        Card c = open(1);
        ListView lv = langs(c, R.id.llSecLang);
        // 4 entries: an empty pick at index 0, so each language sits one place lower than in the
        // first list.
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals(gv.getString(R.string.PickEmptyLang), row(lv, 0));
        assertEquals("English", row(lv, 1));

        pick(lv, 0);
        TextView tvLang2 = c.myCardMenu.findViewById(R.id.tvLang2);
        assertEquals("", gv.objAppData.getSecLangPath());
        assertEquals(gv.getString(R.string.PickEmptyLang), tvLang2.getText().toString());
        assertEquals(gv.getResources().getColor(R.color.DKGRAY), tvLang2.getCurrentTextColor());
        assertEquals(View.GONE, c.ibtnCardSpeech2.getVisibility());
        assertEquals(View.GONE, c.myCardMenu.findViewById(R.id.llLangAid2).getVisibility());

        // Index 3 here is 简体中文, which is index 2 in the first list.
        pick(langs(c, R.id.llSecLang), 3);
        assertEquals("cn", gv.objAppData.getSecLangPath());
        assertEquals("简体中文", tvLang2.getText().toString());
        assertEquals(gv.getResources().getColor(R.color.orange), tvLang2.getCurrentTextColor());
        assertEquals(View.VISIBLE, c.ibtnCardSpeech2.getVisibility());
        assertTrue(word(c, R.id.llSecondWord) instanceof CNText);
    }

    @Test
    public void languageRowsAreMaskedOnALockedCardAndOpenOnTheLastCardWhenThereIsNoPromotionPage() {
        // Page 12 is a locked card, so the second-language row is masked and disabled.
        Card c = open(12);
        assertEquals(View.VISIBLE, c.myCardMenu.findViewById(R.id.ivLang2Mask).getVisibility());
        assertFalse(c.myCardMenu.findViewById(R.id.tvLang2).isEnabled());
        // Index 19 is the last of the 20 cards (see "7 / 20" below), which opens the rows.
        c.g.setSelection(19);
        idle(1000);
        assertEquals(View.GONE, c.myCardMenu.findViewById(R.id.ivLang2Mask).getVisibility());
        assertTrue(c.myCardMenu.findViewById(R.id.tvLang2).isEnabled());
    }

    @Test
    public void aidsOfferPhoneticPinyinOrNoneForTwAndPinyinOrNoneForCnSavedAndAppliedToTheWords() {
        Card c = open(1);
        // language 1 English: no aids; language 2 tw: phonetic first
        assertEquals(View.GONE, c.myCardMenu.findViewById(R.id.llLangAid1).getVisibility());
        RadioGroup tw = aids(c, R.id.llLangAid2);
        // tw starts in the first aid, Phonetic.
        assertEquals(R.id.rbLangAid1, tw.getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, tw.findViewById(R.id.rbLangAid1).getVisibility());
        tw.findViewById(R.id.rbLangAid2).performClick();
        idle(100);
        assertEquals(CardMenu3.ShowMode.PinYin.ordinal(), gv.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE).getInt(CardMenu3.PREF_CARD_MENU_TW_TEXT_EXTRA, -1));
        ViewGroup cell = (ViewGroup) ((TWText) word(c, R.id.llSecondWord)).getChildAt(0);
        // In PinYin mode a TWText cell holds the pinyin first and the character below it, so child
        // 0 is the pinyin.
        assertEquals("xiǎo", ((TextView) cell.getChildAt(0)).getText().toString());
        tw.findViewById(R.id.rbLangAid3).performClick();
        idle(100);
        // None leaves only the character in each cell.
        assertEquals(1, ((ViewGroup) ((TWText) word(c, R.id.llSecondWord)).getChildAt(0)).getChildCount());

        pick(langs(c, R.id.llFirstLang), 2);
        RadioGroup cn = aids(c, R.id.llLangAid1);
        // For cn the Phonetic choice is hidden and PinYin is the one checked.
        assertEquals(View.GONE, cn.findViewById(R.id.rbLangAid1).getVisibility());
        assertEquals(R.id.rbLangAid2, cn.getCheckedRadioButtonId());
        cn.findViewById(R.id.rbLangAid3).performClick();
        idle(100);
        // The cn aid for language one is saved under its own key, apart from the tw one.
        assertEquals(CardMenu3.ShowMode.None.ordinal(), gv.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE).getInt(CardMenu3.PREF_CARD_MENU_CN_TEXT_EXTRA1, -1));
        assertEquals(View.GONE, word(c, R.id.llFirstWord).findViewById(R.id.tvPinYin).getVisibility());
    }

    @Test
    public void collectionOpensTheCollectionAndTheCardTappedThereIsShown() {
        Card c = open(1);
        c.myCardMenu.ibtnCollection.performClick();
        ShadowActivity.IntentForResult coll = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(Coll.class.getName(), coll.intent.getComponent().getClassName());
        // The collection is started for a result and is told that the menu opened it.
        assertEquals("CARD_MENU", coll.intent.getStringExtra("FROM"));

        Coll grid = Robolectric.buildActivity(Coll.class, coll.intent).setup().get();
        // Item 6 is tapped in a real Coll activity, and its result is fed back to the card screen
        // as the system would.
        grid.gvCards.performItemClick(grid.gvCards.getAdapter().getView(6, null, grid.gvCards), 6, 6);
        shadowOf(c).receiveResult(coll.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        idle(1000);
        assertEquals(6, c.g.getSelectedItemPosition());
        // Positions count from zero, so position 6 shows as card 7.
        assertEquals("7 / 20", text(page(c), R.id.tvCardNo));
    }

    @Test
    public void moreAppsShowsThePromotedAppsGridAndHomeGoesBackToTheMainScreenWhichChecksTheRatePrompt() {
        // 30 speech clicks: past the more-apps counter ("Y;4;30") and the rate prompt's ("Y;20;3;7")
        gv.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE).edit().putInt("ClickSpeechCount", 30).commit();
        // Main is built from the launcher intent, so the cards open over it as in the app.
        ActivityController<Main> main = Robolectric.buildActivity(Main.class,
                gv.getPackageManager().getLaunchIntentForPackage(gv.getPackageName())).setup();
        controller = cards(main.get(), 1);
        idle(2000);
        // Main is paused while the cards are in front, and resumed after Home.
        main.pause();
        Card c = controller.get();
        assertEquals(View.VISIBLE, c.myCardMenu.ibtnMoreApp.getVisibility());
        c.myCardMenu.ibtnMoreApp.performClick();
        Dialog grid = ShadowDialog.getLatestDialog();
        assertTrue(grid.isShowing());
        assertNotNull(grid.findViewById(R.id.gvMyApps));
        grid.dismiss();

        c.myCardMenu.ibtnGoHome.performClick();
        // Home finishes the card screen.
        assertTrue(c.isFinishing());
        main.resume();
        assertNotNull(MainScreenTest.dialogWith(main.get(), R.string.Rate_Promote_Msg));
        // The rate prompt is shown on resume, and the flag that asks for it is cleared.
        assertFalse(gv.objPromoMgr.checkRatePromo);
    }
}
