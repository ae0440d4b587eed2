/*
 * Drives the push intent service directly with payload bytes and command results, then checks the
 * effects. It covers spoken voice broadcasts and the rules that drop them, notifications and what
 * a tap does in each app state, delivery to pages opened in the runtime, and logging of command
 * results. Before each test the ping media is registered, MainActivity is started and the service
 * is set up. push() feeds a payload and runs the main looper for 500 ms, so posted work finishes
 * before the assertions. Pages come from the base class's Page, whose scripts list records every
 * evalJS call.
 */
package direction.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import direction.framework.android.util.DateUtil;
import direction.framework.android.util.SharedPreferencesUtilForH5;
import direction.gaoguantong.AppTestCase;
import direction.gaoguantong.MainActivity;
import direction.gaoguantong.R;

import io.dcloud.feature.internal.sdk.SDK;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

public class PushTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    private GeTuiIntentService service;

    @Before
    public void startService() {
        // The voice broadcast plays the ping first, and the shadow player cannot prepare it
        // without media info for its URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.ping),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        Robolectric.buildActivity(MainActivity.class).setup();
        // setupService creates the service and runs its onCreate, so it is ready to receive
        // messages.
        service = Robolectric.setupService(GeTuiIntentService.class);
    }

    private void push(String payload) {
        // Only the payload bytes vary between tests; the other arguments are fixed identifiers.
        service.onReceiveMessageData(service, new GTTransmitMessage("app", "task", "msg", app.getPackageName(), "cid",
                payload.getBytes()));
        // 500 ms of looper time covers the 100 ms ping that plays before the message is spoken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void broadcast(String type, Date failureTime, String msg) {
        // failureTime uses DateUtil's yyyy-MM-dd HH:mm:ss form, and msg is inserted without
        // escaping, so the messages used here hold no quotes.
        push("{\"type\":\"" + type + "\",\"failureTime\":\"" + DateUtil.dateToStr(failureTime) + "\",\"msg\":\"" + msg + "\"}");
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Null when the tag has no log entries yet.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    private static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Null until a TextToSpeech instance has been created.
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }

    /** Job 5: a voice broadcast plays the ping, then speaks the message; each drop rule once. */
    @Test
    public void voiceBroadcast() {
        // An expiry one hour ahead keeps these broadcasts valid.
        Date inAnHour = new Date(System.currentTimeMillis() + 3600_000);
        broadcast("realTimeBroadcast", inAnHour, "前方拥堵");
        assertEquals("前方拥堵", spoken());
        broadcast("fixedBroadcast", inAnHour, "路况良好");
        assertEquals("路况良好", spoken());
        // The first entry under the service's tag records that feedback to the push SDK succeeded.
        assertEquals("call sendFeedbackMessage = success", ShadowLog.getLogsForTag("GeTuiIntentService").get(0).msg);

        // Expired a minute ago, so it is dropped; only the log text before "@" is compared.
        broadcast("realTimeBroadcast", new Date(System.currentTimeMillis() - 60_000), "过期");
        assertEquals("消息已过期：realTimeBroadcast@", lastLog("VoiceBroadcastPush").split("@")[0] + "@");

        // The H5 preference named after the message type, set to "false", switches that type off.
        SharedPreferencesUtilForH5.saveString("fixedBroadcast", "false");
        broadcast("fixedBroadcast", inAnHour, "关闭");
        assertEquals("用户不接收该类型消息：fixedBroadcast", lastLog("VoiceBroadcastPush"));

        // Silent periods are written as start-end hours. Both "h-h" and the wrapping range from
        // h+1 round to h contain the current hour; at hour 23 these are "23-23" and "0-23".
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        SharedPreferencesUtilForH5.saveString("silentPeriod", "true");
        for (String period : new String[]{hour + "-" + hour, (hour + 1) % 24 + "-" + hour}) {
            SharedPreferencesUtilForH5.saveString("silentPeriodTimes", period);
            // Clears the log, so lastLog sees only this broadcast's result.
            ShadowLog.clear();
            broadcast("realTimeBroadcast", inAnHour, "静音");
            assertTrue(period, lastLog("VoiceBroadcastPush").startsWith("当前处于静音期间"));
        }
        // The range from h+1 to h+2 leaves out the current hour, so the message is spoken; at hour
        // 23 it is "0-1".
        SharedPreferencesUtilForH5.saveString("silentPeriodTimes", (hour + 1) % 24 + "-" + (hour + 2) % 24);
        broadcast("realTimeBroadcast", inAnHour, "静音期外");
        assertEquals("静音期外", spoken());
    }

    /** Job 6: any other type becomes a notification whose tap broadcasts to BringToFrontReceiver. */
    @Test
    public void notificationPush() {
        // The screen display page gets a markPersonByNotification script when the notification is
        // posted.
        Page page = openPage("file:///www/screendisplay.html");
        // The id contains a single quote, to show it is escaped with a backslash inside the
        // generated JavaScript.
        push("{\"type\":\"alarm\",\"title\":\"事件\",\"msg\":\"K100 事故\",\"id\":\"7'1\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("事件", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("K100 事故", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The tap is a broadcast PendingIntent carrying the type and id, not an activity start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isBroadcast());
        assertEquals(BringToFrontReceiver.ACTION_BRING_TO_FRONT, tap.getAction());
        assertEquals("alarm", tap.getStringExtra("msgType"));
        assertEquals("7'1", tap.getStringExtra("id"));
        assertEquals(Collections.singletonList("javascript:markPersonByNotification('alarm','7\\'1')"), page.scripts);

        // Invalid JSON, and then a valid alarm after pushMsgReciever is set to "false", both add
        // no notification, so the count stays at 1.
        push("not json");
        SharedPreferencesUtilForH5.saveString("pushMsgReciever", "false");
        push("{\"type\":\"alarm\",\"title\":\"t\",\"msg\":\"m\",\"id\":\"8\"}");
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    /**
     * Sets the running processes and the top task the app inspects on a tap, pushes an alarm with
     * id 9, sends the newest notification's tap intent, then drains the looper so the receiver
     * runs. A null process stands for the app not running; appending the process to msg makes each
     * notification's text differ.
     */
    private void tapNotification(ActivityManager.RunningAppProcessInfo process, ComponentName topActivity) throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(process == null ? Collections.emptyList() : Collections.singletonList(process));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = topActivity;
        shadowOf(am).setTasks(Collections.singletonList(task));
        // Leaves only the activity started by this tap for the caller to read.
        shadowOf(app).clearNextStartedActivities();
        push("{\"type\":\"alarm\",\"title\":\"t\",\"msg\":\"m" + process + "\",\"id\":\"9\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        notifications.get(notifications.size() - 1).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 7: a tap on the notification, with the app in front, in the background, not running, and on a reopened page. */
    @Test
    public void notificationTap() throws Exception {
        Page page = openPage("file:///www/screendisplay.html");
        // The same process object is reused, and only its importance changes between taps.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        ComponentName main = new ComponentName(app, MainActivity.class);

        // In the foreground, the page is told through notifyNotification and no activity is
        // started.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        tapNotification(process, main);
        assertEquals("javascript:notifyNotification('alarm','9')", page.scripts.get(page.scripts.size() - 1));
        assertNull(shadowOf(app).getNextStartedActivity());

        // In the background (cached), the page is still notified, and MainActivity is brought to
        // the front without extras.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        tapNotification(process, main);
        assertEquals("javascript:notifyNotification('alarm','9')", page.scripts.get(page.scripts.size() - 1));
        Intent front = shadowOf(app).getNextStartedActivity();
        assertEquals(main, front.getComponent());
        assertNull(front.getStringExtra("id"));

        // With no process running and another app on top, MainActivity starts with the id and
        // msgType extras.
        tapNotification(null, new ComponentName("other.app", "Main"));
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(main, start.getComponent());
        assertEquals("9", start.getStringExtra("id"));
        assertEquals("alarm", start.getStringExtra("msgType"));

        // Swapping the page for a new one checks that the script reaches the page open at tap
        // time.
        SDK.obtainAllIWebview().remove(page);
        Page reopened = openPage("file:///www/screendisplay.html");
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        tapNotification(process, main);
        assertEquals("javascript:notifyNotification('alarm','9')", reopened.scripts.get(reopened.scripts.size() - 1));
    }

    /** Job 2: opened from a notification, the login page gets the message 3.5 s later, or once it is there. */
    @Test
    public void startedFromNotification() {
        Page login = openPage("file:///www/login.html");
        // msgType contains a quote, which appears escaped as \' in the script.
        Intent intent = new Intent(app, MainActivity.class).putExtra("id", "12").putExtra("msgType", "it's");
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Nothing is sent at 3.4 s; by 3.6 s the login page holds exactly one script.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        assertTrue(login.scripts.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Collections.singletonList("javascript:setNotifyNotificationData('it\\'s','12')"), login.scripts);

        // Second case: no page is open when the 3.5 s delay ends.
        SDK.obtainAllIWebview().clear();
        // Without msgType, the script carries the text 'null'.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("id", "13")).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        // A login page opened after the delay still gets the message within 200 ms, so delivery
        // waits until the page exists.
        Page later = openPage("file:///www/login.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Collections.singletonList("javascript:setNotifyNotificationData('null','13')"), later.scripts);
    }

    /** Job 8: command results are logged with the text their code maps to. */
    @Test
    public void commandResults() {
        // Each result code maps to a string resource appended to the log line; codes it does not
        // list, such as 1 or 99, map to the unknown-exception text.
        service.onReceiveCommandResult(service, new SetTagCmdMessage("sn1", "20001"));
        assertTrue(lastLog("GeTuiIntentService").endsWith(app.getString(R.string.add_tag_error_count)));
        service.onReceiveCommandResult(service, new SetTagCmdMessage("sn1", "1"));
        assertTrue(lastLog("GeTuiIntentService").endsWith(app.getString(R.string.add_tag_unknown_exception)));
        service.onReceiveCommandResult(service, new BindAliasCmdMessage("sn2", "30005"));
        assertTrue(lastLog("GeTuiIntentService").endsWith(app.getString(R.string.bind_alias_error_cid_lost)));
        service.onReceiveCommandResult(service, new UnBindAliasCmdMessage("sn3", "99"));
        assertTrue(lastLog("GeTuiIntentService").endsWith(app.getString(R.string.unbind_alias_unknown_exception)));
        // Feedback results log their action id.
        service.onReceiveCommandResult(service, new FeedbackCmdMessage("app", "task", "90001", "ok", 5L, "cid"));
        assertTrue(lastLog("GeTuiIntentService").contains("actionid = 90001"));
        // The client id is logged in a fixed format.
        service.onReceiveClientId(service, "cid42");
        assertEquals("onReceiveClientId -> clientid = cid42", lastLog("GeTuiIntentService"));
    }
}
