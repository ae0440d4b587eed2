/*
 * Carries one REST call's outcome from a background task to its callbacks: a success flag with the
 * result, or the caught exception. Setting the error also derives the Fault that fault callbacks
 * receive, and the exception type decides that Fault's message.
 */
package direction.framework.android.ro;

import direction.framework.android.util.AppUtil;
import direction.framework.android.util.NetworkUtil;

import java.net.SocketTimeoutException;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

/**
 * Rest调用结果
 * 
 * @param <T>
 */
public class RestCallResult<T> {
	private boolean success;
	private T result;
	private Exception error;
	private Fault fault;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}

	public Exception getError() {
		return error;
	}

	public void setError(Exception error) {
		this.error = error;
		// The Fault depends on the current success flag, so setSuccess(false) must come before
		// setError; while success is still true, or when the error is null, no Fault is built.
		this.resetFault();
	}

	private void resetFault() {
		if(success){
			return;
		}
		if (error == null) {
			return;
		}
		if (error instanceof ResourceAccessException) {
			ResourceAccessException rax = (ResourceAccessException) error;
			Fault fault = new Fault();
			fault.setException(error);

			// Branches are tried in order and the first match wins; the no-network text is chosen
			// only if the device also reports no available network, otherwise an ENETUNREACH
			// message falls through to the later checks.
			if (rax.getMessage()!= null && rax.getMessage().contains("ENETUNREACH")
					&& !NetworkUtil.isNetAvailable(AppUtil.getMainActivity())) {
				fault.setErrorInfo("没有可用的网络");
			} else if (error.getCause() != null && error.getCause() instanceof SocketTimeoutException) {
				fault.setErrorInfo("连接服务器超时，请确认网络正常再重试");
			} else if (rax.getMessage() != null && rax.getMessage().contains("ECONNREFUSED")) {
				fault.setErrorInfo("无法访问服务");
			} else if (rax.getMessage() != null && rax.getMessage().contains("EHOSTUNREACH")) {
				fault.setErrorInfo("无法连接到服务器");
			} else if (rax.getMessage() != null && rax.getMessage().contains("ETIMEDOUT")) {
				fault.setErrorInfo("连接服务超时");
			} else if (rax.getMessage() != null && rax.getMessage().contains("ECONNRESET")) {
				fault.setErrorInfo("连接服务失败");
			} else{
				fault.setErrorInfo(rax.getMessage());
			}
			this.fault = fault;
		} else if (error instanceof HttpServerErrorException) {
			HttpServerErrorException he = (HttpServerErrorException) error;
			// Only HTTP 500 is parsed for the server stack; any other server-error status leaves
			// fault null.
			if (he.getStatusCode().equals(HttpStatus.INTERNAL_SERVER_ERROR)) {
				this.fault = TomcatServerThrowedExceptionUtil.getErrorInfo(he);
			}
		} else {
			Fault fault = new Fault();
			fault.setException(error);
			fault.setErrorInfo(error.getMessage());
			this.fault = fault;
		}
	}

	public Fault getFault() {
		return fault;
	}

}
