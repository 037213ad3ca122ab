/*
 * Checks whether the installed build is older than a required minimum and, if the user agrees,
 * downloads a new package and opens the system installer for it. checkUpdate stores the download
 * URL and shows a confirm dialog, which leads to showUpdateProgress; that method opens a progress
 * dialog and starts downloadTask on a new thread. The worker writes to the shared outputStream and
 * reports through handler: what=1 redraws the bar from the shared progress field, and what=0
 * closes the file and calls installApk. The cancel button sets cancelled, which the worker checks
 * after each chunk. downloadUrl and progressBar must be set before the worker runs.
 */
package com.lansatro.hezuba.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AppUpdater {

	private ProgressBar progressBar;
	private Context context;
	/**
	 * Volatile because the UI thread writes it from the cancel button and the worker thread reads
	 * it on every loop pass.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Percentage written by the worker; the handler reads whatever value is current when a what=1
	 * message is handled, so several updates can collapse into one redraw.
	 */
	private int progress = 0;
	private String downloadUrl = null;
	/**
	 * Opened by the worker and closed both by the what=0 handler branch and by the worker's
	 * finally block.
	 */
	FileOutputStream outputStream;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent once, when read returns a non-positive count; the file is closed before
			// installApk hands it to the installer.
			case 0:
				progressBar.setVisibility(View.INVISIBLE);
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				installApk();
				break;
			case 1:
				progressBar.setProgress(progress);
				break;
			}
		}
	};

	public AppUpdater(Context context) {
		this.context = context;
	}

	/**
	 * 显示更新进度
	 */
	public void showUpdateProgress() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("版本更新中...");
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_update_progress, null);
		progressBar = (ProgressBar) view.findViewById(R.id.pb_update_progress);
		builder.setView(view);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The worker sees this only after finishing its current chunk; it then leaves the
				// loop without sending what=0, so installation does not start and the partial file
				// stays on disk.
				cancelled = true;
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		// Reset just before the thread starts so that a cancel from an earlier run does not stop
		// this download on its first pass.
		cancelled = false;
		startDownload();
	}

	/**
	 * 启动线程下载apk
	 */
	private void startDownload() {
		// Network and file I/O run off the UI thread; results come back only through handler.
		new Thread(downloadTask).start();
	}

	private Runnable downloadTask = new Runnable() {
		@Override
		public void run() {
			// showUpdateProgress is public and can be reached without the storage check in
			// showUpdateDialog, so it is repeated here; the dialog is posted because it must be
			// built on the UI thread.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 无SD卡时弹出提示框
				handler.post(new Runnable() {
					@Override
					public void run() {
				AlertDialog.Builder sdCardBuilder = new AlertDialog.Builder(
						context);
				sdCardBuilder.setTitle("提示");
				sdCardBuilder.setMessage("当前设备无SD卡，数据无法下载");
				sdCardBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				sdCardBuilder.show();
					}
				});
			} else {
				HttpURLConnection connection = null;
				InputStream instream = null;
				try {
					URL url = new URL(downloadUrl);
					connection = (HttpURLConnection) url.openConnection();
					connection.connect();
					// Divisor for the percentage: reading 512000 of 1024000 bytes gives
					// (512000/1024000)*100 = 50.
					int contentLength = connection.getContentLength();
					instream = connection.getInputStream();
					File dir = new File(AppConstants.UPDATE_APK_DIR);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// Plain concatenation, so UPDATE_APK_DIR must end with a path separator;
					// installApk rebuilds the same path and the two must stay in step.
					String path = AppConstants.UPDATE_APK_DIR + "hezuba";
					File apkFile = new File(path);
					outputStream = new FileOutputStream(apkFile);
					byte[] buffer = new byte[1024];
					int read = 0;
					// Each pass reads up to 1024 bytes, publishes progress, then either signals
					// completion and stops, or writes the chunk and repeats while not cancelled.
					do {
						int len = instream.read(buffer);
						read = read + len;
						progress = (int) (((float) read / contentLength) * 100);
						handler.sendEmptyMessage(1);

						if (len <= 0) {
							handler.sendEmptyMessage(0);
							break;
						}
						outputStream.write(buffer, 0, len);
					} while (!cancelled);

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (instream != null) {
						try {
							instream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}
	};

	/**
	 * 检查程序版本
	 * 
	 * @param currentVersion
	 *            当前客户端版本
	 * @param minVersion
	 *            客户端最小版本
	 * @param downloadUrl
	 *            更新包下载路径
	 */
	public void checkUpdate(String currentVersion, int minVersion,
			String downloadUrl) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_CONFIGURATIONS);
			// Only versionCode is compared: with installed 5 and minVersion 6 the update prompt
			// appears, while 6 or higher gives the up-to-date toast.
			if (packageInfo.versionCode < minVersion) {
				// 当前版本过低
				if (NetworkUtils.isNetworkAvailable(context)) {
					// Stored here because downloadTask reads this field rather than taking a
					// parameter.
					this.downloadUrl = downloadUrl;
					showUpdateDialog();
				} else {
					ToastUtils.showLong("当前没有网络");
				}
			} else {
				ToastUtils.showLong("已经是最新版本");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示更新对话框
	 */
	public void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("版本更新");
		builder.setMessage("新版本可用，更新到新版本？");
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {// 更新
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Without mounted external storage the download would have nowhere to
						// write, so the user is told and no progress dialog opens.
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							// 无SD卡时弹出提示框
							AlertDialog.Builder sdCardBuilder = new AlertDialog.Builder(
									context);
							sdCardBuilder.setTitle("提示");
							sdCardBuilder.setMessage("当前设备无SD卡，数据无法下载");
							sdCardBuilder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							sdCardBuilder.show();
						} else {
							showUpdateProgress();
						}
					}
				});
		builder.setNegativeButton("以后再说",
				new DialogInterface.OnClickListener() {// 取消
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 安装apk
	 */
	private void installApk() {
		File apkFile = new File(AppConstants.UPDATE_APK_DIR + "hezuba");
		// Returns silently if the download never created the file.
		if (!apkFile.exists()) {
			return;
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(apkFile.getAbsolutePath())),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}
}
