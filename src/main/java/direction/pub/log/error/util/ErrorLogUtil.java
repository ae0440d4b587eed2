package direction.pub.log.error.util;

import java.util.Map;

import org.acra.ACRA;
import org.acra.ErrorReporter;

/**
 * log error in app
 */
public class ErrorLogUtil {
	/**
	 * log error
	 * @param t
	 */
	public synchronized static void log(Throwable t) {
		//send log file
		ErrorReporter reporter = ACRA.getErrorReporter();
		// Sends the throwable with whatever custom data is set on the shared reporter at this
		// moment.
		reporter.handleException(t);
	}
	
	/**
	 * log error with one custom data
	 * @param t
	 * @param key
	 * @param value
	 */
	public synchronized static void log(Throwable t, String key, String value) {
		//prepare report data
		ErrorReporter reporter = ACRA.getErrorReporter();
		// Custom data lives on the one global reporter, so synchronized keeps concurrent callers
		// from mixing keys into each other's reports.
		reporter.putCustomData(key, value);
		
		//report error
		reporter.handleException(t);
		
		//remove custom data
		reporter.removeCustomData(key);
	}
	
	/**
	 * log error with some custom data
	 * @param t
	 * @param customDatas
	 */
	public synchronized static void log(Throwable t, Map<String, String> customDatas) {
		//prepare report data
		ErrorReporter reporter = ACRA.getErrorReporter();
		// A null map throws here, before anything is reported; a null value is passed through as
		// given.
		for (String key : customDatas.keySet()) {
			reporter.putCustomData(key, customDatas.get(key));
		}
		
		//report error
		reporter.handleException(t);
		
		//remove custom data
		for (String key : customDatas.keySet()) {
			// Removes every key just added, including ones that were set before this call with the
			// same name, so earlier values for those keys are lost.
			reporter.removeCustomData(key);
		}
	}
}
