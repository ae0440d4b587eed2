/*
 * Typed save, read and remove helpers over one private preferences file, opened through AppUtil's
 * main activity on every call, so initUtil must have run first. All methods are synchronized on
 * the class. Writes use commit, which writes synchronously and reports success. Values keep their
 * native types, unlike the string-only H5 variant.
 */
package direction.framework.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    /**
     * Also holds AppUtil's launch counters; renaming this file leaves values already saved under
     * the old name unread.
     */
    private static final String FILE_NAME = "appPreferences";

    public synchronized static boolean saveString(String key,String value){
        SharedPreferences sp=AppUtil.getMainActivity().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // Returns false when the write to disk failed.
        return editor.commit();
    }

    public synchronized static boolean saveInt(String key,int value){
        SharedPreferences sp=AppUtil.getMainActivity().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public synchronized static boolean saveBoolean(String key,boolean value){
        SharedPreferences sp=AppUtil.getMainActivity().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public synchronized static String getString(String key,String defaultValue){
        SharedPreferences sp=AppUtil.getMainActivity().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String res = sp.getString(key, defaultValue);
        return res;
    }

    public synchronized static int getInt(String key,int defaultValue){
        SharedPreferences sp=AppUtil.getMainActivity().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // A key that holds a value of another type makes SharedPreferences throw
        // ClassCastException instead of returning the default.
        int res = sp.getInt(key, defaultValue);
        return res;
    }

    public synchronized static boolean getBoolean(String key,boolean defaultValue){
        SharedPreferences sp=AppUtil.getMainActivity().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Same type rule as getInt: a non-boolean value under this key throws instead of returning
        // the default.
        return sp.getBoolean(key, defaultValue);
    }

    public synchronized static void removePreference(String key){
        SharedPreferences sp=AppUtil.getMainActivity().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        // The commit result is ignored here.
        editor.commit();
    }

    public synchronized static void removePreferences(String[] key){
        SharedPreferences sp=AppUtil.getMainActivity().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // All removals are batched into a single commit, so they are applied together.
        for (String aKey : key) {
            editor.remove(aKey);
        }

        editor.commit();
    }

}
