/*
 * Posts a tray notification for a pushed message and at the same time tells an open screen page
 * through JavaScript. Tapping the notification sends a broadcast with the message type and id to
 * BringToFrontReceiver, which decides how to bring the app forward. Nothing is posted when the H5
 * preference pushMsgReciever is false; an unset preference counts as true.
 */
package direction.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import direction.framework.android.util.SharedPreferencesUtilForH5;
import direction.gaoguantong.R;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.ArrayList;

/**
 * 不带参数的通知app
 * 
 */
public class SimpleNotification {

	/**
	 * Fetched again from the given context on every notify call.
	 */
	private NotificationManager manager;
	/**
	 * Static, so all instances share the cached page.
	 */
	private static IWebview showShareHtmlView;

	public void notify(Context context, String title, String content,String msgType, String id) {
		// 通知开启
		if (!isShowMsg()) {
			return;
		}

		Intent intent = new Intent(BringToFrontReceiver.ACTION_BRING_TO_FRONT);
		intent.putExtra(BringToFrontReceiver.MSG_TYPE, msgType);
		intent.putExtra(BringToFrontReceiver.ID, id);
		// The same value serves as PendingIntent request code and notification id, so a repeat of
		// the same content, type and id replaces the earlier notification and, through
		// FLAG_UPDATE_CURRENT, its intent extras.
		int requestCode = getRequestCode(content, msgType, id);
		PendingIntent pIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notification;

		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel with an id that already exists raises no error, so this runs on
			// each call; on Android 8 and later the channel's low importance, not the defaults set
			// below, decides sound.
			String channelId = "channel_01";
			NotificationChannel channel01 = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW);
			manager.createNotificationChannel(channel01);

			notification = new Notification.Builder(context).setChannelId(channelId).setContentTitle(title).setContentText(content)
					.setSmallIcon(R.drawable.icon).setContentIntent(pIntent).build();
		} else {
			notification = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(content).setSmallIcon(R.drawable.icon)
					.setContentIntent(pIntent).build();
		}
		// 点击通知后自动取消
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		if (isVoiceOn()) {
			notification.defaults = Notification.DEFAULT_ALL;// 提示音等全部
		} else {
			notification.defaults =Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;// 默认提醒，震动等等
		}
		// 发送通知
		manager.notify(requestCode, notification);
		Log.d("SimpleNotification", "msgNum:" + requestCode);

		// The page is told when the notification is posted, not when it is tapped; the tap path
		// goes through BringToFrontReceiver.
		notifyJs(context, msgType, id);
	}
	
	/** 根据消息内容和消息类型生成int型id */
	private int getRequestCode(String content, String msgType, String id){
		// Sums the signed bytes of content in the default charset, then adds the hash codes of
		// type and id, letting int overflow wrap; for example content "ab" gives 97+98=195, type
		// "x" adds 120 and id "1" adds 49, so the code is 364.
		int idInt=0;
		byte[] bytes=content.getBytes();
		for(int t=0; t <bytes.length; t++){
			idInt += bytes[t];
		}
		idInt= idInt +msgType.hashCode()+id.hashCode(); 
		return idInt;
	}
	
	/** 是否声音和震动提醒 */
	private Boolean isVoiceOn() {
		return true;
	}

	/** 是否接受消息显示在通知栏 */
	private Boolean isShowMsg(){
		// Reads the flag through the H5 shared-preference helper, with true as the default for an
		// unset flag.
		return SharedPreferencesUtilForH5.getBoolean("pushMsgReciever", true);
	}
	
	/**
	 * 通知前台js,显示通知内容
	 * @param context 
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void notifyJs(final Context context, final String msgType, final String id) {
		// Cached separately from the one in BringToFrontReceiver, and looked up again once it is
		// no longer open.
		ArrayList<IWebview> webviews = SDK.obtainAllIWebview();
		if (showShareHtmlView == null || !webviews.contains(showShareHtmlView)) {
			showShareHtmlView = null;
			for (int t = 0; t < webviews.size(); t++) {
				if (webviews.get(t).getOriginalUrl().contains("screendisplay.html")) {
					showShareHtmlView = webviews.get(t);
					break;
				}
			}
		}
		if (showShareHtmlView != null) {
			try {
				// Calls markPersonByNotification, a different JavaScript function from the one
				// BringToFrontReceiver calls on tap.
				showShareHtmlView.evalJS("javascript:markPersonByNotification('" + escapeJs(msgType) + "','" + escapeJs(id) + "')");
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "打开通知失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/** 转义后放入js单引号字符串 */
	private static String escapeJs(String value) {
		// Same escaping as BringToFrontReceiver.escapeJs: backslashes first, then quotes and line
		// breaks, with null becoming the text null.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
	
}
