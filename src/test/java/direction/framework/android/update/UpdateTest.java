/*
 * Robolectric tests for the update check that MainActivity runs at start, served from a temporary
 * folder by a local HTTP server. serve writes the update description XML and an APK under
 * ClientUpdate and starts the server once; later calls only rewrite the files. startApp launches
 * the activity and waits for the dialog or toast the check shows. The tests then press dialog
 * buttons and inspect the started intents. The app under test has version code 1, so the served
 * versionCode and minUsableClientVersionCode decide between no update, an optional one and a
 * forced one.
 */
package direction.framework.android.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import direction.framework.android.util.SharedPreferencesUtilForH5;
import direction.gaoguantong.AppTestCase;
import direction.gaoguantong.MainActivity;
import direction.gaoguantong.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends AppTestCase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(int versionCode, int minUsable, String updateUsers) throws Exception {
        File dir = new File(folder.getRoot(), "ClientUpdate");
        dir.mkdirs();
        Files.write(new File(dir, "update_android.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>"
                + "<versionCode>" + versionCode + "</versionCode><versionName>2.0</versionName>"
                + "<minUsableClientVersionCode>" + minUsable + "</minUsableClientVersionCode>"
                + "<url>/ClientUpdate/app.apk</url><description>修复了若干问题, 提升了稳定性</description>"
                + "<updateUsers>" + updateUsers + "</updateUsers></update>").getBytes("UTF-8"));
        // The APK is 3000 zero bytes; mustUpdate compares the download with it byte for byte.
        Files.write(new File(dir, "app.apk").toPath(), new byte[3000]);
        // The server is started once per test; later serve calls change only the files it serves.
        if (server == null) {
            server = startServer(folder.getRoot());
        }
    }

    /** Starts the app and waits for what the update check shows. */
    private static AlertDialog startApp() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Returns once the check has shown either kind of answer; a toast alone leaves the
        // returned dialog null.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null || ShadowToast.getLatestToast() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String tip(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.app_update_dialog_tip)).getText().toString();
    }

    /** Job 9: an optional update opens the browser at the APK, or closes. */
    @Test
    public void optionalUpdate() throws Exception {
        // versionCode 2 is newer than the app's 1, while a minimum of 1 still allows the app, so
        // the update is optional.
        serve(2, 1, "");
        String root = "http://localhost:" + server.getAddress().getPort() + "/GaoGuanTongServer";
        // An empty updateUsers element is parsed as null, which hasPermisionToUpdate treats as
        // open to every user.
        assertEquals("UpdateInfo [versionCode=2, versionName=2.0, minUsableClientVersionCode=1, url=/ClientUpdate/app.apk, "
                        + "description=修复了若干问题, 提升了稳定性, updateUsers=null]",
                UpdateFileParser.parse(root + "/ClientUpdate/update_android.xml").toString());

        AlertDialog dialog = startApp();
        assertEquals("软件更新", shadowOf(dialog).getTitle());
        assertEquals("发现新版本，建议立即更新", tip(dialog));
        assertEquals("以后再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The relative url in the XML is resolved against the web root.
        assertEquals(root + "/ClientUpdate/app.apk", browser.getDataString());

        // Reset so the next startApp waits for a fresh dialog rather than the closed one.
        ShadowDialog.reset();
        dialog = startApp();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Choosing later starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Job 9: a must-update downloads the APK with a progress dialog and opens the installer, or exits. */
    @Test
    public void mustUpdate() throws Exception {
        // A minimum usable code of 2 is above the app's 1, so the update is forced.
        serve(2, 2, "");
        AlertDialog dialog = startApp();
        assertEquals("您的版本太低，必须升级才能使用", tip(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent installer = shadowOf(app).getNextStartedActivity();
        // The download is saved under external storage, named from the package and the version
        // name, here direction.gaoguantong_2.0.apk in the direction folder.
        File apk = new File(Environment.getExternalStorageDirectory(), "direction/direction.gaoguantong_2.0.apk");
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getPath(), installer.getData().getPath());
        assertArrayEquals(Files.readAllBytes(new File(folder.getRoot(), "ClientUpdate/app.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
        assertEquals("下载完成，开始安装", ShadowToast.getTextOfLatestToast());

        ShadowDialog.reset();
        ShadowToast.reset();
        dialog = startApp();
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In the forced dialog, the negative button kills the app's own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Job 9: the same version, or a user not listed in updateUsers, gets "已是最新版本"; a listed one the dialog. */
    @Test
    public void noNewerVersionForThisUser() throws Exception {
        // Equal version codes mean nothing newer, so only a toast appears and no dialog.
        serve(1, 1, "");
        assertNull(startApp());
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        // Same server, new files: u3 is not listed, while u2 matches once the space after the
        // comma is trimmed.
        serve(2, 1, "u1, u2");
        ShadowToast.reset();
        SharedPreferencesUtilForH5.saveString("userId", "u3");
        assertNull(startApp());
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        SharedPreferencesUtilForH5.saveString("userId", "u2");
        assertNotNull(startApp());
    }

    /** Job 9: with the server down nothing shows. */
    @Test
    public void serverDown() throws Exception {
        serve(2, 2, "");
        stopServer();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Advances the looper and real time together for about a second, so a late dialog or toast
        // would have shown by then.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
    }

    /** Job 10: after the install permission the downloaded APK is installed. */
    @Test
    public void installAfterPermission() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DownloadAppUtils.downloadUpdateApkFilePath = "/sdcard/direction/app.apk";
        // Request code 10086 with RESULT_OK is the install-permission return; it installs the
        // stored APK path as a file Uri.
        activity.onActivityResult(10086, Activity.RESULT_OK, null);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("file:///sdcard/direction/app.apk", installer.getDataString());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("安装应用", ShadowToast.getTextOfLatestToast());
        // The static path is cleared so it does not carry into other tests.
        DownloadAppUtils.downloadUpdateApkFilePath = null;
    }
}
