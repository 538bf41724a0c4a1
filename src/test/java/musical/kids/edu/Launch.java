package musical.kids.edu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;

import appserver.AppServer;
import org.robolectric.RuntimeEnvironment;

/** Opens a screen as the program does: the launcher's main screen, then one of its entries. */
public class Launch {

    public static Main main() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent named in the manifest, so Main starts as from the home screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        // Runs the tasks posted during start-up before the screen is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static <T extends Activity> T fromMain(Class<T> type, int buttonId) {
        Main main = main();
        main.findViewById(buttonId).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Fails at once when the button starts a screen of another type.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    // The server stand-in on the app's port, serving the files kept beside it.
    public static AppServer startServer() throws IOException {
        AppServer server = new AppServer(AppServer.DEFAULT_PORT, new File("stubs/appserver/files"));
        server.start();
        return server;
    }
}
