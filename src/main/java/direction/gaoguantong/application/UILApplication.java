/*
 * Application start-up. After the DCloud base runs, it gives AppUtil its base context, starts the
 * Getui push SDK with its push service and intent service, and initializes the utility library. It
 * then sets up ACRA crash reporting, and starts TTS only in the process that ProcessUtil matches
 * to the package name.
 */
package direction.gaoguantong.application;

import com.blankj.utilcode.util.Utils;
import com.igexin.sdk.PushManager;

import direction.framework.android.tts.TTSUtil;
import direction.framework.android.util.AppUtil;
import direction.framework.android.util.ProcessUtil;
import direction.pub.log.error.sender.ErrorReportSenderFactory;
import direction.push.GeTuiIntentService;
import direction.push.GeTuiPushService;

import io.dcloud.application.DCloudApplication;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.config.ACRAConfiguration;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;

public class UILApplication extends DCloudApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化AppUtil
        AppUtil.setBaseContext(this);
        // 个推SDK初始化
        PushManager.getInstance().initialize(this, GeTuiPushService.class);
        // 注册个推自定义接收消息的 intent service
        PushManager.getInstance().registerPushIntentService(this, GeTuiIntentService.class);
        // 初始化Utils
        Utils.init(this);
        // 初始化错误日志
        initACRA();
        // 初始化TTS
        if (ProcessUtil.isProcess(getPackageName())) {
            TTSUtil.init();
        }
    }

    /**
     * 初始化错误日志
     */
    private void initACRA() {
        ACRAConfiguration config = null;
        try {
            // Reports go through ErrorReportSenderFactory. The device id is included, while file
            // path, product, user email and shared preferences are left out.
            config = new ConfigurationBuilder(this).setReportSenderFactoryClasses(ErrorReportSenderFactory.class).setConnectionTimeout(15) // 请求超时
                    .setReportField(ReportField.DEVICE_ID, true).setReportField(ReportField.FILE_PATH, false).setReportField(ReportField.PRODUCT, false) // 不添加product
                    .setReportField(ReportField.USER_EMAIL, false).setReportField(ReportField.SHARED_PREFERENCES, false).build();
        } catch (ACRAConfigurationException e) {
        }
        ACRA.init(this, config);
    }
}
