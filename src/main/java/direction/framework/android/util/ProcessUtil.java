/*
 * Reads the current process name once from /proc/<pid>/cmdline and caches it, so code can tell
 * which process of a multi-process app it is running in.
 */
package direction.framework.android.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;

public class ProcessUtil {

    /**
     * 判断当前进程是否属于指定的进程中.
     * @param processName 进程名称
     * @return true: 是; false: 否.
     */
    public static boolean isProcess(String processName) {
        String name = getProcessName();
        // Returns false when the name could not be read, instead of comparing against null.
        return name != null && name.equals(processName);
    }

    private static String processName;

    /**
     * Synchronized so only one thread reads the file. A failed read leaves the cache null, so the
     * next call tries again.
     */
    public synchronized static String getProcessName() {
        if (processName == null) {
            try {
                BufferedReader reader=new BufferedReader(new FileReader("/proc/"+android.os.Process.myPid()+"/cmdline"));
                String line=reader.readLine();
                // trim removes every character up to a space from both ends, including the NUL
                // bytes that end cmdline.
                processName=line.trim();
                reader.close();
            } catch (Exception e) {
                Log.e(ProcessUtil.class.getSimpleName(), " get process name error," + e);
            }
        }

        return processName;
    }
}
