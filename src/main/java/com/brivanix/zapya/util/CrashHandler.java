/*
 * Catches uncaught exceptions for the whole process. It first marks a crash flag and time in
 * shared preferences, then turns the exception and its cause chain into text, saves that text to a
 * timestamped file in a hidden log directory on external storage, posts it to an upload URL when
 * one is set, and ends the process. The static helpers let startup code read and clear the crash
 * flag and relaunch StartupActivity.
 */
package com.brivanix.zapya.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.activity.StartupActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private String source;
    private String logDir;
    private String uploadUrl;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private final String tag = CrashHandler.class.getSimpleName();
    private Context context;

    /**
     * Static and public, and overwritten by every call to the public constructor.
     */
    public static String logDirectory;

    public static final String CRASH_FLAG_KEY = "crash_flag";
    public static final String CRASH_TIME_KEY = "crash_time";

    /**
     * Creates the log directory on construction and leaves uploadUrl null, so crashes handled by
     * this instance are written to a file but not uploaded.
     */
    public CrashHandler(String source, Context context) {
        this.source = source;
        logDirectory = Environment.getExternalStorageDirectory().toString() + File.separator
                + StorageManager2.appRootName + File.separator + ".log";
        new File(logDirectory).mkdirs();
        logDir = logDirectory;
        uploadUrl = null;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.context = context;
    }

    /**
     * Takes the log directory and the upload URL directly; a null for either one makes
     * uncaughtException skip that step.
     */
    private CrashHandler(String source, String logDir, String uploadUrl) {
        this.source = source;
        this.logDir = logDir;
        this.uploadUrl = uploadUrl;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        DebugLog.debug(tag, "uncaughtException() - source=" + source);
        // The flag is committed first with the synchronous commit(), so it is stored before the
        // slower file and network work and before the process exits.
        markCrashFlag();

        // The name is "ERR_" plus yyyyMMdd_HHmmss plus ".txt". Two crashes in the same second get
        // the same name, and the second write replaces the first file's contents.
        String filename = new SimpleDateFormat("'ERR'_yyyyMMdd_HHmmss'.txt'").format(System
                .currentTimeMillis());
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        // Each cause is printed again as a full trace of its own, after the outer trace that
        // already holds its "Caused by" sections.
        for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause()) {
            cause.printStackTrace(pw);
        }
        String error = sw.toString();
        pw.close();
        if (error != null) {
            DebugLog.error("Morgan", "oh...zapya is crashed!!!!\n" + error);
            // a crash inside the GL renderer: turn hardware acceleration off for later starts
            if (error.contains("GLES20RecordingCanvas") || error.contains("GLES20DisplayList")
                    || error.contains("GLES20Canvas")) {
                DebugLog.error("Morgan", "should disable hardware Acceleration");
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putBoolean("disableHardware", true);
                editor.commit();
            }
        }

        if (logDir != null) {
            writeLogFile(error, filename);
        }
        if (uploadUrl != null) {
            uploadCrashLog(error, filename);
        }
        DebugLog.debug(tag, "exit begin");
        // Ends the VM, which is why the file write and the upload above run synchronously on the
        // crashing thread.
        System.exit(0);
        DebugLog.debug(tag, "exit end");
    }

    /**
     * Recreates the directory in case it was removed after construction, and writes only while
     * external storage is mounted. A failed createNewFile is logged and the write is still tried,
     * because FileOutputStream creates the file itself. Errors are logged and never rethrown, so
     * the handler always goes on to exit. The text is encoded with the platform default charset.
     */
    private void writeLogFile(String error, String filename) {
        File dir = new File(logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File f = new File(dir, filename);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                if (!f.exists()) {
                    f.createNewFile();
                    DebugLog.debug(tag, "writeToFile() -> created new file:" + f);
                }
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String trace = sw.toString();
                pw.close();
                DebugLog.error(tag, "writeFile() - create file error: " + trace);
            }
            try {
                OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
                byte[] bytes = error.getBytes();
                out.write(bytes);
                out.close();
            } catch (Exception e) {
                DebugLog.error(tag, "writeToFile() -> write error: " + e.toString());
            }
        } else {
            DebugLog.debug(tag, "writeToFile() -> sdcard cannot be written.");
        }
    }

    /**
     * Sends a UTF-8 form-encoded POST with "filename" and "stacktrace" fields and blocks until it
     * is done. The response is ignored, and an IOException is only logged.
     */
    private void uploadCrashLog(String error, String filename) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(uploadUrl);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("filename", filename));
        nameValuePairs.add(new BasicNameValuePair("stacktrace", error));
        try {
            HttpEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(entityRequest);
            httpClient.execute(httpPost);
        } catch (IOException e) {
            DebugLog.debug(tag, e.getMessage());
        }
    }

    /**
     * Returns null for a null exception; otherwise returns the same printStackTrace text that the
     * crash log uses.
     */
    public static String stackTraceToString(Exception e) {
        if (e == null)
            return null;
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String trace = sw.toString();
        pw.close();
        return trace;
    }

    /**
     * Called from uncaughtException; it stores true under CRASH_FLAG_KEY and the current epoch
     * milliseconds under CRASH_TIME_KEY.
     */
    public static void markCrashFlag() {
        SharedPreferences.Editor editor = PrefsManager.getInstance().getPreferences().edit();
        editor.putBoolean(CRASH_FLAG_KEY, true);
        editor.putLong(CRASH_TIME_KEY, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * False when the flag was never written.
     */
    public static boolean hasCrashFlag() {
        SharedPreferences pref = PrefsManager.getInstance().getPreferences();
        return pref.getBoolean(CRASH_FLAG_KEY, false);
    }

    /**
     * Resets only the flag; CRASH_TIME_KEY keeps the time of the last crash.
     */
    public static void clearCrashFlag() {
        SharedPreferences.Editor editor = PrefsManager.getInstance().getPreferences().edit();
        editor.putBoolean(CRASH_FLAG_KEY, false);
        editor.commit();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows a Context that is not an Activity, such as an application
     * context, to start StartupActivity.
     */
    public static void restartApp(Context context) {
        Intent intent = new Intent(context, StartupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
