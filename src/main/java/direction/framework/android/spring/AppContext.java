package direction.framework.android.spring;

import direction.framework.android.util.AppConfigPropertySource;
import direction.framework.android.util.AppConstants;
import direction.framework.android.util.AppUtil;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * 应用上下文: 服务器地址及 RestTemplate 的创建.
 * The http and the https server are built from AppConstants; the settings domainName and
 * servicePort override the host and the http port. When the server in use can't be reached,
 * the other one is used.
 */
public class AppContext {
    private static AppContext instance;

    private final String[] serverRootPaths;
    /**
     * Index into serverRootPaths of the root in use: 0 is http, 1 is https. Read and changed only
     * under this instance's lock.
     */
    private int usingServer = 0;

    private AppContext() {
        AppConfigPropertySource config = AppUtil.getAppConfigPropertySource();
        String domainName = config.getPropertie("domainName", AppConstants.DOMAIN_NAME);
        String servicePort = config.getPropertie("servicePort", AppConstants.SERVICE_PORT);
        // Only the http port comes from the settings; https always uses
        // AppConstants.SERVICE_PORT_HTTPS. The roots are fixed here, so changed settings apply
        // only after destroy().
        serverRootPaths = new String[]{
                "http://" + domainName + ":" + servicePort + "/" + AppConstants.WBE_ROOT_NAME,
                "https://" + domainName + ":" + AppConstants.SERVICE_PORT_HTTPS + "/" + AppConstants.WBE_ROOT_NAME};
    }

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    /**
     * The next getInstance() builds a new instance and reads domainName and servicePort again.
     */
    public static synchronized void destroy() {
        instance = null;
    }

    /**
     * @param timeOut 连接及读取超时(秒)
     */
    public RestTemplate createRestTemplate(int timeOut) {
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        // Seconds to milliseconds: a timeOut of 30 gives 30000 ms.
        requestFactory.setConnectTimeout(timeOut * 1000);
        requestFactory.setReadTimeout(timeOut * 1000);
        // the default converters include Jackson's for JSON bodies
        return new RestTemplate(true, requestFactory);
    }

    /** 正在使用的服务器根路径, 不含结尾的斜线. */
    public synchronized String getWebRootPath() {
        return serverRootPaths[usingServer];
    }

    public String getBaseUrl() {
        return getWebRootPath() + "/";
    }

    public String getUpdateFilePath() {
        return getWebRootPath() + "/ClientUpdate/update_android.xml";
    }

    /** 正在使用的服务器无法访问时, 换用另一台. */
    public synchronized void onUsingServerCannotAccess() {
        // With two roots this toggles between 0 and 1, so a second failure goes back to http.
        usingServer = (usingServer + 1) % serverRootPaths.length;
    }
}
