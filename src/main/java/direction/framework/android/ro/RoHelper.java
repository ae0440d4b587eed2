/*
 * Runs REST calls against the server whose base URL AppContext supplies, each on its own AsyncTask
 * so the network work stays off the calling thread. Every public method builds a task whose
 * doInBackground makes one RestTemplate exchange and wraps the body or the caught exception in a
 * RestCallResult. onPostExecute then calls the result callback on success. On failure it first
 * tells AppContext when the error looks like an unreachable server, then hands the derived Fault
 * to the fault callback. The only shared state is the timeout, which each task reads when it
 * starts its request.
 */
package direction.framework.android.ro;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import direction.framework.android.spring.AppContext;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Remote Object访问工具类
 * 
 *
 * @param <Param>
 * @param <Result>
 */
public class RoHelper<Param, Result> {
	/**
	 * Default timeout used whenever no nonnegative value has been set.
	 */
	public static final int TIME_OUT = 10;
	/**
	 * Negative means unset; a value of 0 or more is passed through unchanged.
	 */
	private int timeOut = -1;

	public RoHelper() {
	}

	public RoHelper(int timeOut) {
		this.setTimeOut(timeOut);
	}

	public int getTimeOut() {
		// Lazily replaces an unset or negative timeout with TIME_OUT and stores it, so after new
		// RoHelper(-5) the first call returns 10, and later calls keep returning 10 until
		// setTimeOut is called again.
		if (this.timeOut < 0) {
			this.timeOut = TIME_OUT;
		}
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	/**
	 * 从服务器根据使用POST方法获取一组对象
	 * 
	 * @param serviceName
	 * @param param
	 * @param resultArrayType
	 * @param resultCallback
	 * @param faultCallback
	 */
	public void getListByObject(final String serviceName, Param param, final Class resultArrayType,
			final ResultCallback<List<Result>> resultCallback, final FaultCallback faultCallback) {
		// A new task is built for each call because an AsyncTask instance can run only once;
		// doInBackground runs on a worker thread and its RestCallResult is handed to onPostExecute
		// on the main thread.
		AsyncTask<Param, Void, RestCallResult<List<Result>>> task = new AsyncTask<Param, Void, RestCallResult<List<Result>>>() {

			@Override
			protected RestCallResult<List<Result>> doInBackground(Param... params) {

				AppContext appContext = AppContext.getInstance();

				// Each request gets a fresh RestTemplate carrying the timeout read at the moment
				// the task runs.
				RestTemplate restTemplate = appContext.createRestTemplate(getTimeOut());
				try {
					// The single param becomes the POST body; resultArrayType should be an array
					// class such as Foo[].class, since the body is read as Result[].
					ResponseEntity<Result[]> rs = restTemplate.exchange(appContext.getBaseUrl() + serviceName,
							HttpMethod.POST, new HttpEntity(params[0]), resultArrayType);
					Result[] re = rs.getBody();
					RestCallResult<List<Result>> restCallResult = new RestCallResult<List<Result>>();
					restCallResult.setSuccess(true);
					// A null body makes Arrays.asList throw, and the catch below turns that into a
					// failure result.
					restCallResult.setResult(Arrays.asList(re));
					return restCallResult;
				} catch (Exception e) {
					RestCallResult<List<Result>> restCallResult = new RestCallResult<List<Result>>();
					// Success is set false before setError, because setError derives the Fault
					// only when success is false.
					restCallResult.setSuccess(false);
					restCallResult.setError(e);
					return restCallResult;
				}

			}

			@Override
			protected void onPostExecute(RestCallResult<List<Result>> restCallResult) {
				// Callbacks run here on the main thread; a null callback is simply skipped, so
				// passing null ignores that outcome.
				if (restCallResult.isSuccess()) {
					if (resultCallback != null) {
						resultCallback.run(restCallResult.getResult());
					}
				} else {
					if (!isCancelled()) {// 没有超时
						// The unreachable-server check runs before the fault callback, so
						// AppContext has already reacted by the time the callback sees the Fault.
						checkIsCannotAccessServerAndResetServerAddress(restCallResult.getError());
					}
					if (faultCallback != null) {
						Fault fault = restCallResult.getFault();
						// The Fault can be null, for instance when the server answers with a 5xx
						// status other than 500.
						faultCallback.run(fault);
					}
				}
			};

		};
		// param arrives in doInBackground as params[0].
		task.execute(param);
	}

	/**
	 * 从服务器根据使用Get方法获取一组对象
	 * 
	 * @param serviceName
	 * @param param
	 *            服务名称后跟随的路径，不包含斜线/
	 * @param resultArrayType
	 * @param resultCallback
	 * @param faultCallback
	 */
	public void getListByObjectUseGetMethod(final String serviceName, Param param, final Class resultArrayType,
			final ResultCallback<List<Result>> resultCallback, final FaultCallback faultCallback) {
		// Same flow as getListByObject, but sent as GET with no body; the param becomes a path
		// segment instead.
		AsyncTask<Param, Void, RestCallResult<List<Result>>> task = new AsyncTask<Param, Void, RestCallResult<List<Result>>>() {

			@Override
			protected RestCallResult<List<Result>> doInBackground(Param... params) {

				AppContext appContext = AppContext.getInstance();

				RestTemplate restTemplate = appContext.createRestTemplate(getTimeOut());
				try {
					ResponseEntity<Result[]> rs;
					// A missing param maps to the bare service path; otherwise its string form is
					// appended, so serviceName "orders" with param 7 requests getBaseUrl() +
					// "orders/7".
					if (params == null || params.length <= 0 || params[0] == null) {
						rs = restTemplate.exchange(appContext.getBaseUrl() + serviceName, HttpMethod.GET, null,
								resultArrayType);
					} else {
						// params[0] is joined by string concatenation, so its toString decides the
						// path segment.
						rs = restTemplate.exchange(appContext.getBaseUrl() + serviceName + "/" + params[0],
								HttpMethod.GET, null, resultArrayType);
					}

					Result[] re = rs.getBody();
					RestCallResult<List<Result>> restCallResult = new RestCallResult<List<Result>>();
					restCallResult.setSuccess(true);
					restCallResult.setResult(Arrays.asList(re));
					return restCallResult;
				} catch (Exception e) {
					RestCallResult<List<Result>> restCallResult = new RestCallResult<List<Result>>();
					restCallResult.setSuccess(false);
					restCallResult.setError(e);
					return restCallResult;
				}

			}

			@Override
			protected void onPostExecute(RestCallResult<List<Result>> restCallResult) {
				if (restCallResult.isSuccess()) {
					if (resultCallback != null) {
						resultCallback.run(restCallResult.getResult());
					}
				} else {
					if (!isCancelled()) {// 没有超时
						checkIsCannotAccessServerAndResetServerAddress(restCallResult.getError());
					}
					if (faultCallback != null) {
						Fault fault = restCallResult.getFault();
						faultCallback.run(fault);
					}
				}
			};

		};
		task.execute(param);
	}

	/**
	 * 根据ID，获取一个远程对象
	 * 
	 * @param serviceName
	 * @param param
	 *            服务名称后跟随的路径，不包含斜线/
	 * @param resultType
	 * @param resultCallback
	 * @param faultCallback
	 */
	public void getObjectByString(final String serviceName, String param, final Class resultType,
			final ResultCallback<Result> resultCallback, final FaultCallback faultCallback) {
		// Fetches one object by GET, with the string param forming the last path segment.
		AsyncTask<String, Void, RestCallResult<Result>> task = new AsyncTask<String, Void, RestCallResult<Result>>() {

			@Override
			protected RestCallResult<Result> doInBackground(String... params) {
				AppContext appContext = AppContext.getInstance();

				RestTemplate restTemplate = appContext.createRestTemplate(getTimeOut());
				try {
					// A null param is concatenated as the text "null", so the request goes to
					// serviceName + "/null".
					ResponseEntity<Result> rs = restTemplate.exchange(
							appContext.getBaseUrl() + serviceName + "/" + params[0], HttpMethod.GET, null, resultType);
					Result re = rs.getBody();
					RestCallResult<Result> restCallResult = new RestCallResult<Result>();
					restCallResult.setSuccess(true);
					restCallResult.setResult(re);
					return restCallResult;
				} catch (Exception e) {
					RestCallResult<Result> restCallResult = new RestCallResult<Result>();
					restCallResult.setSuccess(false);
					restCallResult.setError(e);
					return restCallResult;
				}
			}

			@Override
			protected void onPostExecute(RestCallResult<Result> restCallResult) {
				if (restCallResult.isSuccess()) {
					if (resultCallback != null) {
						resultCallback.run(restCallResult.getResult());
					}
				} else {
					if (!isCancelled()) {// 没有超时
						checkIsCannotAccessServerAndResetServerAddress(restCallResult.getError());
					}
					if (faultCallback != null) {
						Fault fault = restCallResult.getFault();
						faultCallback.run(fault);
					}
				}
			};

		};
		task.execute(param);
	}

	/**
	 * 根据ID，删除服务上的一个远程对象
	 * 
	 * @param serviceName
	 * @param id
	 *            服务名称后跟随的路径，不包含斜线/
	 * @param resultCallback
	 * @param faultCallback
	 */
	public void delete(final String serviceName, String id,final ResultCallback<Void> resultCallback, final FaultCallback faultCallback) {
		// Issues a DELETE to serviceName + "/" + id; on success the result callback receives null,
		// as there is no body to return.
		AsyncTask<String, Void, RestCallResult<Void>> task = new AsyncTask<String, Void, RestCallResult<Void>>() {

			@Override
			protected RestCallResult<Void> doInBackground(String... params) {
				AppContext appContext = AppContext.getInstance();

				RestTemplate restTemplate = appContext.createRestTemplate(getTimeOut());
				try {
					// The response is not kept; success only means exchange returned without
					// throwing.
					restTemplate.exchange(
							appContext.getBaseUrl() + serviceName + "/" + params[0], HttpMethod.DELETE, null, Void.class);
					RestCallResult<Void> restCallResult = new RestCallResult<Void>();
					restCallResult.setSuccess(true);
					restCallResult.setResult(null);
					return restCallResult;
				} catch (Exception e) {
					RestCallResult<Void> restCallResult = new RestCallResult<Void>();
					restCallResult.setSuccess(false);
					restCallResult.setError(e);
					return restCallResult;
				}
			}

			@Override
			protected void onPostExecute(RestCallResult<Void> restCallResult) {
				if (restCallResult.isSuccess()) {
					if (resultCallback != null) {
						resultCallback.run(restCallResult.getResult());
					}
				} else {
					if (!isCancelled()) {// 没有超时
						checkIsCannotAccessServerAndResetServerAddress(restCallResult.getError());
					}
					if (faultCallback != null) {
						Fault fault = restCallResult.getFault();
						faultCallback.run(fault);
					}
				}
			};

		};
		task.execute(id);
	}

	/**
	 * 根据使用指定方法获取一个对象
	 * 
	 * @param serviceName
	 * @param param
	 * @param resultType
	 * @param httpMethod
	 * @param resultCallback
	 * @param faultCallback
	 */
	public void getObjectByObject(final String serviceName, Param param, final Class resultType,
			final HttpMethod httpMethod, final ResultCallback<Result> resultCallback,
			final FaultCallback faultCallback) {
		// Shared by insert and update: sends param as the request body with the caller's HTTP
		// method and reads the reply as one object of resultType.
		AsyncTask<Param, Void, RestCallResult<Result>> task = new AsyncTask<Param, Void, RestCallResult<Result>>() {

			@Override
			protected RestCallResult<Result> doInBackground(Param... params) {

				AppContext appContext = AppContext.getInstance();

				RestTemplate restTemplate = appContext.createRestTemplate(getTimeOut());
				try {
					// Unlike the list methods, the body goes through no array conversion, so a
					// null body reaches the result callback as null.
					ResponseEntity<Result> rs = restTemplate.exchange(appContext.getBaseUrl() + serviceName, httpMethod,
							new HttpEntity(params[0]), resultType);
					Result re = rs.getBody();
					RestCallResult<Result> restCallResult = new RestCallResult<Result>();
					restCallResult.setSuccess(true);
					restCallResult.setResult(re);
					return restCallResult;
				} catch (Exception e) {
					RestCallResult<Result> restCallResult = new RestCallResult<Result>();
					restCallResult.setSuccess(false);
					restCallResult.setError(e);
					return restCallResult;
				}

			}

			@Override
			protected void onPostExecute(RestCallResult<Result> restCallResult) {
				if (restCallResult.isSuccess()) {
					if (resultCallback != null) {
						resultCallback.run(restCallResult.getResult());
					}
				} else {
					if (!isCancelled()) {// 没有超时
						checkIsCannotAccessServerAndResetServerAddress(restCallResult.getError());
					}
					if (faultCallback != null) {
						Fault fault = restCallResult.getFault();
						faultCallback.run(fault);
					}
				}
			};

		};
		task.execute(param);
	}

	/**
	 * 插入一个对象
	 * 
	 * @param serviceName
	 * @param param
	 * @param resultType
	 * @param resultCallback
	 * @param faultCallback
	 */
	public void insert(final String serviceName, Param param, final Class resultType,
			final ResultCallback<Result> resultCallback, final FaultCallback faultCallback) {
		// Insert is a POST of param to the bare service path.
		this.getObjectByObject(serviceName, param, resultType, HttpMethod.POST, resultCallback, faultCallback);
	}

	/**
	 * 更新一个对象
	 * 
	 * @param serviceName
	 * @param param
	 * @param resultType
	 * @param resultCallback
	 * @param faultCallback
	 */
	public void update(final String serviceName, Param param, final Class resultType,
			final ResultCallback<Result> resultCallback, final FaultCallback faultCallback) {
		// Update is the same exchange sent as PUT.
		this.getObjectByObject(serviceName, param, resultType, HttpMethod.PUT, resultCallback, faultCallback);
	}

	/**
	 * 监听访问是否超时，并提供相应操作。<br>
	 * 当访问超时时，取消任务，回调错误并重置正在使用的服务器
	 * 
	 * @param task
	 *            被监听的任务
	 * @param faultCallback
	 *            访问超时时的回调函数
	 */
	private void startTimeoutMonitor(final AsyncTask task, final FaultCallback faultCallback) {
		new Thread() {

			@Override
			public void run() {
				try {
					task.get(getTimeOut(), TimeUnit.SECONDS);
				} catch (InterruptedException | ExecutionException e) {
				} catch (TimeoutException e) {
					task.cancel(true);
					timeoutHandler.sendEmptyMessage(-1);
				}
			}

			private Handler timeoutHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if (faultCallback != null) {
						Fault fault = new Fault();
						fault.setErrorInfo("访问服务超时");
						faultCallback.run(fault);
						resetServerAddressWhenServerCannotConnect();
					}
				}

			};

		}.start();

	}

	/**
	 * 检查是否是连不上服务器
	 * 
	 * @param e
	 */
	private void checkIsCannotAccessServerAndResetServerAddress(Exception e) {
		// Tells AppContext the current server cannot be reached when the exception's cause is an
		// unknown host or a socket timeout, or when its message contains one of four connection
		// error codes. The first match makes one call and returns; a null exception or null
		// message does nothing beyond the cause checks.
		if ((e != null) && (e.getCause() instanceof UnknownHostException)) {
			AppContext.getInstance().onUsingServerCannotAccess();
			return;
		}
		if ((e != null) && (e.getCause() instanceof SocketTimeoutException)) {
			AppContext.getInstance().onUsingServerCannotAccess();
			return;
		}
		// Cause checks come first because they need no message; past this guard every later branch
		// can call getMessage without a null check.
		if (e == null || e.getMessage() == null) {
			return;
		}
		// Example: a ResourceAccessException whose message contains "ECONNREFUSED" and whose cause
		// is neither of the two types above ends here with a single notification.
		if ((e != null) && (e.getMessage().contains("ECONNREFUSED"))) {
			AppContext.getInstance().onUsingServerCannotAccess();
			return;
		}
		if ((e != null) && (e.getMessage().contains("EHOSTUNREACH"))) {
			AppContext.getInstance().onUsingServerCannotAccess();
			return;
		}
		if ((e != null) && (e.getMessage().contains("ETIMEDOUT"))) {
			AppContext.getInstance().onUsingServerCannotAccess();
			return;
		}
		if ((e != null) && (e.getMessage().contains("ECONNRESET"))) {
			AppContext.getInstance().onUsingServerCannotAccess();
			return;
		}
	}

	/**
	 * 当服务器无法访问时，重置当前服务器
	 */
	private void resetServerAddressWhenServerCannotConnect() {
		AppContext.getInstance().onUsingServerCannotAccess();
	}
	
}
