/*
 * Opens an update download address in whatever app handles ACTION_VIEW for it, and keeps the
 * downloaded APK path in a shared static field for a later install.
 */
package direction.framework.android.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 描述:新版本的下载
 */
public class DownloadAppUtils {
	/* 下载的更新安装包路径, 取得安装权限后安装 */
	public static String downloadUpdateApkFilePath;

	/**
	 * 用浏览器打开下载地址
	 */
	public static void openBrowserUpdate(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets a context that is not an Activity start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
