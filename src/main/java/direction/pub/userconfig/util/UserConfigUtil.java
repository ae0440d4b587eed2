/*
 * Builds a UserConfig by reading one named string setting from the app's private
 * shared-preferences file.
 */
package direction.pub.userconfig.util;

import android.content.Context;
import android.content.SharedPreferences;

import direction.framework.android.util.AppUtil;
import direction.pub.userconfig.data.UserConfig;

/**
 * user config util
 */
public class UserConfigUtil {
	//pref file
	private static final String PREF_FILE = "gaoguantong_storages";
	
	/**
	 * get user config
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public synchronized static UserConfig getUserConfig(String name, String defaultValue){
		UserConfig userConfig = new UserConfig();
		// The file is opened on each call; a key stored with a non-string type makes getString
		// throw ClassCastException.
		SharedPreferences settings = AppUtil.getBaseContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		userConfig.setParamName(name);
		// When the key is absent the caller's defaultValue is stored instead; userId is left null.
		userConfig.setParamValue(settings.getString(name, defaultValue));
		return userConfig;
	}
}
