/*
 * Starts the ad settings load and the app bar with no server started by this class, then waits
 * until both report failure. It reuses RemoteServerTest's listener and polling helper. Afterwards
 * the default lock list, the bundled config, an empty saved config and an empty phone id must all
 * remain.
 */
package my.card.lib.common;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import musical.kids.edu.Statics;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.myappbar.MyAppBar;

// With the servers down the bundled config and the saved ad settings stay.
@RunWith(RobolectricTestRunner.class)
public class RemoteServerDownTest {

    @After
    public void tearDown() throws Exception {
        Statics.reset();
    }

    @Test
    public void withTheServerDownTheBundledConfigStaysAndTheAdSettingsLoadFails() throws Exception {
        GlobalVariable gv = (GlobalVariable) RuntimeEnvironment.getApplication();
        RemoteServerTest.AdDataListener listener = new RemoteServerTest.AdDataListener();
        gv.objADMgr.setOnADManagerListener(listener);
        gv.objADMgr.LoadADIniData();
        MyAppBar bar = new MyAppBar(gv, null);
        bar.Start();
        // Polls for up to 10 seconds until the listener's fail flag and the bar's failed flag are
        // both set.
        RemoteServerTest.waitFor(() -> listener.failed && bar.LoadFailed);

        // The finish callback must not fire when the load fails.
        assertFalse(listener.finished);
        assertTrue(gv.objADMgr.isCardLock(12));
        assertFalse(gv.mConfigManager.LoadSuccessed);
        assertEquals("30", gv.mConfigManager.get("ClearVMDays", ""));
        // An empty config2.txt in storage shows no remote config was saved.
        assertEquals("", MyTools.GetTextFromStorage(gv, "config", "config2.txt"));
        assertEquals("", gv.mMyLogManager.GetPhoneGuid());
    }
}
