/*
 * Checks three things against the application object: the config reader's parsing of saved text,
 * the card data lookups and language paths, and VM_Card2's per-card progress states. setUp points
 * the app data at the cards_data array before each test, and Statics.reset clears shared state
 * afterwards.
 */
package my.card.lib.app;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import musical.kids.edu.R;
import musical.kids.edu.Statics;
import my.card.lib.common.ConfigManager;
import my.card.lib.common.MyTools;
import my.card.lib.common.VM_Card2;

// The rules the start rests on: the config's sources and parsing, the card data, the card states.
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

    my.card.lib.lite.app.GlobalVariable gv;

    @Before
    public void setUp() {
        gv = (my.card.lib.lite.app.GlobalVariable) RuntimeEnvironment.getApplication();
        // The card lookups below, 20 entries with Piano first, depend on this array.
        gv.Cards_Data_Array_ResId = R.array.cards_data;
    }

    @After
    public void tearDown() throws Exception {
        Statics.reset();
    }

    @Test
    public void savedConfigWinsOverTheBundledOneAndBadValuesGiveTheDefault() {
        // The value for ClearVMDays is not a number, so the int default 30 comes back. TRUE reads
        // as true, and broken has no '=', so its default returns. The newline after the first '|'
        // does not end up in the musical key.
        MyTools.SaveTextToStorage(gv, "ClearVMDays=x|\nmusical=2.0|flag=TRUE|broken",
                gv.getString(R.string.ConfigSavePath), gv.getString(R.string.ConfigFileName));
        // The constructor reads the saved text written just above, so the values below come from
        // it.
        ConfigManager cfg = new ConfigManager(gv);
        assertEquals("2.0", cfg.get("musical", ""));
        assertEquals(30, cfg.get("ClearVMDays", 30));
        assertTrue(cfg.get("flag", false));
        assertEquals("none", cfg.get("broken", "none"));
    }

    @Test
    public void cardNamesTextsAndSpeechPathsFollowTheLanguagePaths() {
        AppData data = gv.objAppData;
        assertEquals(20, data.GetDataArray().length);
        assertEquals("Piano", data.getCardName(null, 0, false));
        assertEquals("piano", data.getCardName(null, 0, true));
        // An index past the 20 cards gives an empty name rather than an exception.
        assertEquals("", data.getCardName(null, 99, false));
        assertEquals("musical/en/piano.mp3", data.getSpeech1FilePath(null, 0));
        assertEquals("musical/tw/violin.mp3", data.getSpeech2FilePath(null, 1));

        data.setSecLangPath(2);
        assertEquals("cn", data.getSecLangPath());
        assertEquals("简体中文", data.getCardSpeechLangName2(gv));
        // Index 9 is past the language list, so the second path becomes empty and looking up its
        // index gives -1.
        data.setSecLangPath(9);
        assertEquals("", data.getSecLangPath());
        assertEquals(-1, data.getLangIdxByPath(data.getSecLangPath()));
        assertEquals(5, data.GetSupportPuzzleModes(null, "Piano", "a"));
    }

    @Test
    public void cardTurnsGreyThenOriginalAsItsTasksAreDone() {
        VM_Card2 vm = new VM_Card2(gv);
        // A card with no task done is Black, and reading its state does not mark the model dirty.
        assertEquals(VM_Card2.CardImageStates.Black, vm.GetCardState("drum"));
        assertFalse(vm.isDirty());

        vm.SetCardKeyValue("drum", VM_Card2.ClickSpeech1, true);
        assertEquals(VM_Card2.CardImageStates.GrayScale, vm.GetCardState("drum"));
        // The puzzle on top of speech 1 still leaves the card GrayScale with FirstFinish false;
        // the card turns Org, and FirstFinish is set, only once speech 2 is also done.
        vm.SetCardKeyValue("drum", VM_Card2.FinishPuzzle, true);
        assertEquals(VM_Card2.CardImageStates.GrayScale, vm.GetCardState("drum"));
        assertFalse(vm.FirstFinish);
        vm.SetCardKeyValue("drum", VM_Card2.ClickSpeech2, true);
        assertEquals(VM_Card2.CardImageStates.Org, vm.GetCardState("drum"));
        assertTrue(vm.FirstFinish);
        assertEquals("drum", vm.Latest_FirstFinish_CardName);
        // A fresh VM_Card2 on the same application counts one finished card, so the state set
        // above was stored where the constructor reads it back.
        assertEquals(1, new VM_Card2(gv).GetVMCardFinishCount());

        // with no second language, speech 1 and the puzzle finish a card
        gv.objAppData.setSecLangPath("");
        vm.SetCardKeyValue("harp", VM_Card2.ClickSpeech1, true);
        vm.SetCardKeyValue("harp", VM_Card2.FinishPuzzle, true);
        assertTrue(vm.isFinishCheck("harp"));

        // ResetData clears both the stored states and the dirty flag.
        vm.ResetData();
        assertFalse(vm.isDirty());
        assertEquals(VM_Card2.CardImageStates.Black, vm.GetCardState("drum"));
    }
}
