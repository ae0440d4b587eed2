/*
 * Entry activity built on PandoraEntryActivity. On create it sets up AppUtil and runs an
 * UpdateManager, and when launched with a push id extra it keeps trying to hand that push to the
 * page script until a try succeeds. It keeps the update manager's attachedToWindow flag in step
 * with the window callbacks. A second back press within two seconds calls AppUtil.ternimate, and a
 * download returning on request 10086 is installed. On API 23 and below it relaunches itself when
 * AssistActivity is on top of the task.
 */
package direction.gaoguantong;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.igexin.sdk.PushManager;

import direction.framework.android.update.DownloadAppUtils;
import direction.framework.android.update.UpdateAppReceiver;
import direction.framework.android.update.UpdateManager;
import direction.framework.android.util.AppUtil;
import direction.push.BringToFrontReceiver;

import io.dcloud.PandoraEntryActivity;

import java.io.File;
import java.util.List;

import screenshot.ScreenShotActivity;

public class MainActivity extends PandoraEntryActivity {
    /**
     * Log tag used by the retry loop and onStart.
     */
    private static String tag = MainActivity.class.getSimpleName();
    /**
     * When false, onBackPressed skips the two-press check and uses the default behavior;
     * exitOnDoubleBackPressed sets it.
     */
    private boolean _exitOnDoubleBackPressed = true;
    /**
     * Milliseconds of the last back press. Starting at 0 makes the first press always more than
     * 2000 ms later, so that press only shows the hint.
     */
    private long lastKeyPressTime = 0;
    /**
     * Assigned in onCreate; the attach and detach callbacks write its attachedToWindow flag, so
     * they rely on onCreate having run first.
     */
    private UpdateManager updateManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppUtil.initUtil(this);
        updateManager = new UpdateManager(this);
        updateManager.execute();


        // 延迟通知页面启动
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {

                // 个推透传数据
                final Object idObj = bundle.get(BringToFrontReceiver.ID);
                final Object typeObj = bundle.get(BringToFrontReceiver.MSG_TYPE);

                if (idObj != null) {
                    // Captured for the anonymous Runnable, where this refers to the Runnable
                    // rather than the activity.
                    final MainActivity context = this;

                    // Waits 3500 ms, then retries up to 100 times at 200 ms intervals, about 20
                    // seconds at most. Each try is posted again, so the main thread is not blocked
                    // while retrying.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                                                  // Failed-try counter kept on the Runnable itself, so
                                                  // reposting the same instance keeps the count.
                                                  private int i = 0;

                                                  @Override
                                                  public void run() {
                                                      // 尝试通知
                                                      Log.e(tag, "notifyJs次数: " + i);

                                                      // A missing msgType is passed on as "null".
                                                      boolean notified = BringToFrontReceiver.notifyJsOnStartApp(context, String.valueOf(typeObj), idObj.toString());
                                                      // Trace: the first run has i 0 and fails, so ++i
                                                      // gives 1 and it reposts; the run with i 99 fails,
                                                      // ++i gives 100 and it stops. That makes 100 tries
                                                      // in all, and a success at any try stops at once.
                                                      if (!notified && ++i < 100) {
                                                          handler.postDelayed(this, 200);
                                                      }

                                                  }
                                              }

                            , 3500);

                }
            }
        }


    }

    private void repairOpenFileErrorBySomeDevice() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
    }

    @Override
    protected void onRuntimeCreate(Bundle savedInstanceState) {
        super.onRuntimeCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Clears the static share view held on ScreenShotActivity before base teardown; as a
        // static field it would otherwise keep its value after this activity is gone.
        ScreenShotActivity.showShareHtmlView = null;
        super.onDestroy();
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Reset when the window detaches, so the update manager can tell the window is no longer
        // attached.
        updateManager.attachedToWindow = false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set only here, so the flag stays false until the window is really attached.
        updateManager.attachedToWindow = true;
    }

    @Override
    public void onBackPressed() {

        if (!_exitOnDoubleBackPressed) {
            super.onBackPressed();
            return;
        }
        long currentTime = System.currentTimeMillis();

        // A gap over 2000 ms counts as a first press: store the time and show the hint. With
        // presses at 10000 and 11500 ms the gap is 1500, so the second calls AppUtil.ternimate;
        // with 10000 and 12500 the second only shows the hint again.
        if ((currentTime - lastKeyPressTime) > 2000) {
            lastKeyPressTime = currentTime;
            Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
                    .show();
        } else {
            lastKeyPressTime = currentTime;
            AppUtil.ternimate();
        }
    }

    /**
     * Lets callers turn the two-press exit on or off; false hands back presses to the default
     * behavior.
     */
    public void exitOnDoubleBackPressed(boolean isExit) {
        _exitOnDoubleBackPressed = isExit;
    }


    /**
     * 获取个推客户端ID
     */
    public String getClientId() {
        return PushManager.getInstance().getClientid(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled. For request 10086 the APK at
        // DownloadAppUtils.downloadUpdateApkFilePath is installed if that path is set, and the
        // toast shows even when it is null.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10086: {


                    if (DownloadAppUtils.downloadUpdateApkFilePath != null) {
                        File file = new File(DownloadAppUtils.downloadUpdateApkFilePath);
                        UpdateAppReceiver.installApk(getApplicationContext(), file);
                    }

                    Toast.makeText(MainActivity.this, "安装应用", Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }

    }




    /**
     * API 23 及以下，若栈顶为 QQ 分享窗口（AssistActivity），则重新打开本页面以移除分享窗口
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (isNeedRestart()) {
                Log.d(tag, "移除分享窗口");

                // CLEAR_TOP brings the running instance of this activity to the front and finishes
                // what sits above it in the task, which removes AssistActivity. NO_ANIMATION hides
                // the switch.
                Intent in = new Intent(this, this.getClass());
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                this.startActivity(in);

            }
        }
    }

    private boolean isNeedRestart() {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is fetched. Both this app's package and the AssistActivity class name
        // must match, and an empty list gives false.
        List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1);
        if (!taskInfoList.isEmpty()) {
            ComponentName topActivity = taskInfoList.get(0).topActivity;
            if (topActivity.getPackageName().equals(getPackageName())
                    && topActivity.getClassName().equals("com.tencent.connect.common.AssistActivity")) {
                return true;
            }
        }
        return false;
    }
}
