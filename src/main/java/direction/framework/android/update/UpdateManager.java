/*
 * Checks the server for a newer app version and runs the download and install. execute starts a
 * thread that parses the descriptor at AppContext's update path, then messages handler, which runs
 * checkUpdate on the looper of the thread that built this object. checkUpdate compares versions
 * and user permission, and showNoticeDialog waits until attachedToWindow is true before it shows a
 * dialog. A mandatory update downloads in-app through DownloadTask and then installs the APK; an
 * optional one opens the URL in a browser. The static isDownloading blocks a second execute while
 * a download runs, and destroy sets cancelUpdate to stop the copy loop.
 */
package direction.framework.android.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import direction.framework.android.spring.AppContext;
import direction.framework.android.util.AppUtil;
import direction.framework.android.util.EasyToast;
import direction.framework.android.util.SharedPreferencesUtilForH5;
import direction.gaoguantong.R;

import io.dcloud.PandoraEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 
 * 描述:根据版本更新描述文件进行版本升级更新
 */
public class UpdateManager{
	/**
	 * Static, so the flag is shared across instances; after the first execute it stays true for
	 * the rest of the process.
	 */
	protected static boolean hasExecuteWhenAppStart=false;
	/* 保存解析的XML信息 */
	private UpdateInfo updateInfo;
	private static final String tag = "UpdateManager";
	/**
	 * Static and shared by all instances. It is set in the notification branch of startDownload
	 * and cleared on download failure, on success, or by destroy.
	 */
	private static boolean isDownloading;
	/* 下载包安装路径 */
	private String mSavePath;
	/* 是否取消更新 */
	private boolean cancelUpdate = false;
	private NotificationManager mNotificationManager = null;
	private Notification mNotification = null;
	private PendingIntent mPendingIntent = null;
	private ProgressDialog progressDialog;
	/**
	 * Polled every 100 ms by the dialog task, which shows nothing until outside code sets this to
	 * true. volatile makes a write from another thread visible to that poll.
	 */
	public volatile boolean attachedToWindow=false;
	private Context mContext;
	/**
	 * Used as the id for notify and cancel, and as the notificationID extra on the notification's
	 * click intent.
	 */
	public static final int mNotificationId = 100;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * synchronized guards only the isDownloading check and the thread start; the network work
	 * happens on the new thread.
	 */
	public synchronized void execute() {
		hasExecuteWhenAppStart = true;
		if(isDownloading){
			EasyToast.showMsgShort("新版本正在下载中");
			return;
		}
		new Thread(new GetUpdateInfoTask()).start();
	}

	/* 取得更新信息后回到主线程检查更新 */
	private Handler handler = new Handler() {
		// The handler binds to the looper of the thread that constructed this object, so
		// checkUpdate's Toast and dialog need that to be the main thread. The message's what value
		// is ignored.
		public void handleMessage(Message msg) {

			checkUpdate();
		}
	};

	private class GetUpdateInfoTask implements Runnable {
		@Override
		public void run() {
			String updateFilePath = AppContext.getInstance().getUpdateFilePath();
			try {
				updateInfo = UpdateFileParser.parse(updateFilePath);
				handler.sendEmptyMessage(1);
			} catch (Exception e) {
				e.printStackTrace();
				// Only a timeout reports the server as unreachable. Other failures are just
				// printed, and no message is sent, so checkUpdate never runs.
				if(e instanceof SocketTimeoutException){
					AppContext.getInstance().onUsingServerCannotAccess();
				}
			}
		}
	}

