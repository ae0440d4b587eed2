package com.blankj.utilcode.util;

/** Stand-in for AndroidUtilCode's AppUtils: the package name of the application given to Utils.init. */
public final class AppUtils {
    public static String getAppPackageName() {
        return Utils.getApp().getPackageName();
    }
}
