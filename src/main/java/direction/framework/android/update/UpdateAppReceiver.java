/*
 * Starts the package installer on a local APK by sending ACTION_VIEW with a file Uri and the
 * Android package-archive MIME type, in a new task.
 */
package direction.framework.android.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 描述:安装下载的新版本
 */
public class UpdateAppReceiver {
	/**
	 * 通过Intent安装APK文件
	 */
	public static void installApk(Context context, File apkFile) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		context.startActivity(i);
	}
}
