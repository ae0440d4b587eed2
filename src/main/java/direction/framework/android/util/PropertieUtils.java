/*
 * Reads a Java properties file lazily, once per instance. The no-argument constructor points at
 * "<package>_dev.properties" in a "cdrt" folder on the external storage root. The first lookup
 * requests storage permission and loads the file; answers then come from memory. A failed load is
 * retried on the next lookup.
 */
package direction.framework.android.util;

import android.os.Environment;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class PropertieUtils {

    
    /**
     * Set only after a successful parse; until then every lookup returns null.
     */
    private boolean propertiesLoaded;
    private Properties properties;
    private String propertieFileDir;
    private String propertieFileName;

    /**
     * Static and shared by all instances. It stays null while storage is unmounted, so later
     * instances check again.
     */
    private static String DEFAULT_PROPERTIE_DIR;
    private static String DEV_PROPERTIE_FILE_NAME;

    public PropertieUtils() {
        this(getDefaultDevPropertieFileName());
    }

    private static String getDefaultDevPropertieFileName(){
        if (DEV_PROPERTIE_FILE_NAME == null) {
            // Depends on AppUtil's base context; for a package "a.b" this gives
            // "a.b_dev.properties".
            DEV_PROPERTIE_FILE_NAME = AppUtil.getBaseContext().getPackageName() +
                    "_dev.properties";
        }
        return DEV_PROPERTIE_FILE_NAME;
    }

    public PropertieUtils(String propertieFileName) {
        this.propertieFileName = propertieFileName;

        this.propertieFileDir = getDefaultPropertieDir();
    }
    
    public PropertieUtils(String propertieFileName,String dir) {
        this.propertieFileName = propertieFileName;
        // Adds the trailing slash that loadProperties relies on when it joins dir and name, so
        // "/x/conf" becomes "/x/conf/".
        if(!dir.endsWith("/"))
            this.propertieFileDir = dir + "/";
        else
            this.propertieFileDir = dir;
    }

    public String getPropertie(String key, String defaultValue) {
        String ret = getPropertie(key);

        // A missing key or a failed load maps to defaultValue; a key with an empty value returns
        // "".
        return ret == null ? defaultValue : ret;
    }

    public String getPropertie(String key) {
        // An empty or null key, or no file name, returns null without touching the file.
        if (key == null || key.equals("")) {
            return null;
        }

        if (propertieFileName == null || propertieFileName.equals("")) {
            return null;
        }

        if (!propertiesLoaded) {
            loadProperties();
        }

        loadProperties();

        return propertiesLoaded ? properties.getProperty(key) : null;
    }


    private void loadProperties() {
        if (propertiesLoaded) {
            return;
        }
        try {

            // The permission request is asynchronous, so on the very first run the read below can
            // fail; a later lookup retries.
            PermissionUtil.showPermissionAsk();
            FileInputStream inStream = new FileInputStream(propertieFileDir + propertieFileName);
            loadProperties(inStream);
            inStream.close();
        } catch (Exception e) {
            // 默认目录下的配置文件是可选的, 读取失败不记录日志
            if(propertieFileDir != null && !propertieFileDir.equals(DEFAULT_PROPERTIE_DIR))
                Log.e("PropertieUtils", e.getMessage());
        }
    }

    public boolean loadProperties(InputStream inStream) {
        try {
            // A new Properties replaces the old one before parsing. A failed parse leaves it empty
            // or partly filled, and the loaded flag stays as it was. The stream is left open for
            // the caller.
            properties = new Properties();
            properties.load(inStream);
            propertiesLoaded = true;
        } catch (Exception e) {
            if(propertieFileDir != null && !propertieFileDir.equals(DEFAULT_PROPERTIE_DIR))
                Log.e("PropertieUtils", e.getMessage());
            return false;
        }

        return propertiesLoaded;
    }

    public Properties getProperties() {
        // Still null afterwards if the file could not be opened.
        if(properties==null){
            loadProperties();
        }

        return properties;
    }
    
    private String getDefaultPropertieDir(){
        if(DEFAULT_PROPERTIE_DIR == null){
            try {

                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    DEFAULT_PROPERTIE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cdrt/";
                }
            } catch (Exception e) {
                // With an empty directory, the file name alone is used as a relative path.
                DEFAULT_PROPERTIE_DIR = "";
            }
        }

        return DEFAULT_PROPERTIE_DIR;
    }
}
