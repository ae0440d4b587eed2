package com.blankj.utilcode.util;

import android.app.Application;

/**
 * Stand-in for AndroidUtilCode's Utils (the served library needs androidx at run time, which no
 * reachable registry serves): the app hands it the application at start; the utilities used here
 * don't need it.
 */
public final class Utils {
    /**
     * This does nothing, whereas the library keeps the application.
     */
    public static void init(Application application) {
    }
}
