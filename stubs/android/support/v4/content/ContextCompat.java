package android.support.v4.content;

import android.content.Context;
import android.os.Process;

import java.io.File;

/** Stand-in for the Android support library's ContextCompat: hands on to the platform. */
public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /** ACRA keeps its installation id here. */
    public static File getNoBackupFilesDir(Context context) {
        // This needs API 21 or higher, whereas the support library falls back to "no_backup" under
        // the data folder.
        return context.getNoBackupFilesDir();
    }
}
