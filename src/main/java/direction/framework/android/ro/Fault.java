/*
 * Holds one failure for callers: the exception that caused it, a message meant for display, and,
 * for server-side errors, the extracted server stack text. RestCallResult and
 * TomcatServerThrowedExceptionUtil fill it.
 */
package direction.framework.android.ro;

/**
 * 表示服务器端故障
 * 
 *
 */
public class Fault {
	private Exception exception;
	private String errorInfo;
	private String serverStackInfo;
	public Exception getException() {
		return exception;
	}
	public void setException(Exception exception) {
		this.exception = exception;
	}
	public String getErrorInfo() {
		return errorInfo;
	}
	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
	public String getServerStackInfo() {
		return serverStackInfo;
	}
	public void setServerStackInfo(String serverStackInfo) {
		this.serverStackInfo = serverStackInfo;
	}
	@Override
	public String toString() {
		return "Fault [errorInfo=" + errorInfo + ", serverStackInfo="
				+ serverStackInfo + "]";
	}
	
}
