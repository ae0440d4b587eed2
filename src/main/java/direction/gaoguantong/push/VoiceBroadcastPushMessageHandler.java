/*
 * Handles a voice broadcast push. It drops the message when the run time is blank or already past,
 * when the user's setting for this type is off, or when the silent period is on and the current
 * hour falls inside it. Otherwise it plays a short ping, then passes the text to
 * TTSUtil.spakeWithOutPlayStatus once playback completes or reports an error.
 */
package direction.gaoguantong.push;

import android.media.MediaPlayer;
import android.util.Log;

import direction.framework.android.tts.TTSUtil;
import direction.framework.android.util.AppUtil;
import direction.framework.android.util.DateUtil;
import direction.framework.android.util.EasyToast;
import direction.framework.android.util.PlayAudioUtil;
import direction.gaoguantong.R;
import direction.pub.userconfig.data.UserConfig;
import direction.pub.userconfig.util.UserConfigUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 语音广播类型透传消息处理器
 *
 */
public class VoiceBroadcastPushMessageHandler {
    private final String tag = "VoiceBroadcastPush";

    public void onMessage(final String type, String runTime, final String msg) {

        // A null or whitespace-only run time ends handling before any parsing.
        if (runTime == null || "".equals(runTime.trim())) {
            return;
        }

        Date d = DateUtil.strToDate(runTime);

        // 消息过期不再处理消息
        if (d.before(Calendar.getInstance().getTime())) {

            log("消息已过期：" + type + "@" + runTime);
            return;
        }

        // 用户不接收该类消息
        if (!UserConfigUtil.getUserConfig(type, "true").getBooleanValue()) {

            log("用户不接收该类型消息：" + type);
            return;
        }


        // 是否启用静默
        boolean isEnableSilentPeriod = UserConfigUtil.getUserConfig(UserConfig.SILENT_PERIOD, "false").getBooleanValue();
        if (isEnableSilentPeriod) {

            if (isDuringMute()) {
                // 是否处于静音期

                log("当前处于静音期间：" + UserConfigUtil.getUserConfig(UserConfig.SILENT_PERIOD_TIMES, "23-6"));

                return;
            }
        }


        // 播放音效
        PlayAudioUtil.getInstance().play(R.raw.ping
                , new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        // Speaking only after the ping completes keeps the sound and the speech
                        // from overlapping.
                        TTSUtil.spakeWithOutPlayStatus(msg);
                    }
                }
                , new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // The error path speaks too, so a failed ping does not drop the message.
                        TTSUtil.spakeWithOutPlayStatus(msg);
                        return false;
                    }
                });

        return;
    }

    /**
     * 当前时间是否处于静音期间
     */
    private boolean isDuringMute() {

        String timePeriod = UserConfigUtil.getUserConfig(UserConfig.SILENT_PERIOD_TIMES, "23-6").getParamValue();
        // The period is "start-end" in hours of the day, with "23-6" as the default.
        String[] period = timePeriod.split("-");

        // 当且仅当 时段符合格式才会继续
        int start = Integer.parseInt(period[0]);
        int end = Integer.parseInt(period[1]);

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // start below end is a same-day range with both ends inclusive: "9-17" mutes hours 9
        // through 17. start above end wraps past midnight: "23-6" mutes 23 and 0 through 6 but not
        // 7 through 22. Equal ends mute the whole day.
        if (start < end) {
            return hour >= start && hour <= end;
        } else if (start > end) {
            return hour >= start || hour <= end;
        } else {
            return true;
        }

    }

    private void log(String msg) {
        // The toast appears only in develop mode; the log line is always written.
        if (AppUtil.isDevelop()) {
            EasyToast.showMsgShort(msg);
        }
        Log.i(tag, msg);
    }
}