	private void checkUpdate() {
		if (null == updateInfo) {
			System.out.println("没有从服务器上取得更新描述文件!");
			return;
		}
		String userId=SharedPreferencesUtilForH5.getString("userId", null);
		// Both tests must pass: the server version is strictly newer, and hasPermisionToUpdate
		// accepts the stored userId, which is null when none is saved.
		if (isUpdate() && updateInfo.hasPermisionToUpdate(userId)) {
			showNoticeDialog();
		} else {
			Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 
	 * 描述:如果本地软件的版本比从服务器上取得的版本描述文件要低则进行版本更新
	 * 
	 * @return
	 */
	private boolean isUpdate() {
		int versionCode = this.getVersionCode(mContext);
		Log.d(tag, "前软件版本" + versionCode);
		if (null != updateInfo) {
			int serverCode = updateInfo.getVersionCode();// 获取服务器上的版本号
			Log.d(tag, "服务端软件版本" + serverCode);
			// For example, local 12 and server 12 gives false, while server 13 gives true.
			if (serverCode > versionCode) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For example, local 10 with minimum 11 means the update is mandatory, while minimum 10 does
	 * not. This runs only after isUpdate has already passed.
	 */
	private boolean isMustUpdate() {
		int versionCode = this.getVersionCode(mContext);
		return null != updateInfo
				&& updateInfo.getMinUsableClientVersionCode() > versionCode;
	}

	/**
	 * The context argument is ignored; the value comes from AppUtil.
	 */
	private int getVersionCode(Context context) {
		return AppUtil.getAppVersionCode();
	}

	private void showNoticeDialog() {
		// Computed once, so the button handlers see the same value however late the dialog
		// appears.
		final boolean mustUpdate = isMustUpdate();

		final Handler handler=new Handler();
		final Runnable showDialogTask =new Runnable(){
			@Override
			public void run() {
				if(!attachedToWindow){
					// Reposts itself every 100 ms with no retry limit until attachedToWindow
					// becomes true.
					handler.postDelayed(this,100);
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("软件更新");
					builder.setCancelable(false);
					
					LinearLayout view =(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_app_update, null);
					builder.setView(view);
					WebView webView=view.findViewById(R.id.app_update_dialog_webContent);
					// A description of 10 characters or fewer counts as absent, and the WebView
					// collapses to height 0. A longer one is rendered as HTML on a transparent
					// background.
					if(updateInfo.getDescription().length()>10){
						webView.loadData(updateInfo.getDescription(), "text/html; charset=UTF-8", null);
						webView.setBackgroundColor(0);
						webView.getBackground().setAlpha(0);
					}else{
						LayoutParams webViewParams = webView.getLayoutParams();
						webViewParams.height=0;
					}
					String tip="";
					if (mustUpdate) {// 必须升级
						tip="您的版本太低，必须升级才能使用";
						builder.setPositiveButton("更新", new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								startDownload(mustUpdate);
							}
						});

						builder.setNegativeButton("退出", new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								AppUtil.ternimate();
							}
						});
					} else {
						tip="发现新版本，建议立即更新";
						builder.setPositiveButton("更新", new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								String url = updateInfo.getUrl();
								// The first five characters decide: only "http:" or "https" count
								// as absolute. Anything else gets the web root prepended with no
								// separator, so "/apk/a.apk" becomes root + "/apk/a.apk". A URL
								// shorter than five characters makes substring throw
								// StringIndexOutOfBoundsException.
								String prefix=url.substring(0,5);
								if(prefix.startsWith("/")
										||(!prefix.equalsIgnoreCase("http:")
										&&!prefix.equalsIgnoreCase("https"))){
									url = AppContext.getInstance().getWebRootPath()+url;
								}
								DownloadAppUtils.openBrowserUpdate(mContext, url);
							}
						});

						builder.setNegativeButton("以后再说", new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					}
					((TextView)view.findViewById(R.id.app_update_dialog_tip)).setText(tip);
					try{
						// If showing the dialog throws, for example when the context's window is
						// gone, the user is told to get the new version from an administrator.
						builder.create().show();
					}catch(Exception e){
						e.printStackTrace();
						EasyToast.showMsgLong("弹出更新窗口出错！请联系管理员下载最新版本");
					}
				}
			}
		};
		if(attachedToWindow){
			handler.post(showDialogTask);
		}else{
			handler.postDelayed(showDialogTask, 100);
		}
	}

	private CharSequence getAppName() {
		return mContext.getText(io.dcloud.base.R.string.app_name);
	}

	private void startDownload(boolean mustUpdate) {
		// The task starts before the progress dialog exists; its progress and result callbacks run
		// on the main thread.
		new DownloadTask().execute(updateInfo);
		if(mustUpdate){
			progressDialog = new ProgressDialog(mContext);
			// A null format hides the count/max numbers, leaving only the percentage.
			progressDialog.setProgressNumberFormat(null);
			progressDialog.setTitle("正在下载...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消", 
					new OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel ends the whole app; it does not just stop the download.
						AppUtil.ternimate();
					}
					});
			progressDialog.setCancelable(false);
			progressDialog.show();
		}else{
			mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

			mNotification = new Notification();
			// The cast requires mContext to be an Activity.
			RemoteViews contentView = new RemoteViews(((Activity)mContext).getApplication().getPackageName(),R.layout.app_upgrade_notification);
			mNotification.contentView = contentView;
			//点击事件
			Intent intent = new Intent(mContext, PandoraEntry.class);
			intent.putExtra("notificationID", mNotificationId);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The request code is the app_name resource id. FLAG_UPDATE_CURRENT replaces the
			// extras of an existing matching PendingIntent.
			mPendingIntent = PendingIntent.getActivity(mContext, io.dcloud.base.R.string.app_name,intent,PendingIntent.FLAG_UPDATE_CURRENT);
			// 设置图标
			mNotification.icon = R.drawable.icon;
			mNotification.tickerText = "开始下载";
			mNotification.contentIntent = mPendingIntent;
			// 设置进度
			mNotification.contentView.setProgressBar(R.id.app_upgrade_progressbar,100, 0, false);
			mNotification.contentView.setTextViewText(R.id.app_update_descTextView, getAppName()+ " 正在下载新版本 " + 0 + "%");
			// Cancelling first clears any earlier notification with the same id before the fresh
			// one is posted.
			mNotificationManager.cancel(mNotificationId);
			mNotificationManager.notify(mNotificationId, mNotification);
			Toast.makeText(mContext, "已经开始下载", Toast.LENGTH_SHORT).show();
			isDownloading = true;
		}
	}

	private class DownloadTask extends AsyncTask<UpdateInfo, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(UpdateInfo... params) {
			UpdateInfo updateInfo = params[0];
			try {
				// If storage is not mounted, nothing is downloaded and the method returns
				// !cancelUpdate, true unless cancelled. onPostExecute then calls installApk, which
				// returns when no file exists.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					mSavePath = sdpath + "direction";
					String url = updateInfo.getUrl();
					String prefix=url.substring(0,5);
					if(prefix.startsWith("/")
							||(!prefix.equalsIgnoreCase("http:")
							&&!prefix.equalsIgnoreCase("https"))){
						// Unlike the browser path, a "/" is inserted here, so "/apk/a.apk" becomes
						// root + "//apk/a.apk".
						url = AppContext.getInstance().getWebRootPath()+"/"+url;
					}
					URL url1 = new URL(url);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url1
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdir();
					}

					File ApkFile = getApkFile();
					FileOutputStream fos = new FileOutputStream(ApkFile);

					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// getContentLength is -1 when the length is unknown, which makes per negative;
					// onProgressUpdate then ignores it.
					int oldPer=0;
					// 写入到文件中
					do {
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						int per =(int) (((float) count / length) * 100);
						if(per!=oldPer){
							publishProgress(per,length,count);
							oldPer=per;
						}
						try {
							// Sleeping 5 ms per 1024-byte chunk limits throughput to at most about
							// 200 KB per second.
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The break comes before the write, so the -1 end-of-stream value never
						// reaches fos.write.
						if (numread <= 0) {
							break;
						}
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				// Clearing the static flag lets a later execute start again, and the false result
				// makes onPostExecute skip installing.
				isDownloading = false;
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				isDownloading = false;
				e.printStackTrace();
				return false;
			}
			// 取消后文件不完整, 不安装
			return !cancelUpdate;
		}

		/**
		 * Runs on the main thread with percent, total length and bytes so far. The notification
		 * shows the percentage, while the dialog uses raw byte counts with max set to length.
		 */
		protected void onProgressUpdate(Integer... progress) {
			int per =  progress[0];
			int max =  progress[1];
			int count =  progress[2];
			// An out-of-range value, such as the negative one from an unknown length, skips both
			// the notification and the dialog update.
			if (per < 0 || per>100) {
				return;
			}
			if (mNotification != null) {
				
				mNotification.contentView.setProgressBar(
						R.id.app_upgrade_progressbar, 100, per, false);
				mNotification.contentView.setTextViewText(
						R.id.app_update_descTextView, getAppName()
								+ " 正在下载新版本 " + per + "%");
				mNotificationManager.notify(mNotificationId, mNotification);
			}
			if(progressDialog!=null){
				progressDialog.setMax(max);
				progressDialog.setProgress(count);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mNotification != null) {
				mNotificationManager.cancel(mNotificationId);
			}
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			if (!result) {
				return;
			}
			Toast.makeText(mContext, "下载完成，开始安装", Toast.LENGTH_SHORT).show();
			// This clears the flag only on success; the failure paths clear it in doInBackground.
			isDownloading = false;
			installApk();
		}
	}

	/**
	 * 
	 * 描述:获取文件名称
	 * 
	 * @return
	 */
	private String getApkFileName() {
		// For example, versionName "2.1" gives the package name followed by "_2.1.apk".
		return AppUtil.getBaseContext().getPackageName() + "_" + updateInfo.getVersionName() + ".apk";
	}

	private File getApkFile() throws IOException {
		File dir = new File(mSavePath);
		File apkFile = new File(dir, getApkFileName());
		String dirPath = dir.getCanonicalPath() + File.separator;
		// A versionName containing segments such as "../" would resolve outside mSavePath; in that
		// case the canonical prefix test throws IOException instead of returning that file.
		if (!apkFile.getCanonicalPath().startsWith(dirPath)) {
			throw new IOException("Invalid apk file name: " + getApkFileName());
		}
		return apkFile;
	}

	/**
	 * 
	 * 描述:安装APK文件
	 */
	private void installApk() {
		File apkFile;
		try {
			// The path is rebuilt from mSavePath and versionName, so this depends on DownloadTask
			// having set mSavePath.
			apkFile = getApkFile();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (!apkFile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Uri uri = Uri.fromFile(apkFile);
		Intent i = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
		// Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(uri, "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	/**
	 * Stops a running DownloadTask at its next chunk and clears the static flag so a later execute
	 * can run; any progress notification is left in place.
	 */
	public void destroy(){
		cancelUpdate=true;
		isDownloading=false;
	}
}
