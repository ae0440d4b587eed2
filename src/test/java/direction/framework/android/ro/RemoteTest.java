/*
 * Robolectric tests for the remote-object layer, crash reporting and AppContext's server fallback,
 * run against a JDK HttpServer on the loopback interface. startEndpoint serves a fake REST root,
 * points the app's domainName and servicePort settings at it and starts MainActivity. Each test
 * then makes RoHelper calls, waits with await until the callbacks arrive, and checks what the
 * server saw and what came back. Results and faults collect in two lists through callbacks that
 * must run on the main looper. The crash test instead posts a report through ACRA's sender service
 * and reads the file the server wrote.
 */
package direction.framework.android.ro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import direction.framework.android.spring.AppContext;
import direction.gaoguantong.AppTestCase;
import direction.gaoguantong.MainActivity;
import direction.pub.log.error.util.ErrorLogUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.acra.sender.SenderService;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

public class RemoteTest extends AppTestCase {
    /**
     * A Tomcat-style 500 page; the expected fault text is what follows the colon on the first line
     * of the pre block, leading space included.
     */
    private static final String STACK_PAGE = "<html><body><pre>java.lang.IllegalStateException: 车辆不存在\n\tat a.B.c(B.java:1)\n</pre></body></html>";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Callback outputs in arrival order; results and faults are counted together by await.
     */
    private final List<Object> results = Collections.synchronizedList(new ArrayList<Object>());
    private final List<Fault> faults = Collections.synchronizedList(new ArrayList<Fault>());
    private HttpServer server;

    @After
    public void stopServer() {
        // Stops whichever server the test started, with no grace period.
        if (server != null) {
            server.stop(0);
        }
    }

