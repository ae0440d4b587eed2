/*
 * Checks whether a package is installed by asking the package manager of AppUtil's base context
 * for its info, so that base context must be set first.
 */
package direction.gaoguantong.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import direction.framework.android.util.AppUtil;

public class AppInstallationChecker {
    /**
     * A NameNotFoundException leaves packageInfo null, so false is returned.
     */
    public boolean isAppInstalled(String packageName) {
        PackageManager pm = AppUtil.getBaseContext().getPackageManager();
        boolean installed = false;
        PackageInfo packageInfo = null;

        try {
            // Flags 0 ask for basic info only, which is enough to show the package exists.
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo != null) {
            installed = true;
        } else {
            installed = false;
        }
        return installed;
    }
}
