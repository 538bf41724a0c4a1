/*
 * Takes the application object after the main looper has run its start-up tasks and checks it. Its
 * managers must exist, and the config must hold the bundled raw values with LoadSuccessed false.
 * The offline card count must come from resources, and the sound manager must play a known sound
 * and reject an unknown id. Statics.reset clears shared state after the test.
 */
package my.card.lib.app;

import static org.junit.Assert.*;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import musical.kids.edu.Statics;
import my.card.lib.common.SoundManager;

import static org.robolectric.Shadows.shadowOf;

// The application starts with its managers and the bundled config.
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() throws Exception {
        Statics.reset();
    }

    @Test
    public void applicationStartsWithItsManagersAndTheBundledConfig() {
        my.card.lib.lite.app.GlobalVariable gv = (my.card.lib.lite.app.GlobalVariable) RuntimeEnvironment.getApplication();
        // Runs the tasks posted during application start-up at the current clock, so everything
        // started there is in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("musical", gv.CateID);
        assertNotNull(gv.myDB);
        assertNotNull(gv.objADMgr);
        assertNotNull(gv.objPromoMgr);
        assertNotNull(gv.myFGA);
        assertNotNull(((GlobalVariable) gv).objPromoMgr);
        assertNotNull(gv.mMyLogManager);
        // raw/config2, as nothing was saved and no server answered
        assertEquals("30", gv.mConfigManager.get("ClearVMDays", ""));
        assertEquals("1.0", gv.mConfigManager.get("musical", ""));
        assertFalse(gv.mConfigManager.LoadSuccessed);
        // the saved offline card count comes from the resources
        assertEquals(8, gv.objADMgr.OfflineCards);
        // With the resource's 8 offline cards, card 12 is expected locked and card 1 open.
        assertTrue(gv.objADMgr.isCardLock(12));
        assertFalse(gv.objADMgr.isCardLock(1));

        assertTrue(gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN) >= 0);
        // 99 is not a loaded sound id, so playSound reports -1 instead of a stream id.
        assertEquals(-1, gv.mSoundManager.playSound(99));
    }
}
