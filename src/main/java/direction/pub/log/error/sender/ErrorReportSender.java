/*
 * ACRA sender that converts each crash report into a LogAppError and writes the raw report text to
 * a file under the app's files directory. It then hands the converted record to
 * ErrorReportService. The service's success and failure callbacks each only log a line.
 * ErrorReportSenderFactory builds it, as configured in UILApplication.
 */
package direction.pub.log.error.sender;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.TimeUtils;

import direction.framework.android.ro.Fault;
import direction.framework.android.ro.FaultCallback;
import direction.framework.android.ro.ResultCallback;
import direction.framework.android.util.DateUtil;
import direction.pub.log.error.data.LogAppError;
import direction.pub.log.error.service.ErrorReportService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * 保存错误报告
 *
 */
public class ErrorReportSender implements ReportSender
{
    private final String tag = "ErrorReportSender";


    /**
     * Neither argument is kept; send gets its own context.
     */
    public ErrorReportSender(Context context, ACRAConfiguration configuration)
    {
    }

    @Override
    public void send(@NonNull Context context, @NonNull CrashReportData crashReportData) throws ReportSenderException
    {

        // Conversion runs before the file write, so an exception while converting stops both the
        // file and the service call.
        LogAppError logAppError = crashReportData2LogAppError(crashReportData);

        // The raw report is also written to the app's own storage as
        // log/<timestamp>.log, with a timestamp such as 20240101120000123.
        FileIOUtils.writeFileFromString(
                context.getFilesDir().getAbsolutePath()
                        + "/log"
                        + "/" + DateUtil.dateToStr(new Date(), "yyyyMMddHHmmssSSS") + ".log"
                , crashReportData.toString());

        ErrorReportService errorReportService = new ErrorReportService();
        // Both callbacks only log, so the outcome never makes send throw ReportSenderException.
        errorReportService.reportError(logAppError, new ResultCallback<Void>() {
            @Override
            public void run(Void result) {
                Log.i(tag, "崩溃日志保存成功");

            }
        }, new FaultCallback() {
            @Override
            public void run(Fault f) {
                Log.i(tag, "崩溃日志保存失败");

            }
        });


    }

    private LogAppError crashReportData2LogAppError(CrashReportData crashReportData)
    {
        LogAppError logAppError = new LogAppError();


        // REPORT_ID 作为错误ID
        logAppError.setId(crashReportData.getProperty(ReportField.REPORT_ID));
        // Version code and the two memory sizes are parsed into numbers; the other fields are
        // copied as strings.
        logAppError.setVersionCode(Integer.parseInt(crashReportData.getProperty(ReportField.APP_VERSION_CODE)));
        logAppError.setVersionName(crashReportData.getProperty(ReportField.APP_VERSION_NAME));
        logAppError.setPackageName(crashReportData.getProperty(ReportField.PACKAGE_NAME));


        String date = crashReportData.getProperty(ReportField.USER_CRASH_DATE);
        // The crash date is parsed as yyyy-MM-dd'T'HH:mm:ss, and a span of 0 units of 1000 ms
        // leaves the time as read. date2String then formats it again with its default pattern.
        Date d = TimeUtils.getDate(date, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"), 0L, 1000);
        String tmp = TimeUtils.date2String(d);

        logAppError.setCrashDate(tmp);

        logAppError.setStackTrace(crashReportData.getProperty(ReportField.STACK_TRACE));
        logAppError.setLogcat(crashReportData.getProperty(ReportField.LOGCAT));


        logAppError.setCustomData(crashReportData.getProperty(ReportField.CUSTOM_DATA));
        logAppError.setDeviceId(crashReportData.getProperty(ReportField.DEVICE_ID));
        logAppError.setAndroidVersion(crashReportData.getProperty(ReportField.ANDROID_VERSION));
        logAppError.setBrand(crashReportData.getProperty(ReportField.BRAND));
        logAppError.setModel(crashReportData.getProperty(ReportField.PHONE_MODEL));
        logAppError.setBuild(crashReportData.getProperty(ReportField.BUILD));
        logAppError.setTotalMemSize(Long.parseLong(crashReportData.getProperty(ReportField.TOTAL_MEM_SIZE)));
        logAppError.setAvailableMemSize(Long.parseLong(crashReportData.getProperty(ReportField.AVAILABLE_MEM_SIZE)));
        logAppError.setBuildConfig(crashReportData.getProperty(ReportField.BUILD_CONFIG));
        logAppError.setInitialConfiguration(crashReportData.getProperty(ReportField.INITIAL_CONFIGURATION));
        logAppError.setDisplay(crashReportData.getProperty(ReportField.DISPLAY));


        // The app start date goes through the same parse and reformat as the crash date, reusing
        // date, d and tmp.
        date = crashReportData.getProperty(ReportField.USER_APP_START_DATE);
        d = TimeUtils.getDate(date, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"), 0L, 1000);
        tmp = TimeUtils.date2String(d);
        logAppError.setAppStartDate(tmp);

        logAppError.setDumpsysMeminfo(crashReportData.getProperty(ReportField.DUMPSYS_MEMINFO));
        // Only the exact string "true" marks the report as silent.
        logAppError.setSilent(crashReportData.getProperty(ReportField.IS_SILENT).equals("true"));
        logAppError.setInstallationId(crashReportData.getProperty(ReportField.INSTALLATION_ID));
        logAppError.setDeviceFeatures(crashReportData.getProperty(ReportField.DEVICE_FEATURES));
        logAppError.setEnvironment(crashReportData.getProperty(ReportField.ENVIRONMENT));

        return logAppError;
    }


}
