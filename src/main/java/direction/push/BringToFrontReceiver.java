/*
 * Handles taps on push notifications: it receives a broadcast carrying a message type and id and
 * decides how to surface the app. When the app's process is foreground and owns the top task, it
 * only tells the open screen page through JavaScript. When the app has a task in the background,
 * it brings that task forward and then tells the page. Otherwise it launches the main activity
 * with the extras. onReceive stores the ActivityManager in a field that the task checks read, so
 * they must run after it; notifyJsOnStartApp is a static entry that targets the login page
 * instead.
 */
package direction.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import direction.gaoguantong.MainActivity;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 前台显示 */
public class BringToFrontReceiver extends BroadcastReceiver {

	public static final String DETAIL_DATA = "data";
	public static final String MSG_TYPE = "msgType";
	public static final String ID = "id";
	/**
	 * Shared by every instance of this receiver and kept between broadcasts, so a page found once
	 * is reused until it leaves the SDK's web view list.
	 */
	public static IWebview showShareHtmlView;

	// 唤起前台的广播ACTION
	public static final String ACTION_BRING_TO_FRONT = "direction.push.BringToFrontReceiver";
	/**
	 * Set at the top of each onReceive; isTaskRunning and isTopRunning read it and would fail on
	 * null if called before it is set.
	 */
	private ActivityManager activityManager;
	private static String tag = "BringToFrontReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String msgType = intent.getStringExtra(MSG_TYPE);
		String id = intent.getStringExtra(ID);
		// Intents built by SimpleNotification set no DETAIL_DATA extra, so this is null on that
		// path; it is only used by startApp.
		Serializable data = intent.getSerializableExtra(DETAIL_DATA);
		activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 获取当前包名
		String packageName = context.getPackageName();
		// 获得当前正在运行的程序对象
		List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager
				.getRunningAppProcesses();
		// With no process list to inspect, the app is treated as not running and launched fresh.
		if (appProcessInfos == null) {
			startApp(context, data, msgType, id);
			return;
		}
		// 遍历运行程序对象集合，查找是否有我们当前应用程序
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
			// Only the entry for this app's own process matters; the break below stops after it,
			// and if no entry matches, control also falls through to startApp.
			if (!appProcessInfo.processName.equals(packageName)) {
				continue;
			}
			// 前台运行
			if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& isTopRunning(packageName)) {
				// Both checks must hold: if the process is foreground but another task is on top,
				// the background-task branch below runs instead.
				notifyJs(context, msgType, id);
				System.out.print("前台显示");
				return;
			}
			// 按下home
			if (isTaskRunning(packageName)) {
				// The task is brought forward before the page is told, and the data extra is not
				// passed on this path.
				moveTaskToTop(context);
				notifyJs(context, msgType, id);
				System.out.print("按下home的情况");
				return;
			}
			break;
		}
		// 彻底杀死
		startApp(context, data, msgType, id);
	}

	/**
	 * 通知前台js,显示通知内容
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void notifyJs(final Context context, final String msgType, final String id) {
		// The page is cached in a static field, and looked up again once it is no longer open.
		ArrayList<IWebview> webviews =SDK.obtainAllIWebview();
		if(showShareHtmlView ==null || !webviews.contains(showShareHtmlView)){
			showShareHtmlView = null;
			for(int t=0; t<webviews.size();t++){
				if(webviews.get(t).getOriginalUrl().contains("screendisplay.html")){
					showShareHtmlView = webviews.get(t);
					break;
				}
			}
		}
		if (showShareHtmlView != null) {
			try {
				// Type and id are escaped before being placed inside single-quoted JavaScript
				// arguments; if no screen page is open, nothing is sent.
				showShareHtmlView.evalJS("javascript:notifyNotification('" + escapeJs(msgType) + "','"+ escapeJs(id) +"')");
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "打开通知失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * 程序启动时通知前台js
	 * 
	 */
	public static boolean notifyJsOnStartApp(final Context context, final String msgType, final String id) {
		// Returns true only when a login page was found and evalJS did not throw; the lookup is
		// not cached, and the first page whose URL contains the name wins.
		boolean flag=false;
		ArrayList<IWebview> webviews =SDK.obtainAllIWebview();
		IWebview showLoginHtmlView=null;
		for(int t=0; t<webviews.size();t++){
			if(webviews.get(t).getOriginalUrl().contains("login.html")){
				showLoginHtmlView = webviews.get(t);
				break;
			}
		}
		if (showLoginHtmlView != null) {
			try {
				Log.e(tag, "setNotifyNotificationData:type:" + msgType + ",id:" + id);
				showLoginHtmlView.evalJS("javascript:setNotifyNotificationData('" + escapeJs(msgType) + "','" + escapeJs(id) +"')");
				flag=true;
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "打开通知失败", Toast.LENGTH_LONG).show();
			}
		}
		return flag;
	}

	/** 转义后放入js单引号字符串 */
	private static String escapeJs(String value) {
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again; for example it's becomes it\'s, and a null input becomes the text
		// null.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * 彻底杀死应用程序时启动应用程序
	 * 
	 */
	private void startApp(Context context, Serializable serializable, String msgType, String id) {
		// 我们要启动的 Activity
		Intent it = new Intent(context, MainActivity.class);
		// 传递Value
		Bundle bundle = new Bundle();
		bundle.putString(ID, id);
		bundle.putString(MSG_TYPE, msgType);
		bundle.putSerializable(DETAIL_DATA, serializable);
		it.putExtras(bundle);		
		// NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP closes any
		// activities above an existing MainActivity.
		it.setAction(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(it);
	}

	/**
	 * 弹回到前台
	 * 
	 */
	private void moveTaskToTop(Context context) {
		Intent it = new Intent(context, MainActivity.class);
		// 重新启动一次前台,当运行时按下 Home Key 时，进入后台不退出
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setAction(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		// Unlike startApp, no CLEAR_TOP is set here, so activities already on the task are kept.
		context.getApplicationContext().startActivity(it);
	}

	/**
	 * 判断程序是否运行
	 * 
	 * @param packageName
	 * @return
	 */
	private boolean isTaskRunning(String packageName) {
		// Looks through up to 100 running tasks and reports true if any has one of this app's
		// activities on top.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (task.topActivity.getPackageName().equals(packageName))
				return true;
		}
		return false;
	}

	/**
	 * 判断程序是否前台运行
	 * 
	 * @param packageName
	 * @return
	 */
	private boolean isTopRunning(String packageName) {
		// Checks only the single most recent task, so this is true just when this app's activity
		// is on top of it.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (task.topActivity.getPackageName().equals(packageName))
				return true;
		}
		return false;
	}
}
