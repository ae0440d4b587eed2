/*
 * Submits an application error record to the remote store under the path "logError". The caller's
 * result and fault callbacks are passed straight through, so they learn of success or failure.
 */
package direction.pub.log.error.service;

import direction.framework.android.ro.FaultCallback;
import direction.framework.android.ro.ResultCallback;
import direction.framework.android.ro.RoHelper;
import direction.pub.log.error.data.LogAppError;

/**
 * error report service
 */
public class ErrorReportService {
	//path
	private static final String PATH = "logError"; 
	
	/**
	 * report error
	 * @param appError
	 * @param resultCallback
	 * @param faultCallback
	 */
	public void reportError(LogAppError appError, ResultCallback<Void> resultCallback, FaultCallback faultCallback) {
		// A new helper is built per call; its type arguments say the record is a LogAppError and
		// the result carries no value.
		new RoHelper<LogAppError, Void>().insert(PATH, appError, LogAppError.class, resultCallback, faultCallback);
	}
	
}
