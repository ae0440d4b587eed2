/*
 * Shows toasts on the app-wide base context from AppUtil, which must be set first. Only the short
 * variant is silenced in unit-test mode.
 */
package direction.framework.android.util;

import android.widget.Toast;

public class EasyToast {
    public static void showMsgShort(String msg) {
        if (AppUtil.isUnitTest) {
            return;
        }
        Toast.makeText(AppUtil.getBaseContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showMsgLong(String msg) {
        Toast.makeText(AppUtil.getBaseContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static void showMsg(String msg, int duration) {
        Toast.makeText(AppUtil.getBaseContext(), msg, duration).show();
    }
}
