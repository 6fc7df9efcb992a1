/*
 * Downloads an update APK in the background into the app directory as kuaina.apk and, when it
 * finishes, may post a notification that opens the installer. doInBackground runs downloadApk,
 * which skips the download when the existing file's versionCode already reaches updateInfo.size.
 * Otherwise it streams to a temporary ".dm" file and renames it. onPostExecute shows the
 * notification only if the download succeeded and the last one recorded in PrefsManager was more
 * than one local day earlier. The context, updateInfo and request fields come from
 * ApkDownloadTask.
 */
package com.brivanix.zapya.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.notification.NotificationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SilentUpdateTask extends ApkDownloadTask {

	private static final String LOG_TAG = "SilentDownloadZapyaApk";

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(String... params) {
		return downloadApk(params);
	}

	@Override
	protected void onPostExecute(String result) {
		finishDownload(result);
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		updateProgress(values);
	}

	/**
	 * Returns true when destFile holds the APK, either already present or just downloaded. Returns
	 * false on a non-200 status, an I/O error, or a temporary file that cannot be deleted.
	 */
	private boolean downloadFile(String url, File destFile) {
		// 已存在版本不低于更新版本的文件时，不再下载，直接返回。
		try {
			// Any exception here, such as a file the package manager cannot parse, is ignored and
			// the download goes ahead.
			if (destFile.exists()) {
				PackageInfo info = context.getPackageManager().getPackageArchiveInfo(destFile.getAbsolutePath(), 0);
				if (info.versionCode >= updateInfo.size) {
					return true;
				}
				destFile.delete();
			}
		} catch (Exception ex) {
		}

		request = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = null;

		FileOutputStream outputStream = null;
		InputStream inputStream = null;
		try {
			response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				inputStream = entity.getContent();

				// The temporary name appends updateInfo.size and ".dm" to the final path, e.g.
				// size 250 gives ".../kuaina.apk250.dm", so an interrupted download never replaces
				// kuaina.apk.
				File destDownloadFile = new File(destFile.getAbsolutePath() + updateInfo.size + ".dm");
				if (destDownloadFile.exists()) {
					if (!destDownloadFile.delete()) {
						return false;
					}
				}
				destDownloadFile.createNewFile();
				outputStream = new FileOutputStream(destDownloadFile);
				long contentLength = entity.getContentLength();
				long downloaded = 0;
				byte[] buffer = new byte[8192];
				int count;

				while ((count = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, count);
					downloaded += count;
					// Publishes a percentage, e.g. 4096 of 8192 bytes gives 50.
					publishProgress(new Long[] { downloaded * 100 / contentLength });
				}

				//文件下载结束后，改名为最终使用的文件。
				DebugLog.debug(LOG_TAG, "rename " + destDownloadFile.getName() + "to " + destFile.getName());
				destDownloadFile.renameTo(destFile);
				//删除临时文件。
				destDownloadFile.delete();
				return true;
			}
		} catch (ClientProtocolException e) {
			DebugLog.error(LOG_TAG, e.getMessage());
		} catch (IOException e) {
			DebugLog.error(LOG_TAG, e.getMessage());
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs whether or not the download succeeded, releasing the client's connections.
			httpClient.getConnectionManager().shutdown();
		}
		return false;
	}

	@Override
	protected String downloadApk(String... params) {
		DebugLog.error(LOG_TAG, "URL, " + params[0]);

		// finishDownload uses the same fixed name, so the two must change together.
		File destFile = new File(StorageManager2.getInstance().getAppDir(), "kuaina.apk");
		if (downloadFile(params[0], destFile)) {
			return destFile.getAbsolutePath();
		}
		return null;
	}

	@Override
	protected void updateProgress(Long... values) {
		DebugLog.debug(LOG_TAG, updateInfo.size + " " + values[0] + "%");
	}

	/**
	 * Compares local calendar day numbers: adding the time-zone offset before dividing by
	 * 86,400,000 ms gives days since the epoch in local time. Returns true only when the two days
	 * are at least two apart, e.g. last on day 100 and now on day 102; it gates the notification
	 * in finishDownload.
	 */
	private boolean showProgressDialog() {
		long now = System.currentTimeMillis();
		long last = PrefsManager.getInstance().getUpdateApkTime();
		TimeZone tz = TimeZone.getDefault();
		long dateNow = (now + tz.getOffset(now)) / 86400000L;
		long dateLastUpdate = (last + tz.getOffset(last)) / 86400000L;

		return ((dateNow - dateLastUpdate) > 1);
	}

	@Override
	protected void finishDownload(String fileName) {
		if (fileName != null && showProgressDialog()) {
			String tickerText = context.getResources().getString(R.string.upgrade_notify_title);
			String title = tickerText;
			String content = context.getResources().getString(R.string.upgrade_notify_content);

			String filename = StorageManager2.getInstance().getAppDir() + "/kuaina.apk";

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setDataAndType(Uri.fromFile(new File(filename)), "application/vnd.android.package-archive");

			int id = 10001;
			NotificationHelper.NotifyBuilder builder = NotificationHelper.create(context, title, content, intent, id);
			builder.setAutoCancel(true);
			builder.setSmallIcon(R.drawable.icon21);
			builder.setWhen(System.currentTimeMillis());
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon));
			builder.setTicker(tickerText);

			// Light, sound and vibration are all turned off for this notification.
			builder.applyLight(false);
			builder.applySound(false);
			builder.applyVibrate(false);

			NotificationHelper notifyHelper = NotificationHelper.getInstance();
			notifyHelper.show(builder);

			// Recording the time makes the next notification wait until the day gap checked in
			// showProgressDialog is met again.
			PrefsManager.getInstance().setUpdateApkTime(System.currentTimeMillis());
		}
	}

	public SilentUpdateTask(Context context, FileInfo updateInfo) {
		super(context, updateInfo);
	}

}
