/*
 * Holds process-wide static state and the helpers that depend on it. setBaseContext and initUtil
 * store the context and the main activity. The device id, assets, version code, restart and launch
 * counters all read through these, so both must be set before those helpers are called.
 * Configuration comes from a pluggable AppConfigPropertySource that falls back to one backed by
 * PropertieUtils. isDevelop reads its flag once and caches it. Launch counts live in
 * SharedPreferencesUtil under a global key and a per-version key.
 */
package direction.framework.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import direction.framework.android.spring.AppContext;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.security.auth.x500.X500Principal;

public class AppUtil {
    /**
     * 是否是单元测试
     */
    public static boolean isUnitTest = false;

    private static Context baseContext;
    private static Activity mainActivity;

    /**
     * Call after setBaseContext, because the toast and the default PropertieUtils both read the
     * base context. The activity is stored first because loading the properties file asks for
     * storage permission through it.
     */
    public static void initUtil(Activity mainActivity) {
        AppUtil.mainActivity = mainActivity;

        if (isDevelop()) {
            EasyToast.showMsgShort("调试模式");
            // The platform default is captured before the swap, so the wrapper delegates every
            // check to it and does not call itself.
            final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return platformVerifier.verify(hostname, session);
                }
            });
        }
    }

    public static void setBaseContext(Context baseContext) {
        AppUtil.baseContext = baseContext;
    }


    public static Context getBaseContext() {
        return baseContext;
    }

    public static Activity getMainActivity() {
        return mainActivity;
    }


    public static AssetManager getAssetManager() {
        return baseContext.getAssets();
    }

    /**
     * Cached after the first successful read. It stays null while the permission is missing, so
     * every later call checks the permission again.
     */
    private static String deviceId = null;

    /**
     * 获取设备的IMEI, 没有权限时返回null.
     */
    public static String getDeviceId() {
        if (deviceId == null) {
            final TelephonyManager  tm =  (TelephonyManager)baseContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            deviceId = tm.getDeviceId();
        }

        return deviceId;
    }
    /**
     * A boxed Boolean, so null means the flag has not been read yet. The first value is kept even
     * if the property source is swapped later.
     */
    private static Boolean _isDevelop;

    public static boolean isDevelop() {

        if (_isDevelop == null) {
            // Exact, case-sensitive match: only "true" turns development mode on, and "TRUE" or a
            // missing key gives false.
            _isDevelop =getAppConfigPropertySource().getPropertie("isdevelop", "false").equals("true");
        }

       return  _isDevelop;
    }

    private static final X500Principal DEBUG_DN = new X500Principal(
            "CN=Android Debug,O=Android,C=US");

    private static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;

        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(),
                    PackageManager.GET_SIGNATURES
            );
            Signature signatures[] = pinfo.signatures;

            for (int i = 0; i < signatures.length; i++) {
                CertificateFactory cf = CertificateFactory
                        .getInstance("X.509");

                ByteArrayInputStream stream = new ByteArrayInputStream(
                        signatures[i].toByteArray());
                X509Certificate cert = (X509Certificate) cf
                        .generateCertificate(stream);
                debuggable = cert.getSubjectX500Principal().equals(DEBUG_DN);
                if (debuggable) {
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            //debuggable variable will remain false
        } catch (CertificateException e) {
            //debuggable variable will remain false
        }
        return debuggable;
    }

    /**
     * 获取当前app的版本号
     */
    public static int getAppVersionCode() {
        try {
            return AppUtil.getBaseContext().getPackageManager().getPackageInfo(AppUtil.getBaseContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The package looked up is the app's own package, and a lookup failure is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    public static void restartApp() {
        Intent i = baseContext.getPackageManager().getLaunchIntentForPackage(baseContext.getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        baseContext.startActivity(i);
    }

    public static void ternimate() {
        // AppContext is torn down first, because nothing in this process runs after killProcess.
        AppContext.destroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static AppConfigPropertySource appConfigPropertySource;
    /**
     * Builds a fresh PropertieUtils for each lookup. PropertieUtils caches only per instance, so
     * every call reads the file again.
     */
    private static AppConfigPropertySource defaultAppConfigPropertySource = new AppConfigPropertySource() {
        @Override
        public String getPropertie(String key, String defaultValue) {
            PropertieUtils propertieUtils = new PropertieUtils();
            return propertieUtils.getPropertie(key, defaultValue);
        }
    };

    /**
     * A source set through setAppConfigPropertySource wins; resetAppConfigPropertySource brings
     * back the file-backed default.
     */
    public static AppConfigPropertySource getAppConfigPropertySource() {
        if (appConfigPropertySource != null) {
            return appConfigPropertySource;
        }
        return defaultAppConfigPropertySource;
    }

    public static void setAppConfigPropertySource(AppConfigPropertySource appConfigPropertySource) {
        AppUtil.appConfigPropertySource = appConfigPropertySource;
    }

    public static void resetAppConfigPropertySource() {
        AppUtil.appConfigPropertySource = null;
    }

    /**
     * 获取app启动次数
     * @return 获取app启动次数
     */
    public static int getAppLaunchTimes() {
        return SharedPreferencesUtil.getInt("launchTimes", 0);
    }

    public static int getAppLaunchTimesInVersion(int versionCode) {
        // Passing -1 means the current version. For example, with versionCode 12 this reads the
        // key "launchTimes-12".
        return SharedPreferencesUtil.getInt("launchTimes-" + (versionCode == -1 ? getAppVersionCode() : versionCode), 0);
    }

    /**
     * 创建app一次启动, 只是创建, 进行了提交, 调用本方法后, 调用 {@link #getAppLaunchTimes()} 及 {@link #getAppLaunchTimesInVersion(int)} 会更新到最新.
     * @return 本版本已经启动了多少次(包括本次)
     */
    public static int increaseOneceAppLaunchTime() {
        // Example: if version 12 has 3 launches stored, 4 is saved and returned. The global
        // counter is then read and saved plus one, in a separate commit.
        String key = "launchTimes-" + getAppVersionCode();
        int value = SharedPreferencesUtil.getInt(key, 0) + 1;
        SharedPreferencesUtil.saveInt(key, value);

        SharedPreferencesUtil.saveInt("launchTimes", getAppLaunchTimes() + 1);
        return value;
    }
}
