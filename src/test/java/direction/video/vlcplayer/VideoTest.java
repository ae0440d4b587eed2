/*
 * Robolectric tests of the full-screen video player: PlayerUtils.showVideoFullScreen starting
 * PlayerActivity, the screen's title and start of playback, and how its VlcPlayerView answers
 * renderer events. Events are fed by calling the view's event methods directly. Delays are checked
 * by advancing the main looper's clock to just short of a deadline, then just past it.
 */
package direction.video.vlcplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;

import direction.gaoguantong.AppTestCase;
import direction.gaoguantong.MainActivity;
import direction.gaoguantong.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class VideoTest extends AppTestCase {
    /**
     * The application serves as the intent's context and, through its shadow, records the
     * activities started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private PlayerActivity play(String url, String camName) {
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("url", url).putExtra("camName", camName);
        // setup() drives the activity through create, start and resume, so playback has already
        // been asked for when this returns.
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    private static String text(PlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper's tasks that fall due within the given time, so split waits such as
     * 1400 then 200 can bracket a 1.5 s delay.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Job 13: the pages open the player full screen; a CPU the player can't use gets a toast. */
    @Test
    public void showVideoFullScreen() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Drops whatever MainActivity's setup started, so the next started activity read below is
        // the one the player call started.
        shadowOf(app).clearNextStartedActivities();
        PlayerUtils.showVideoFullScreen("rtsp://cam/1", "K12 收费站");
        assertEquals("即将播放视频,建议在wifi下观看", ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("rtsp://cam/1", intent.getStringExtra("url"));
        assertEquals("K12 收费站", intent.getStringExtra("camName"));

        // mips starts with neither arm nor x86, the prefixes VLCInstance.testCompatibleCPU
        // accepts, so the CPU check fails.
        ShadowBuild.setSupportedAbis(new String[]{"mips"});
        PlayerUtils.showVideoFullScreen("rtsp://cam/1", "K12 收费站");
        assertEquals("此手机型号不支持播放视频！", ShadowToast.getTextOfLatestToast());
        // The first launch was already taken off the queue above, so null here means the second
        // call started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Job 13: the player screen shows the camera and hands the URL to the player. */
    @Test
    public void playerScreen() {
        PlayerActivity activity = play("rtsp://cam/2", null);
        assertEquals("未知摄像机", text(activity, R.id.tv_title));
        // ShadowLog keeps entries for the whole test; the startPlay line is VlcVideoView logging
        // the path it was given.
        assertEquals("startPlay rtsp://cam/2", ShadowLog.getLogsForTag("VlcVideoView").get(0).msg);
        activity.findViewById(R.id.title_back).performClick();
        assertTrue(activity.isFinishing());

        activity = play("", "K1");
        assertEquals("播放URL为空!", ShadowToast.getTextOfLatestToast());
        // Still one entry, the first activity's, so the empty URL never reached startPlay.
        assertEquals(1, ShadowLog.getLogsForTag("VlcVideoView").size());
    }

    private static boolean controlsShown(PlayerActivity activity) {
        VlcPlayerView player = activity.findViewById(R.id.vlc_player);
        player.eventPlaying();
        // eventPlaying is sent first, then the view's private MediaController field is read by
        // reflection to see whether it is showing.
        return ((MediaController) ReflectionHelpers.getField(player, "controller")).isShowing();
    }

    /** Job 13: once playing, a recording gets the player's controls; a live stream, which can't be paused, doesn't. */
    @Test
    public void playbackControls() {
        assertTrue(controlsShown(play("file:///sdcard/K5.mp4", "K5")));
        // VlcVideoView.canControl is true only for paths starting with file:, so the local file
        // can pause and seek while the rtsp stream can't.
        assertFalse(controlsShown(play("rtsp://cam/5", "K5")));
    }

    /** Job 13: buffering texts and the loading panel, as the renderer reports them. */
    @Test
    public void bufferingAndLoadingPanel() {
        PlayerActivity activity = play("rtsp://cam/3", "K3");
        VlcPlayerView player = activity.findViewById(R.id.vlc_player);
        View loading = activity.findViewById(R.id.rl_loading);
        player.eventBuffing(0, 0);
        assertEquals("正在努力连接视频服务器...", text(activity, R.id.tv_buffer));
        player.eventBuffing(0, 50.5f);
        // 50.5 shows as 50%, so the fraction is dropped, not rounded.
        assertEquals("正在缓冲中...50%", text(activity, R.id.tv_buffer));
        player.eventBuffing(0, 100);
        assertEquals("缓冲完毕，准备播放...", text(activity, R.id.tv_buffer));
        // Finished buffering alone leaves the loading panel up; it goes once eventVout reports an
        // output.
        assertEquals(View.VISIBLE, loading.getVisibility());
        player.eventVout(1);
        assertEquals(View.GONE, loading.getVisibility());
        player.eventBuffing(0, 20);
        // After the video is out, buffering below 100 brings the panel back, and reaching 100
        // hides it again.
        assertEquals(View.VISIBLE, loading.getVisibility());
        player.eventBuffing(0, 100);
        assertEquals(View.GONE, loading.getVisibility());
    }

    /** Job 13: an error toasts and closes 1.5 s later, so does the end; a tap shows the title for 5 s. */
    @Test
    public void errorEndAndTitleOverlay() {
        PlayerActivity activity = play("rtsp://cam/4", "K4");
        VlcPlayerView player = activity.findViewById(R.id.vlc_player);
        player.eventError(3, false);
        assertEquals("地址出错了error=3", ShadowToast.getTextOfLatestToast());
        // At 1400 ms the activity is still open and by 1600 ms it is finishing, which places the
        // close between the two.
        idle(1400);
        assertFalse(activity.isFinishing());
        idle(200);
        assertTrue(activity.isFinishing());

        activity = play("rtsp://cam/4", "K4");
        player = activity.findViewById(R.id.vlc_player);
        player.eventStop(false);
        idle(1600);
        assertTrue(activity.isFinishing());

        activity = play("rtsp://cam/4", "K4");
        View title = activity.findViewById(R.id.rl_title);
        View video = activity.findViewById(R.id.player);
        video.performClick();
        // The title starts shown, so the first tap hides it and the second shows it again.
        assertEquals(View.GONE, title.getVisibility());
        video.performClick();
        assertEquals(View.VISIBLE, title.getVisibility());
        idle(4900);
        assertEquals(View.VISIBLE, title.getVisibility());
        // 4900 ms then 200 more brackets the 5000 ms auto-hide.
        idle(200);
        assertEquals(View.GONE, title.getVisibility());
    }
}
