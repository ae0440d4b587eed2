package direction.gaoguantong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import direction.framework.android.spring.AppContext;
import direction.framework.android.tts.TTSUtil;
import direction.framework.android.update.UpdateManager;
import direction.framework.android.util.AppUtil;
import direction.framework.android.util.PlayAudioUtil;
import direction.framework.android.util.PropertieUtils;
import direction.push.BringToFrontReceiver;
import direction.push.SimpleNotification;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.GaoGuanTongServer;

/** The host's part for the tests: the runtime's pages, the settings file, the server, a new process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Order matters: asksForStoragePermissions compares this array with the requested one element
     * by element.
     */
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** A page the DCloud runtime opened; keeps the scripts the app runs in it. */
    public static class Page implements IWebview {
        private final String url;
        public final List<String> scripts = new ArrayList<String>();

        Page(String url) {
            this.url = url;
        }

        @Override
        public String getOriginalUrl() {
            return url;
        }

        @Override
        public void evalJS(String js) {
            scripts.add(js);
        }
    }

    public static Page openPage(String url) {
        Page page = new Page(url);
        // Added to the runtime's list, where the app looks for open pages. newProcess clears the
        // list.
        SDK.obtainAllIWebview().add(page);
        return page;
    }

    /** Writes the settings file the app reads: <external storage>/cdrt/<package>_dev.properties. */
    public static void writeSettings(String... lines) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "cdrt/direction.gaoguantong_dev.properties");
        file.getParentFile().mkdirs();
        // Lines are joined with "\n", with no newline at the end. They are written as ISO-8859-1,
        // so only Latin-1 characters survive.
        Files.write(file.toPath(), String.join("\n", lines).getBytes("ISO-8859-1"));
    }

    /** Starts the server stand-in on a free port and points the app's settings at it. */
    public static HttpServer startServer(File folder, String... settings) throws IOException {
        // Port 0 lets the system pick a free port, which is read back for servicePort.
        HttpServer server = GaoGuanTongServer.start(folder, 0);
        // The caller's settings come first. They are copied because List.of gives an unmodifiable
        // list.
        List<String> lines = new ArrayList<String>(List.of(settings));
        lines.add("domainName=localhost");
        lines.add("servicePort=" + server.getAddress().getPort());
        // This overwrites the whole settings file, so any lines written earlier are lost.
        writeSettings(lines.toArray(new String[0]));
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 10_000_000_000 ns is 10 s.
        long end = System.nanoTime() + 10_000_000_000L;
        // Both looper time and real time advance, so work on other threads can finish and post
        // back.
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Checked again after the loop, so a condition still false at the deadline fails the test.
        assertTrue(condition.getAsBoolean());
    }

    /** The device's storage is there and the user let the app use it. */
    @Before
    public void mountStorage() {
        // JUnit runs this before any subclass @Before method, so writeSettings there can reach
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /** Drops what the app keeps in static fields, so that the next test starts as a new process. */
    @After
    public void newProcess() {
        // Each static cache is cleared, or the next test would see values left by this one, such
        // as the develop flag or the device id.
        ReflectionHelpers.setStaticField(AppUtil.class, "_isDevelop", null);
        ReflectionHelpers.setStaticField(AppUtil.class, "deviceId", null);
        ReflectionHelpers.setStaticField(PropertieUtils.class, "DEFAULT_PROPERTIE_DIR", null);
        ReflectionHelpers.setStaticField(SimpleNotification.class, "showShareHtmlView", null);
        ReflectionHelpers.setStaticField(TTSUtil.class, "textToSpeech", null);
        ReflectionHelpers.setStaticField(UpdateManager.class, "isDownloading", false);
        // A fresh instance is put in rather than null, so getInstance gives a new one without its
        // old players.
        ReflectionHelpers.setStaticField(PlayAudioUtil.class, "instance",
                ReflectionHelpers.callConstructor(PlayAudioUtil.class));
        // Cleared so that the next application start initialises ACRA again.
        ReflectionHelpers.setStaticField(ACRA.class, "mApplication", null);
        ReflectionHelpers.setStaticField(ACRA.class, "errorReporterSingleton", null);
        BringToFrontReceiver.showShareHtmlView = null;
        SDK.obtainAllIWebview().clear();
        AppContext.destroy();
        AppUtil.resetAppConfigPropertySource();
    }
}
