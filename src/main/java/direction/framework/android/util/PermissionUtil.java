/*
 * Asks for external-storage read and write permission through AppUtil's main activity, only on
 * Android 6.0 or later and only when either one is missing.
 */
package direction.framework.android.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

/**
 * 外部存储读写权限申请工具.
 */
public class PermissionUtil {
	public static void  showPermissionAsk(){
		try {
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
				String permissionStr []={Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
				int permission1 = ActivityCompat.checkSelfPermission(AppUtil.getMainActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE);
				int permission2 = ActivityCompat.checkSelfPermission(AppUtil.getMainActivity(),Manifest.permission.READ_EXTERNAL_STORAGE);
				if (permission1 != PackageManager.PERMISSION_GRANTED||permission2!= PackageManager.PERMISSION_GRANTED) {
					// Returns at once. The grant result arrives later in the activity's permission
					// callback under request code 1.
					ActivityCompat.requestPermissions(AppUtil.getMainActivity(),permissionStr, 1);
				}
			}
		} catch (Exception e) {
			// Any failure, for example no main activity stored yet, is printed and swallowed.
			e.printStackTrace();
		}
	}
}
