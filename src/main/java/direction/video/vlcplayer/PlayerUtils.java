/*
 * Static entry points for starting playback. showVideoFullScreen checks the CPU through
 * VLCInstance, shows a notice, and launches PlayerActivity from the main activity's context with
 * the url and camera name as extras.
 */
package direction.video.vlcplayer;

import android.content.Context;
import android.content.Intent;

import direction.framework.android.util.AppUtil;
import direction.framework.android.util.EasyToast;

import org.videolan.vlc.util.VLCInstance;

public class PlayerUtils {

	public static void showVideoFullScreen(String url, String camName) {
		Context usedContext = AppUtil.getMainActivity();
		// On an unsupported CPU only a toast is shown and no activity is started.
		if (!VLCInstance.testCompatibleCPU(usedContext)) {
			EasyToast.showMsgShort("此手机型号不支持播放视频！");
			return;
		}
		EasyToast.showMsgShort("即将播放视频,建议在wifi下观看");
		Intent video = new Intent(usedContext, PlayerActivity.class);
		// NEW_TASK lets startActivity succeed even if the returned context is not an Activity.
		video.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		video.putExtra("url", url);
		video.putExtra("camName", camName);
		usedContext.startActivity(video);
	}

	// Only shows the notice; no dialog player is opened.
	public static void showVideoWithDialog(Context usedContext, String url, String camName) {
		EasyToast.showMsgShort("即将播放视频,建议在wifi下观看");
	}

	/**
	 * Both camera entry points pass an id to showVideo, differing only in the fullScreen flag.
	 */
	public static void openCameraFullScreen(Context context, String id) {
		showVideo(context, id, true);
	}

	public static void openCameraWithDialog(Context context, String id) {
		showVideo(context, id, false);
	}

	private static void showVideo(Context context, String id, boolean fullScreen) {
	}
}
