/*
 * Fixed names shared by the app: a local SQLite database file name, plus the server host, two
 * service ports (one marked HTTPS) and the web root name.
 */
package direction.framework.android.util;

public class AppConstants {
    public static final String DB_FILE_NAME = "gaoguantong_sqlite.db";

    public static final String DOMAIN_NAME = "server.example";
    public static final String SERVICE_PORT = "8560";
    public static final String SERVICE_PORT_HTTPS = "8443";
    public static final String WBE_ROOT_NAME = "GaoGuanTongServer";
}
