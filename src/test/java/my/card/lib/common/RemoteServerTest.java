/*
 * Starts one AppServer for the whole class and checks the application's remote work against it.
 * This covers config fetch and phone registration at start-up, the ad settings load and its saved
 * values, and the app bar's apps list and icons. That work finishes outside the test thread, so
 * each test polls with waitFor, which alternates running main-looper tasks and sleeping until a
 * condition holds. AdDataListener turns the ad manager's finish and fail callbacks into flags for
 * those polls.
 */
package my.card.lib.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.reward.RewardItem;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import musical.kids.edu.Launch;
import musical.kids.edu.Statics;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.AD_Manager;
import my.card.lib.myappbar.MyAppBar;

// The remote config, the registration, the ad settings and the apps list, through
// the servers' stand-in (started before each application starts).
@RunWith(RobolectricTestRunner.class)
public class RemoteServerTest {

    /**
     * Shared by every test; regPhoneCalls records each registration request it receives.
     */
    static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before any test, so the application created for each test can reach it
        // during start-up.
        server = Launch.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() throws Exception {
        Statics.reset();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is 10 s. Each pass runs pending main-looper tasks so that posted callbacks
        // are delivered, then sleeps 20 ms to let other threads progress.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test if the condition is still false at the deadline.
        assertTrue(done.getAsBoolean());
    }

    static class AdDataListener implements AD_Manager.OnAD_ManagerListener {
        /**
         * Set by the two load callbacks and read by waitFor; the other callbacks are not used by
         * these tests.
         */
        boolean finished, failed;
        public void onLoadAdDataFinish() { finished = true; }
        public void onLoadAdDataFail() { failed = true; }
        public void onFullADClose() {}
        public void onRewardAdLoaded() {}
        public void onGetRewardAd(RewardItem rewardItem) {}
    }

    @Test
    public void appStartFetchesTheRemoteConfigAndRegistersThePhoneOnce() throws Exception {
        GlobalVariable gv = (GlobalVariable) RuntimeEnvironment.getApplication();
        // The phone id appears only after start-up's config load and registration, so its arrival
        // marks the end of that work.
        waitFor(() -> !gv.mMyLogManager.GetPhoneGuid().isEmpty());

        assertTrue(gv.mConfigManager.LoadSuccessed);
        assertEquals("14", gv.mConfigManager.get("ClearVMDays", ""));
        // The saved text holds the server's entry between '|' separators, the form the config
        // reader parses on the next start.
        assertTrue(MyTools.GetTextFromStorage(gv, "config", "config2.txt").contains("|ClearVMDays=14|"));
        String guid = gv.mMyLogManager.GetPhoneGuid();
        assertTrue(guid.length() >= 16);
        // The count is kept so the second load can be shown to add no registration call.
        int calls = server.regPhoneCalls.size();
        assertTrue(server.regPhoneCalls.get(calls - 1).startsWith("cmd="));

        // a later config load keeps the stored id and registers no more
        gv.mConfigManager.LoadRemoteConfigData();
        waitFor(() -> gv.mConfigManager.LoadSuccessed);
        // The extra 300 ms and the idle give any late registration time to reach the server before
        // the count is compared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(guid, gv.mMyLogManager.GetPhoneGuid());
        assertEquals(calls, server.regPhoneCalls.size());
    }

    @Test
    public void adSettingsLoadSetsTheLockListAndThePromotedApps() throws Exception {
        GlobalVariable gv = (GlobalVariable) RuntimeEnvironment.getApplication();
        AdDataListener listener = new AdDataListener();
        gv.objADMgr.setOnADManagerListener(listener);
        gv.objADMgr.LoadADIniData();
        waitFor(() -> listener.finished);

        assertTrue(gv.objADMgr.isCardLock(5));
        assertFalse(gv.objADMgr.isCardLock(12));
        assertEquals("kids.edu.animals,kids.edu.vehicles,kids.edu.fruits", gv.objADMgr.PromoteAppsPkgs);
        assertEquals("Y;3;20", gv.objADMgr.ShowMyappsFlag);
        assertEquals(6, gv.objADMgr.OfflineCards);
        assertEquals("G", gv.objADMgr.getRatingAdTag());
        // saved: the next start reads them back
        AD_Manager saved = new AD_Manager(gv);
        assertEquals(";5;9;13;17;", saved.LockCardsIdx);
        assertEquals("4,9,14", saved.PromoteAppsPos);
    }

    @Test
    public void appsListLoadsIntoTheAppBarWithItsIcons() throws Exception {
        GlobalVariable gv = (GlobalVariable) RuntimeEnvironment.getApplication();
        MyAppBar bar = new MyAppBar(gv, null);
        bar.Start();
        waitFor(() -> bar.LoadSuccessed);

        assertEquals(4, bar.getChildCount());
        assertEquals(2, bar.alObjs_NotExist_New.size());
        assertEquals("kids.edu.vehicles", ((String[]) bar.alObjs_NotExist.get(0).getTag())[0]);
        for (String icon : new String[]{"animals.png", "vehicles.png", "fruits.png", "shapes.png"}) {
            // Icons arrive in the background, so each file under myapps in the files dir is polled
            // for separately.
            waitFor(() -> new File(gv.getFilesDir(), "myapps/" + icon).exists());
        }
        assertEquals(4, bar.GetMyPromoteAppsGridViewAdapter(gv, true).getCount());
    }
}