    private final ResultCallback result = new ResultCallback<Object>() {
        @Override
        public void run(Object o) {
            // Each callback must arrive on the main looper, so delivery back to the UI thread is
            // part of what is checked.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            results.add(o);
        }
    };
    private final FaultCallback fault = new FaultCallback() {
        @Override
        public void run(Fault f) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            faults.add(f);
        }
    };

    /** A REST endpoint that answers with what it was asked: lists under "list", objects elsewhere. */
    private void startEndpoint() throws IOException {
        // Port 0 lets the system pick a free port; the real port is read back when the settings
        // are written.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only requests under the web root name that AppContext appends to the host and port are
        // answered.
        server.createContext("/GaoGuanTongServer/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The echo is the method, path and body joined by spaces, so a GET with no body ends
            // in a trailing space, e.g. "GET /GaoGuanTongServer/item/5 ".
            String call = exchange.getRequestMethod() + " " + path + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body;
            int status = 200;
            // Words in the path pick the reply: boom gives a 500 stack page, busy a plain 503, and
            // slow a 2.5 s delay before the normal JSON.
            if (path.contains("boom")) {
                status = 500;
                body = STACK_PAGE.getBytes(StandardCharsets.UTF_8);
            } else if (path.contains("busy")) {
                status = 503;
                body = "busy".getBytes();
            } else {
                if (path.contains("slow")) {
                    try {
                        // The delay outlasts the 1 passed to RoHelper in remoteObjectFaults, which
                        // makes that call time out.
                        Thread.sleep(2500);
                    } catch (InterruptedException e) {
                        // An interrupted sleep ends the exchange without sending a reply.
                        return;
                    }
                }
                // Paths containing list get a one-element JSON array; other paths get an object
                // with the echo under call.
                body = mapper.writeValueAsBytes(path.contains("list") ? new String[]{call} : Collections.singletonMap("call", call));
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            }
            // The exact body length is sent, so the response has a fixed Content-Length.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        // AppContext builds its http root from these two settings, so RoHelper calls reach this
        // server; the https root keeps its constant port.
        writeSettings("domainName=localhost", "servicePort=" + server.getAddress().getPort());
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private void await(int count) throws InterruptedException {
        // Each remote call ends in one result or one fault, so waiting for a combined count of n
        // means the n-th call has finished.
        idleUntil(() -> results.size() + faults.size() >= count);
    }

    /** Job 12: each RoHelper call reaches the server with its method, path and body; results come on the UI thread. */
    @Test
    public void remoteObjectCalls() throws Exception {
        startEndpoint();
        RoHelper<Object, Object> ro = new RoHelper<Object, Object>();
        Map<String, String> car = Collections.singletonMap("plate", "川A12345");
        // With a body object, the list call posts it as JSON, as the first expected echo shows.
        ro.getListByObject("list", car, String[].class, result, fault);
        await(1);
        // A null key sends a GET to the bare path; a key of 7 is appended as /7.
        ro.getListByObjectUseGetMethod("list", null, String[].class, result, fault);
        await(2);
        ro.getListByObjectUseGetMethod("list", "7", String[].class, result, fault);
        await(3);
        ro.getObjectByString("item", "5", HashMap.class, result, fault);
        await(4);
        // delete hands its callback null, hence the null entry among the expected results.
        ro.delete("item", "5", result, fault);
        await(5);
        ro.insert("item", car, HashMap.class, result, fault);
        await(6);
        ro.update("item", car, HashMap.class, result, fault);
        await(7);
        assertEquals(Collections.emptyList(), faults);
        // List calls deliver a List of the decoded array's elements, so each compares equal to
        // Arrays.asList of the echoed string.
        assertEquals(Arrays.asList(
                Arrays.asList("POST /GaoGuanTongServer/list {\"plate\":\"川A12345\"}"),
                Arrays.asList("GET /GaoGuanTongServer/list "),
                Arrays.asList("GET /GaoGuanTongServer/list/7 "),
                Collections.singletonMap("call", "GET /GaoGuanTongServer/item/5 "),
                null,
                Collections.singletonMap("call", "POST /GaoGuanTongServer/item {\"plate\":\"川A12345\"}"),
                Collections.singletonMap("call", "PUT /GaoGuanTongServer/item {\"plate\":\"川A12345\"}")), results);
    }

    /** Job 12: a 500 page gives its stack's message, another 5xx a null fault, a timeout switches servers. */
    @Test
    public void remoteObjectFaults() throws Exception {
        startEndpoint();
        new RoHelper<Object, Object>().getObjectByString("boom", "1", HashMap.class, result, fault);
        await(1);
        // The 500 page's fault text is the message after the colon, keeping its leading space.
        assertEquals(" 车辆不存在", faults.get(0).getErrorInfo());
        new RoHelper<Object, Object>().getObjectByString("busy", "1", HashMap.class, result, fault);
        await(2);
        // A 5xx without a stack page arrives as a null fault, which still counts toward await.
        assertNull(faults.get(1));

        // Records the http root before the timeout, so the switch to the other server can be
        // checked.
        String webRoot = AppContext.getInstance().getWebRootPath();
        new RoHelper<Object, Object>(1).getObjectByString("slow", "1", HashMap.class, result, fault);
        await(3);
        assertEquals("连接服务器超时，请确认网络正常再重试", faults.get(2).getErrorInfo());
        // After the timeout, AppContext moves to the https root with the same host and root name
        // but port 8443 in place of the settings port.
        assertEquals(webRoot.replace("http://", "https://").replace(":" + server.getAddress().getPort(), ":8443"),
                AppContext.getInstance().getWebRootPath());
        assertEquals(Collections.emptyList(), results);
    }

    /** Job 12: a server that can't be reached gives a fault. */
    @Test
    public void unreachableServer() throws Exception {
        startEndpoint();
        // Stopping the server before the call makes the connection fail with a refusal, whose text
        // the fault passes on.
        server.stop(0);
        new RoHelper<Object, Object>().delete("item", "5", result, fault);
        await(1);
        assertTrue(faults.get(0).getErrorInfo(), faults.get(0).getErrorInfo().contains("Connection refused"));

        // destroy drops the singleton, so the next getInstance rereads the settings with the new
        // host. Names under .invalid never resolve, so this call also fails and switches to https.
        AppContext.destroy();
        writeSettings("domainName=nohost.invalid");
        new RoHelper<Object, Object>().delete("item", "5", result, fault);
        await(2);
        assertTrue(AppContext.getInstance().getWebRootPath().startsWith("https://nohost.invalid:8443/"));
    }

    /**
     * Builds a failed RestCallResult around the error and returns its fault text, or null when no
     * fault is produced.
     */
    private static String faultOf(Exception error) {
        RestCallResult<Object> restCallResult = new RestCallResult<Object>();
        restCallResult.setSuccess(false);
        restCallResult.setError(error);
        return restCallResult.getFault() == null ? null : restCallResult.getFault().getErrorInfo();
    }

    /** The texts RestCallResult gives each failure. */
    @Test
    public void restCallResultFaults() throws Exception {
        // No request reaches the server in this test; only faultOf results are checked.
        startEndpoint();
        // A SocketTimeoutException cause gives the timeout text whatever the message says;
        // otherwise an errno code in the message picks the text.
        assertEquals("连接服务器超时，请确认网络正常再重试", faultOf(new ResourceAccessException("I/O error", new SocketTimeoutException())));
        assertEquals("无法访问服务", faultOf(new ResourceAccessException("connect failed: ECONNREFUSED", new IOException())));
        assertEquals("无法连接到服务器", faultOf(new ResourceAccessException("EHOSTUNREACH")));
        assertEquals("连接服务超时", faultOf(new ResourceAccessException("ETIMEDOUT")));
        assertEquals("连接服务失败", faultOf(new ResourceAccessException("ECONNRESET")));
        // A message with no known code, and ENETUNREACH while a network is active, passes through
        // unchanged.
        assertEquals("something else", faultOf(new ResourceAccessException("something else")));
        assertEquals("ENETUNREACH", faultOf(new ResourceAccessException("ENETUNREACH")));
        // With no active network, as NetworkUtil sees it, ENETUNREACH becomes the no-network text.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("没有可用的网络", faultOf(new ResourceAccessException("ENETUNREACH")));
        assertEquals(" 车辆不存在", faultOf(new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "error",
                STACK_PAGE.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8)));
        // A 502 with no body yields no fault at all.
        assertNull(faultOf(new HttpServerErrorException(HttpStatus.BAD_GATEWAY)));
        // Any other exception gives its own message.
        assertEquals("bad", faultOf(new IllegalStateException("bad")));

        RestCallResult<Object> success = new RestCallResult<Object>();
        success.setSuccess(true);
        success.setError(new IllegalStateException("bad"));
        // A successful result has no fault even when an error was set.
        assertNull(success.getFault());
    }

    /** What TomcatServerThrowedExceptionUtil reads from a 500 page. */
    @Test
    public void serverStackInfo() {
        Fault fault = TomcatServerThrowedExceptionUtil.getErrorInfo(new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR,
                "error", STACK_PAGE.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8));
        // The server stack text is the whole pre content with a server-error prefix.
        assertEquals("[服务端错误]java.lang.IllegalStateException: 车辆不存在\n\tat a.B.c(B.java:1)\n", fault.getServerStackInfo());
        // A single line, no pre block, or a first line without a colon each give a null error
        // text.
        for (String page : new String[]{"<pre>one line</pre>", "<html>no stack</html>", "<pre>NoColon\nat x</pre>"}) {
            fault = TomcatServerThrowedExceptionUtil.getErrorInfo(new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR,
                    "error", page.getBytes(), StandardCharsets.UTF_8));
            assertNull(page, fault.getErrorInfo());
        }
    }

    /** Runs ACRA's sender service as the system runs it for the intent ACRA started. */
    private void sendReports() {
        Intent send;
        do {
            // Skips other started-service intents until the SenderService one comes up.
            send = shadowOf(app).getNextStartedService();
        } while (!SenderService.class.getName().equals(send.getComponent().getClassName()));
        // Runs the intent on the test thread, as the service's worker would.
        Robolectric.buildIntentService(SenderService.class, send).create().handleIntent();
    }

    /**
     * Robolectric adds a public instance field, __robo_data__, to the classes it instruments, which no device
     * has; ACRA reads every public field of Build as a static one and loses the BUILD field on it. The host
     * keeps ACRA's collection to the static fields.
     */
    @Implements(className = "org.acra.collector.ReflectionCollector")
    public static class ShadowReflectionCollector {
        @Implementation
        protected static void collectConstants(Class<?> someClass, JSONObject container) throws Exception {
            for (Field field : someClass.getFields()) {
                // Static fields holding null are left out too, so only non-null static values
                // reach the container.
                Object value = Modifier.isStatic(field.getModifiers()) ? field.get(null) : null;
                if (value != null) {
                    // Arrays become a JSONArray, so the container holds JSON values rather than
                    // Java arrays.
                    container.put(field.getName(), value instanceof Object[] ? new JSONArray(Arrays.asList((Object[]) value)) : value);
                }
            }
        }
    }

    /** The phone's time the report gives for the field, in the form the server keeps. */
    private static String date(String log, String field) {
        // Joins the date and the time around the T with a space, dropping anything after the time,
        // such as fractional seconds or a zone.
        Matcher matcher = Pattern.compile(field + "=([\\d-]+)T([\\d:]+)").matcher(log);
        assertTrue(field, matcher.find());
        return matcher.group(1) + " " + matcher.group(2);
    }

    /** Job 11: a crash is written to the app's own log folder and posted to the server through ACRA's sender service. */
    @Test
    @Config(shadows = ShadowReflectionCollector.class)
    public void crashReport() throws Exception {
        // The server rooted at the temporary folder writes the posted report to logError.log
        // there.
        server = startServer(folder.getRoot());
        Robolectric.buildActivity(MainActivity.class).setup();
        TimeZone zone = TimeZone.getDefault();
        // The phone's clock shows the noon hour.
        TimeZone.setDefault(new SimpleTimeZone((12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) * 3600_000, "noon"));
        try {
            ErrorLogUtil.log(new IllegalStateException("崩溃了"), "key", "value");
            sendReports();
        } finally {
            // Restored in finally so other tests keep the real zone.
            TimeZone.setDefault(zone);
        }
        // The log goes to the app's private files, not to a folder on external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "cdrt/direction.gaoguantong").exists());
        File[] logs = new File(app.getFilesDir(), "log").listFiles();
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("崩溃了"));
        File posted = new File(folder.getRoot(), "logError.log");
        // Waits until the server has written the report before reading it.
        idleUntil(() -> posted.length() > 0);
        Map<?, ?> report = mapper.readValue(posted, Map.class);
        assertNotNull(report.get("id"));
        assertEquals(1, report.get("versionCode"));
        assertTrue(report.get("stackTrace").toString().contains("java.lang.IllegalStateException: 崩溃了"));
        // crashDate and appStartDate must equal the log's local times in date-space-time form, so
        // they follow the noon zone set above.
        assertEquals(date(log, "USER_CRASH_DATE"), report.get("crashDate"));
        assertEquals(date(log, "USER_APP_START_DATE"), report.get("appStartDate"));
        assertEquals("{\"key\":\"value\"}", report.get("customData"));
        // ErrorReportSender logs the outcome of each post; the first entry is the success message.
        idleUntil(() -> !ShadowLog.getLogsForTag("ErrorReportSender").isEmpty());
        assertEquals("崩溃日志保存成功", ShadowLog.getLogsForTag("ErrorReportSender").get(0).msg);

        server.stop(0);
        // With the server stopped, this second post fails and logs the failure message.
        ErrorLogUtil.log(new IllegalStateException("服务器不在"));
        sendReports();
        idleUntil(() -> ShadowLog.getLogsForTag("ErrorReportSender").size() == 2);
        assertEquals("崩溃日志保存失败", ShadowLog.getLogsForTag("ErrorReportSender").get(1).msg);
    }
}
