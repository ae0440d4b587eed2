/*
 * Checks what happens when the app starts as its manifest declares. It covers the Application
 * subclass, the two push services started in order, crash-reporting setup, the main activity,
 * develop mode, the double-back exit, the exported WeChat callback, storage permission requests,
 * the device id, the version code and restart. Settings come from files written through the base
 * class, whose @After hook clears static state so each test sees a fresh process.
 */
package direction.gaoguantong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Process;
import android.telephony.TelephonyManager;

import direction.framework.android.spring.AppContext;
import direction.framework.android.util.AppUtil;
import direction.framework.android.util.PermissionUtil;
import direction.gaoguantong.application.UILApplication;
import direction.gaoguantong.wxapi.WXEntryActivity;
import direction.pub.log.error.sender.ErrorReportSenderFactory;
import direction.push.GeTuiIntentService;
import direction.push.GeTuiPushService;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class AppStartTest extends AppTestCase {
    /**
     * Robolectric creates the application named in the manifest before each test, so this field
     * holds that instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Job 1: the app as the manifest starts it. */
    @Test
    public void startsPushAcraAndMainActivity() {
        assertTrue(app instanceof UILApplication);
        assertSame(app, AppUtil.getBaseContext());
        // getNextStartedService removes the intent it returns, so these two checks also fix the
        // order in which the services start.
        assertEquals(new ComponentName(app, GeTuiPushService.class), shadowOf(app).getNextStartedService().getComponent());
        assertEquals(new ComponentName(app, GeTuiIntentService.class), shadowOf(app).getNextStartedService().getComponent());
        assertTrue(ACRA.isInitialised());
        // Crash reports go through ErrorReportSenderFactory, one of the configured sender
        // factories.
        assertTrue(ACRA.getConfig().reportSenderFactoryClasses().contains(ErrorReportSenderFactory.class));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, AppUtil.getMainActivity());
        // Normal mode shows no toast, in contrast with developModeShowsToast.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Job 4: the pages get the id the push SDK gave this install
        assertEquals(32, activity.getClientId().length());
    }

    @Test
    public void developModeShowsToast() throws Exception {
        // Overwrites the settings file before the activity is built, so the develop flag read at
        // startup is true and a toast is shown.
        writeSettings("isdevelop=true");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("调试模式", ShadowToast.getTextOfLatestToast());
        assertTrue(AppUtil.isDevelop());
    }

    /** Job 3: double back to exit. */
    @Test
    public void doubleBackExits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Kept so the test can show below that the second back press destroys the shared context:
        // getInstance then returns a different object.
        AppContext context = AppContext.getInstance();
        // The first press only warns with a toast, and the process is still alive.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        activity.onBackPressed();
        // The second press kills the current process, which the shadow records instead of ending
        // the test run.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNotSame(context, AppContext.getInstance());

        // With double-back exit turned off, one press simply finishes the activity.
        activity.exitOnDoubleBackPressed(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Job 19: the WeChat callback is declared, exported and opens. */
    @Test
    public void weChatCallbackOpens() throws Exception {
        // Throws NameNotFoundException, failing the test, if the activity is not declared in the
        // manifest.
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, WXEntryActivity.class), 0);
        assertTrue(info.exported);
        assertNotNull(Robolectric.buildActivity(WXEntryActivity.class).setup().get());
    }

    /** Job 20: the storage permissions are asked for only when missing. */
    @Test
    public void asksForStoragePermissions() {
        // With storage denied, showPermissionAsk requests both storage permissions with request
        // code 1.
        shadowOf(app).denyPermissions(STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionUtil.showPermissionAsk();
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Once they are granted, a newly started activity makes no request at all.
        shadowOf(app).grantPermissions(STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionUtil.showPermissionAsk();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /** Job 21: device id, version code, restart. */
    @Test
    public void deviceIdVersionAndRestart() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The id is set on the telephony shadow, but getDeviceId gives null until READ_PHONE_STATE
        // is granted.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        assertNull(AppUtil.getDeviceId());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("860000000000001", AppUtil.getDeviceId());
        assertEquals(1, AppUtil.getAppVersionCode());

        // Clears earlier activity starts, so the next started activity read below is the one
        // restartApp launched.
        shadowOf(app).clearNextStartedActivities();
        AppUtil.restartApp();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart targets MainActivity with FLAG_ACTIVITY_CLEAR_TOP set, so activities above
        // it in the task are cleared.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
