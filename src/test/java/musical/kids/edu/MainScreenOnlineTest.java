/*
 * Checks that the list of promoted apps from an AppServer reaches the main screen in three places.
 * The server is started once for the class and stopped after it, and Statics.reset clears the
 * library singletons after each test. The single test first seeds the preferences so that no
 * counter or prompt holds the apps back. It then polls the main looper until the app bar reports a
 * load and LockCardsIdx contains ";9;". After that it expects four apps on the bar, four in the
 * menu's "more apps" grid and four in the quit dialog.
 */
package musical.kids.edu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import appserver.AppServer;
import my.card.lib.lite.app.GlobalVariable;

// With the server stand-in: the promoted apps on the bar, in "more apps" and in the quit dialog.
@RunWith(RobolectricTestRunner.class)
public class MainScreenOnlineTest {

    static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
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

    @Test
    public void promotedAppsShowOnTheBarInMoreAppsAndWhenQuitting() throws Exception {
        GlobalVariable gv = (GlobalVariable) RuntimeEnvironment.getApplication();
        // past the server's "Y;3;20": the cards' speech clicks, and the ad note already seen
        gv.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE).edit()
                .putInt("ClickSpeechCount", 20).putBoolean("HasShowADWarningDialog", true).commit();
        Main main = Launch.main();
        // Loading runs beside the main thread, so each round both sleeps in real time and advances
        // the Robolectric main looper by 100 ms. The loop stops after 50 rounds, about 5 s, and
        // the asserts then report whatever state was reached.
        for (int i = 0; i < 50 && !(gv.myAppBar.LoadSuccessed && gv.objADMgr.LockCardsIdx.contains(";9;")); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, gv.myAppBar.getVisibility());
        assertEquals(4, gv.myAppBar.getChildCount());

        // The menu dialog opened here is the latest one, so the "more apps" click goes to its
        // entry.
        main.ibtnMenu.performClick();
        MainScreenTest.click(ShadowDialog.getLatestDialog(), R.id.llBtnMoreApps);
        // The grid's adapter stays null until the list arrives; this waits up to 30 rounds, each
        // advancing the looper by a full second.
        for (int i = 0; i < 30 && ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gvMyApps)).getAdapter() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        Dialog grid = ShadowDialog.getLatestDialog();
        assertEquals(4, ((GridView) grid.findViewById(R.id.gvMyApps)).getAdapter().getCount());
        // Dismissed so that after the back press getLatestDialog returns the quit dialog and not
        // this grid.
        grid.dismiss();

        main.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        // none of the promoted apps is installed, so all four are offered
        assertEquals(4, ((GridView) quit.findViewById(R.id.gvMyApps)).getAdapter().getCount());
        // press idles the main looper after the click, so the finish is already visible to
        // isFinishing.
        MainScreenTest.press(quit, Dialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
