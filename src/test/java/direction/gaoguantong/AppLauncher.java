/*
 * Launches the app under Robolectric against a local HTTP server that serves a folder. It lets the
 * app run for about three seconds of both looper time and real time, then prints the services it
 * started, the push client id, the toasts and any dialog shown. The server is started before
 * MainActivity is built, because startServer writes the settings file with the server's port and
 * the activity reads that file as it starts.
 */
package direction.gaoguantong;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric, as a phone would, with the server stand-in on a free port
 * (serving -Dserver.folder, or an empty folder), and prints what the app did. Not one of the tests:
 * run it with mvn -B -ntp test -Dtest=AppLauncher (see README).
 */
public class AppLauncher extends AppTestCase {
    @Test
    public void start() throws Exception {
        String folderName = System.getProperty("server.folder");
        // Falls back to a new empty temporary directory when the system property server.folder is
        // not set.
        File folder = folderName != null ? new File(folderName) : Files.createTempDirectory("server").toFile();
        HttpServer server = startServer(folder);
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Thirty rounds of 100 ms: idling advances the main looper's clock, while the real sleep
        // lets work on other threads progress and post its results back.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("== started " + app.getClass().getName() + " and " + activity.getClass().getName());
        System.out.println("server stand-in: http://localhost:" + server.getAddress().getPort() + "/GaoGuanTongServer/ serving " + folder);
        // Each call removes one intent from the queue of started services, so the loop ends when
        // it returns null.
        for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
            System.out.println("service started: " + service.getComponent().getClassName());
        }
        System.out.println("push client id: " + activity.getClientId());
        System.out.println("toasts shown: " + shadowOf(app).getShownToasts().size() + ", latest: " + ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the update dialog's tip view and its two buttons are printed.
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / "
                    + ((TextView) dialog.findViewById(R.id.app_update_dialog_tip)).getText() + " / buttons: "
                    + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + ", " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        } else {
            System.out.println("dialog: none");
        }
        // Stops the server with no delay for open exchanges.
        server.stop(0);
    }
}
