/*
 * Factory that ACRA creates from its class, as named in UILApplication's configuration. Each
 * create call returns a new ErrorReportSender for the given context and configuration.
 */
package direction.pub.log.error.sender;

import android.content.Context;
import android.support.annotation.NonNull;

import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class ErrorReportSenderFactory implements ReportSenderFactory
{
    /**
     * The public no-argument constructor lets the factory be instantiated from its class.
     */
    public ErrorReportSenderFactory()
    {
    }

    public @NonNull
    ReportSender create(@NonNull Context context, @NonNull ACRAConfiguration acraConfiguration)
    {
        return new ErrorReportSender(context, acraConfiguration);
    }
}
