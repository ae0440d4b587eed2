/*
 * Same shape as SharedPreferencesUtil, but it uses its own file and stores every value as text.
 * Ints and booleans therefore round-trip through strings, and getString can read any key written
 * here. The main activity held by AppUtil must be set before any call.
 */
package direction.framework.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 统一用于保存h5页面SharedPreferences工具类, 保存为字符串.
 */
public class SharedPreferencesUtilForH5 {

    private static final String FILE_NAME = "gaoguantong_storages";

    public synchronized static boolean saveString(String key, String value) {
        SharedPreferences sp = AppUtil.getMainActivity().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public synchronized static boolean saveInt(String key, int value) {
        SharedPreferences sp = AppUtil.getMainActivity().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stored as decimal text, for example 42 becomes "42".
        editor.putString(key, String.valueOf(value));
        return editor.commit();
    }

    public synchronized static boolean saveBoolean(String key, boolean value) {
        SharedPreferences sp = AppUtil.getMainActivity().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stored as "true" or "false".
        editor.putString(key, String.valueOf(value));
        return editor.commit();
    }

    public synchronized static String getString(String key, String defaultValue) {
        SharedPreferences sp = AppUtil.getMainActivity().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String res = sp.getString(key, defaultValue);
        return res;
    }

    public synchronized static int getInt(String key, int defaultValue) {
        // The default is passed in as text, so a missing key parses back to defaultValue.
        // Re-entering the synchronized getString is allowed because the class lock is reentrant.
        String res = getString(key, String.valueOf(defaultValue));

        try {
            return Integer.parseInt(res);
        } catch (Exception e) {
            e.printStackTrace();
            // Non-numeric or out-of-range text, such as "abc" or "99999999999", prints a trace and
            // returns defaultValue.
            return defaultValue;
        }
    }

    public synchronized static boolean getBoolean(String key, boolean defaultValue) {
        String res = getString(key, String.valueOf(defaultValue));
        // A missing key returns defaultValue through its string form. Only "1" or "true" count as
        // true, so "TRUE", "yes" or "0" give false whatever the default.
        return "1".equals(res) || "true".equals(res);
    }

    public synchronized static void removePreference(String key) {
        SharedPreferences sp = AppUtil.getMainActivity().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    public synchronized static void removePreferences(String[] key) {
        SharedPreferences sp = AppUtil.getMainActivity().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // All removals go into one commit, so they are applied together.
        for (String aKey : key) {
            editor.remove(aKey);
        }

        editor.commit();
    }

}
