/*
 * Exercises the app's utility classes inside Robolectric after a full MainActivity start. It
 * covers the two preference stores and the launch counters, an installed-package check, date
 * conversions, the audio player's state handling, and where settings are read from. Before each
 * test, startApp writes a settings file naming localhost and port 1 with develop mode off, so
 * values read from settings are known. The base class's @After hook then clears static fields, so
 * counters, players and config sources do not carry over between tests.
 */
package direction.framework.android.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import direction.gaoguantong.AppTestCase;
import direction.gaoguantong.MainActivity;
import direction.gaoguantong.R;
import direction.gaoguantong.util.AppInstallationChecker;
import direction.pub.userconfig.util.UserConfigUtil;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class UtilTest extends AppTestCase {
    /**
     * Gives each test a new directory, deleted afterwards; settings() puts a properties file
     * there, outside the default settings directory.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startApp() throws Exception {
        // settings() relies on these values: domainName reads back as localhost, servicePort as 1
        // once the custom config source is reset, and isdevelop=false makes AppUtil.isDevelop()
        // false.
        writeSettings("isdevelop=false", "domainName=localhost", "servicePort=1");
        // Runs the main activity's whole create, start and resume cycle, so the utilities below
        // work against a started app rather than a bare Application.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Job 14: the stores the pages use, and the launch counters. */
    @Test
    public void preferences() {
        SharedPreferencesUtil.saveString("s", "v");
        SharedPreferencesUtil.saveInt("i", 3);
        SharedPreferencesUtil.saveBoolean("b", true);
        assertEquals("v", SharedPreferencesUtil.getString("s", null));
        assertEquals(3, SharedPreferencesUtil.getInt("i", 0));
        assertTrue(SharedPreferencesUtil.getBoolean("b", false));
        SharedPreferencesUtil.removePreference("s");
        SharedPreferencesUtil.removePreferences(new String[]{"i", "b"});
        // Removed keys fall back to the default passed in: "d" for the string and 0 for the int.
        assertEquals("d", SharedPreferencesUtil.getString("s", "d"));
        assertEquals(0, SharedPreferencesUtil.getInt("i", 0));

        // The H5 store is checked against UserConfigUtil below: the int 5 saved here reads back
        // there as the string "5".
        SharedPreferencesUtilForH5.saveInt("n", 5);
        SharedPreferencesUtilForH5.saveString("bad", "abc");
        SharedPreferencesUtilForH5.saveString("one", "1");
        SharedPreferencesUtilForH5.saveBoolean("t", true);
        SharedPreferencesUtilForH5.saveString("upper", "TRUE");
        assertEquals(5, SharedPreferencesUtilForH5.getInt("n", 0));
        // "abc" under an int lookup gives the default 7 instead of throwing.
        assertEquals(7, SharedPreferencesUtilForH5.getInt("bad", 7));
        // "1" and a saved true both read as true, while "TRUE" in capitals reads as false even
        // with a true default, so the match is case-sensitive.
        assertTrue(SharedPreferencesUtilForH5.getBoolean("one", false));
        assertTrue(SharedPreferencesUtilForH5.getBoolean("t", false));
        assertFalse(SharedPreferencesUtilForH5.getBoolean("upper", true));
        assertEquals("5", UserConfigUtil.getUserConfig("n", null).getParamValue());
        SharedPreferencesUtilForH5.removePreference("n");
        SharedPreferencesUtilForH5.removePreferences(new String[]{"bad"});
        // After removal, getUserConfig still returns an entry, carrying the default "x" as its
        // value rather than null.
        assertEquals("x", UserConfigUtil.getUserConfig("n", "x").getParamValue());
        assertEquals("x", SharedPreferencesUtilForH5.getString("bad", "x"));

        // Each call adds one and returns the new count, starting from 0 in a fresh test: 1, then
        // 2.
        assertEquals(1, AppUtil.increaseOneceAppLaunchTime());
        assertEquals(2, AppUtil.increaseOneceAppLaunchTime());
        assertEquals(2, AppUtil.getAppLaunchTimes());
        // Asked with version -1, the count is the full total 2; version 5 has no launches counted
        // and gives 0.
        assertEquals(2, AppUtil.getAppLaunchTimesInVersion(-1));
        assertEquals(0, AppUtil.getAppLaunchTimesInVersion(5));
    }

    /** Job 15. */
    @Test
    public void appInstalled() {
        // Robolectric's package manager knows the app's own package, so it is found; an unknown
        // name gives false.
        assertTrue(new AppInstallationChecker().isAppInstalled("direction.gaoguantong"));
        assertFalse(new AppInstallationChecker().isAppInstalled("no.such.app"));
    }

    /** Job 16: date conversions; a bad date string throws. */
    @Test
    public void dates() {
        // The input uses yyyy-MM-dd HH:mm:ss; the checks below show each formatter's output for
        // the same instant.
        Date date = DateUtil.strToDate("2026-03-01 08:09:10");
        assertEquals("2026-03-01 08:09:10", DateUtil.dateToStr(date));
        assertEquals("2026年03月01日", DateUtil.dateToDayStr(date));
        assertEquals("2026-03-01", DateUtil.dateToStrForShort(date));
        // A round trip through an XMLGregorianCalendar gives back an equal Date.
        assertEquals(date, DateUtil.getDate(DateUtil.getXMLGregorianCalendar(date)));
        // Both calls return the input text unchanged: once with an explicit pattern, once with a
        // null pattern.
        assertEquals("01/03/2026", DateUtil.formatDateStr("01/03/2026", "dd/MM/yyyy"));
        assertEquals("2026-03-01 08:09:10", DateUtil.formatDateStr("2026-03-01 08:09:10", null));
        Timestamp ts = DateUtil.strToTimeStamp("2026-03-01 08:09:10");
        assertEquals("2026-03-01 08:09:10", DateUtil.timeStampToStr(ts));
        assertEquals("08:09", DateUtil.timeStampToStr(ts, "HH:mm"));
        assertEquals("2026-03-01", DateUtil.sqlDateToStr(DateUtil.strToSqlDate("2026-03-01 08:09:10"), "yyyy-MM-dd"));
        // A null string gives null for Timestamp and SQL Date, unlike strToDate, which throws on
        // bad text below.
        assertNull(DateUtil.strToTimeStamp(null));
        assertNull(DateUtil.strToSqlDate(null));
        // Yesterday here is now minus 86,400,000 ms (24 h), formatted as yyyy-MM-dd.
        assertEquals(DateUtil.getYestoday(), DateUtil.dateToStrForShort(new Date(System.currentTimeMillis() - 86_400_000L)));
        // Text that cannot be parsed surfaces as a RuntimeException rather than a null Date.
        try {
            DateUtil.strToDate("not a date");
            fail();
        } catch (RuntimeException expected) {
        }
    }

    /** Job 17: the ping plays, is ignored while playing, plays again after a stop, a reset and a release. */
    @Test
    public void playAudio() {
        // Registers a 100 ms duration with no preparation delay for the ping's resource URI;
        // without media info for this URI the shadow player cannot prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://direction.gaoguantong/" + R.raw.ping),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        List<String> done = new ArrayList<String>();
        // A singleton, which the base class replaces with a new instance after each test.
        PlayAudioUtil audio = PlayAudioUtil.getInstance();
        // The first play creates a player for this resource id and stores it in mediaPlayerMap,
        // the map read back by reflection below.
        audio.play(R.raw.ping, mp -> done.add("first"), null);
        // The player fails when it is used in a state it can't be in, as on a phone.
        Map<Integer, MediaPlayer> players = ReflectionHelpers.getField(audio, "mediaPlayerMap");
        shadowOf(players.get(R.raw.ping)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // While the first play is still running this call is ignored: after 200 ms, past the 100
        // ms duration, only "first" has completed.
        audio.play(R.raw.ping, mp -> done.add("second"), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of("first"), done);
        audio.play(R.raw.ping, mp -> done.add("third"), null);
        // The "third" play is stopped before it ends, so its listener never fires, and the next
        // play must still work on a stopped player without reporting "failed".
        audio.stop(R.raw.ping);
        audio.play(R.raw.ping, mp -> done.add("after stop"), (mp, what, extra) -> done.add("failed"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After rest the same player plays again without error.
        audio.rest(R.raw.ping);
        audio.play(R.raw.ping, mp -> done.add("after reset"), (mp, what, extra) -> done.add("failed"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After release, play for the same id builds a new player, whose completion adds "new
        // player".
        audio.release(R.raw.ping);
        audio.play(R.raw.ping, mp -> done.add("new player"), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The order shows that the ignored second play and the stopped third play never called
        // back, and that no error listener ran.
        assertEquals(List.of("first", "after stop", "after reset", "new player"), done);
    }

    /** Job 18: settings files, the develop flag and a given config source. */
    @Test
    public void settings() throws Exception {
        // The no-argument form reads the settings file written in startApp.
        assertEquals("localhost", new PropertieUtils().getPropertie("domainName", "d"));
        // An empty key gives the default.
        assertEquals("d", new PropertieUtils().getPropertie("", "d"));
        // A named file that does not exist also yields the default instead of throwing.
        assertEquals("d", new PropertieUtils("missing.properties").getPropertie("domainName", "d"));
        File file = folder.newFile("app.properties");
        Files.write(file.toPath(), "key=value".getBytes());
        // The two-argument form reads the file from the directory given.
        assertEquals("value", new PropertieUtils("app.properties", folder.getRoot().getPath()).getPropertie("key", "d"));
        assertEquals("d", new PropertieUtils("app.properties", folder.getRoot().getPath()).getPropertie("other", "d"));
        assertFalse(AppUtil.isDevelop());

        // A custom source that returns the key plus "!" replaces the file-backed source until it
        // is reset.
        AppConfigPropertySource source = (key, defaultValue) -> key + "!";
        AppUtil.setAppConfigPropertySource(source);
        assertSame(source, AppUtil.getAppConfigPropertySource());
        assertEquals("servicePort!", AppUtil.getAppConfigPropertySource().getPropertie("servicePort", null));
        // Resetting goes back to the settings file, where servicePort is 1.
        AppUtil.resetAppConfigPropertySource();
        assertEquals("1", AppUtil.getAppConfigPropertySource().getPropertie("servicePort", null));
    }
}
