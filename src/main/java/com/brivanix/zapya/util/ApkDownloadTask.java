/*
 * Downloads an update APK off the UI thread, then tries to install it. onPreExecute shows a
 * progress dialog. doInBackground streams the URL's body into a temporary file in the app cache
 * dir and renames it to a fixed APK name, and onProgressUpdate writes a percentage into the
 * dialog. onPostExecute dismisses the dialog and hands the path to UpdateChecker.installApk.
 * Cancelling the progress dialog opens a confirmation whose buttons either abort the shared
 * request field or reshow the progress dialog, and a failed install falls back to a dialog that
 * retries it.
 */
package com.brivanix.zapya.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.zapya.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApkDownloadTask extends AsyncTask<String, Long, String> {
    private static final String TAG = "DownloadZapyaApk";
    protected Context context;
    protected FileInfo updateInfo;

    /**
     * Set by downloadFile on the background thread and read by AbortDownloadListener on the UI
     * thread; it is null until the download starts.
     */
    protected HttpGet request;
    /**
     * Created in onPreExecute, so it exists before any progress update or onPostExecute touches
     * it; ReshowDialogListener shows it again after a cancel.
     */
    protected AlertDialog progressDialog;

    public ApkDownloadTask(Context ctx, FileInfo updateInfo) {
        context = ctx;
        this.updateInfo = updateInfo;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog();
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        updateProgress(values);
    }

    protected void updateProgress(Long... p) {
        // p[0] is a whole percent from downloadFile; for example, 4096 of 8192 bytes gives 50,
        // shown as the display name followed by "50%".
        progressDialog.setMessage((updateInfo.displayName + p[0] + "%"));
    }

    private void showProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.version_update);
        builder.setMessage(updateInfo.displayName + "0%");
        // The Cancel button and a cancel such as a back press both go to showConfirmDialog rather
        // than stopping the download directly.
        builder.setNegativeButton(com.brivanix.zapya.R.string.cancel, new CancelClickListener2(this));
        builder.setOnCancelListener(new CancelDialogListener(this));
        progressDialog = builder.create();
        progressDialog.show();
    }

    final void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.about_us_confirm_title);
        builder.setMessage(R.string.about_us_confirm_message);
        builder.setPositiveButton(com.brivanix.zapya.R.string.common_sure, new AbortDownloadListener(this));
        builder.setNegativeButton(com.brivanix.zapya.R.string.cancel, new ReshowDialogListener(this));
        // Not cancelable, so this dialog closes only through its two buttons, and the negative one
        // is what brings the progress dialog back.
        builder.setCancelable(false);
        builder.create().show();
    }

    protected String downloadApk(String... sUrl) {
        DebugLog.error(TAG, "URL, " + sUrl[0]);
        File apkFile = new File(context.getCacheDir(), "kuaina.apk");
        // Returns null on any failure, and finishDownload treats null as nothing to install.
        return downloadFile(sUrl[0], apkFile) ?
                apkFile.getAbsolutePath() : null;
    }

    protected void finishDownload(String path) {
        // Dismissed on success and failure alike; a null path ends here with no message to the
        // user.
        progressDialog.dismiss();
        if (path != null) {
            try {
                UpdateChecker.installApk(context, path);
            } catch (Exception e) {
                DebugLog.error(TAG, e.getMessage());
                // If installApk throws, the same path is offered again through a dialog whose OK
                // button retries installApk.
                showInstallDialog(path);
            }
        }
    }

    private void showInstallDialog(String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.about_us_install_title);
        builder.setMessage(R.string.about_us_install_message);
        builder.setPositiveButton(com.brivanix.zapya.R.string.common_sure, new InstallApkListener(this, path));
        builder.setNegativeButton(com.brivanix.zapya.R.string.common_cancel, new NoOpDialogListener(this));
        builder.create().show();
    }

    private boolean downloadFile(String urlString, File apkFile) {
        boolean succeeded = false;
        // Stored in the field before execute, so a user abort from the UI thread can reach this
        // request.
        request = new HttpGet(urlString);
        HttpClient client = new DefaultHttpClient();
        InputStream input = null;
        FileOutputStream fos = null;

        try {

            HttpResponse response = client.execute(request);
            // Any status but 200 fails before a file is created, and the finally block still shuts
            // down the client.
            if (response.getStatusLine().getStatusCode() != 200) {
                return false;
            }
            HttpEntity entity = response.getEntity();
            input = entity.getContent();
            // Download into a temporary file first, then rename it to the target
            File tempFile = new File(apkFile.getAbsolutePath() + updateInfo.size + ".dm");
            if (tempFile.exists()) {
                if (!tempFile.delete()) {
                    return false;
                }
            }
            tempFile.createNewFile();
            fos = new FileOutputStream(tempFile);

            // getContentLength is negative when the length is unknown; progress is then never
            // published and the dialog stays at "0%".
            long rawLength = entity.getContentLength();
            byte[] buffer = new byte[8192];
            int actualLength;
            int length = 0;
            while ((actualLength = input.read(buffer)) != -1) {
                fos.write(buffer, 0, actualLength);
                length += actualLength;
                if (rawLength > 0) {
                    // Multiplying by 100L makes the product a long before the division; for
                    // example, 3,000,000 of 6,000,000 bytes gives 50. It is published once per
                    // buffer read, so the same percent can repeat.
                    publishProgress(length * 100L / rawLength);
                }
            }
            DebugLog.info(TAG, "rename " + tempFile.getName() + "to " + apkFile.getName());
            tempFile.renameTo(apkFile);
            // After a successful rename the temp name no longer exists, so this delete acts only
            // when the rename left the file in place.
            tempFile.delete();
            succeeded = true;
        } catch (ClientProtocolException e) {
            DebugLog.error(TAG, e.getMessage());
        } catch (IOException e) {
            DebugLog.error(TAG, e.getMessage());
        } finally {
            // Closing in finally releases the file and stream on the early returns and on
            // exceptions as well.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The connection manager is shut down on every path, including the non-200 return.
            client.getConnectionManager().shutdown();
        }
        return succeeded;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Only the first URL is used.
        return downloadApk(strings);
    }

    @Override
    protected void onPostExecute(String s) {
        finishDownload(s);
    }
}
