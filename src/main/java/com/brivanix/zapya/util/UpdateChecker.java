/*
 * Checks a remote version file for a newer app build and a site jar, and runs the dialogs that let
 * the user upgrade or ignore the update. As an AsyncTask it downloads and parses the file off the
 * main thread. Then, on the main thread, it offers the update, starts the jar fetch, and shows an
 * up-to-date toast when no upgrade is needed. The static isStartDownloadDialogShown flag is set
 * when the select dialog opens and cleared by the listener classes, so only one offer is up at a
 * time. Static helpers compare version codes, test the overdue list, and find or install a
 * downloaded APK.
 */
package com.brivanix.zapya.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Xml;
import android.view.Gravity;
import android.widget.Toast;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.util.AppVersionInfo;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.application.DmApplication;
import com.rallero.video.crack.base.SiteTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

public class UpdateChecker extends AsyncTask<String, Integer, FileInfo> {

    public static final String TAG = "DmUpdateZapya";

    // 更新对话框显示时为true，对话框关闭后重置为false
    public static boolean isStartDownloadDialogShown = false;

    private Context context;
    private Toast toast;
    /**
     * Set after the first successful version-file download and never reset here; getHaveGetVerion
     * reports it.
     */
    private static boolean isHaveGetVersion = false;
    /**
     * Name of the version file in the cache directory; downloadFile writes it and
     * getOnlineVersionInfo reads it back.
     */
    private static final String DM_DEFAULT_VERSION_NAME = "version.xml";

    public UpdateChecker(Context context) {
        this.context = context;
    }

    @Override
    protected FileInfo doInBackground(String... params) {
        // The execute arguments are ignored; the URL comes from getOnlineVersionInfo.
        return getOnlineVersionInfo(context);
    }

    @Override
    protected void onPostExecute(FileInfo info) {
        // A null result, from a failed download or parse, shows nothing at all.
        if (info != null) {
            DebugLog.debug(TAG, info.size + ", "
                    + PrefsManager.getInstance().getIgnoreUpgradeVersionCode());
            // info.size holds VERCODE. When it equals the code the user chose to ignore, no offer
            // is made; for example, ignored 120 with online 120 shows no dialog.
            if (info.size != PrefsManager.getInstance().getIgnoreUpgradeVersionCode()) {
                selectStartDownload(context, info);
            }
            // The jar is handled whether or not the app update was offered.
            processJar(context, info);
            // This test leaves out the ignore setting, so an ignored but newer version shows
            // neither a dialog nor the toast.
            if (!isUpgradeNeeded(context, info, false)) {
                // 无需更新时提示已是最新版本
                if (toast == null) {
                    toast = Toast.makeText(DmApplication.instance, R.string.msg_version_up_to_date, Toast.LENGTH_SHORT);
                    // 提示窗口居中显示
                    toast.setGravity(Gravity.CENTER, 0, 0);
                } else {
                    toast.cancel();
                }
                toast.show();
            }
        }
    }

    /**
     * Fetches the online version file. Runs off the main thread; null when it cannot be had.
     */
    public static FileInfo check(Context context) {
        return getOnlineVersionInfo(context);
    }

    /**
     * Whether the version found is newer than this one and not ignored by the user, as the version
     * badge shows it.
     */
    public static boolean save(Context context, FileInfo info) {
        // With ignorable true, a needed upgrade also turns on the version badge preference as a
        // side effect.
        return isUpgradeNeeded(context, info, true);
    }

    /**
     * Offers the update unless the user chose to ignore this version, and handles the site jar.
     */
    public static void promptUpdate(Context context, FileInfo info) {
        // These are the same steps as onPostExecute without the toast; info must be non-null here
        // because info.size is read first.
        if (info.size != PrefsManager.getInstance().getIgnoreUpgradeVersionCode()) {
            selectStartDownload(context, info);
        }
        processJar(context, info);
    }

    public static void processJar(Context context, FileInfo info) {
        if (info != null
                && isJarUpgradeNeeded(context, info)) {
            // The name joins the minimum jar version (albumId) and the jar version (id); for
            // example, albumId 2 and id 7 give jar_2_7 in the files directory.
            final String dexName = "jar_" + info.albumId + "_" + info.id;
            final File fileEntry = new File(context.getFilesDir(), dexName);
            // If a file for this pair already exists, the jar is in place and no download thread
            // starts.
            if (fileEntry.exists()) {
                return;
            }

            // The download runs on its own thread, so onPostExecute on the main thread does not
            // wait on the network.
            new JarDownloader(context, info, fileEntry).start();
        }

    }
    /**
     * Fetches the JARURL value kept in artist into files/jar.tmp. It returns true only after an
     * HTTP 200 body has been fully copied, and false on any other status or on a logged exception.
     * JarDownloader renames the file afterwards.
     */
    static boolean downloadJarFile(Context context, FileInfo fileInfo) {
        try {
            HttpGet getRequest = new HttpGet(fileInfo.artist);
            HttpClient client = new DefaultHttpClient();

            HttpResponse response = client.execute(getRequest);

            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                InputStream is = new BufferedInputStream(entity.getContent());
                FileOutputStream fos = null;
                try {
                    // 先写入临时文件 jar.tmp
                    File dexFile = new File(context.getFilesDir(), "jar.tmp");
                    if (dexFile.exists()) {
                        dexFile.delete();
                    }
                    dexFile.createNewFile();
                    fos = new FileOutputStream(dexFile);
                    byte[] buf = new byte[8 * 1024];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                } finally {
                    // The nested finally closes the output first and still closes the input if
                    // that throws; such an exception reaches the outer catch and the method
                    // returns false.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } finally {
                        is.close();
                    }
                }
                return true;

            }

        } catch (Exception e) {
            DebugLog.errorWithException(TAG, "download jar", e);
        }
        return false;
    }

    /**
     * 需要更新时显示更新对话框
     *
     * @param info 更新版本文件的描述
     */
    public static void selectStartDownload(Context context, FileInfo info) {
        // The dialogs open only when a newer version with a description exists, no offer is
        // already up, and the activity is not finishing; context must be an Activity for the cast.
        if (isUpgradeNeeded(context, info, false)) {
            if (!isStartDownloadDialogShown && !((Activity)context).isFinishing()) {
                showStartDownloadDialog(context, info);
            }
        }
    }

/**
     * 开始下载更新包
     *
     * @param info 更新版本文件的描述
     */
    public static void startSilentDownload(Context context, FileInfo info) {
        // No dialog is shown and the ignore setting is not consulted; only version code and
        // description decide.
        if (isUpgradeNeeded(context, info, false)) {
            new SilentUpdateTask(context, info).execute(info.path);
        }
    }

    /**
     * 显示有新版本可用的对话框
     *
     * @param info    要更新的版本的描述
     */
    public static void showSelectDownloadDialog(final Context context, final FileInfo info) {
        DebugLog.debug(TAG, "showStartDownloadDialog() begin update ");

        // First-step prompt: OK opens the dialog pair through StartDownloadClickListener and
        // Cancel just closes it; the dialog-shown flag is not touched here.
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        dlgBuilder.setTitle(R.string.version_update_available);
        String msg = context.getString(R.string.msg_version_update_available);
        dlgBuilder.setMessage(msg);
        dlgBuilder.setPositiveButton(R.string.common_sure, new StartDownloadClickListener(context, info));
        dlgBuilder.setNegativeButton(R.string.common_cancel, new CancelClickListener());
        dlgBuilder.create().show();

    }

    /**
     * Two dialogs are built but only the select dialog is shown. The confirm builder goes to
     * UpgradeClickListener, which shows it only when no local APK is found and Wi-Fi is off.
     */
    private static void showDialogs(final Context context, final FileInfo info, final DialogInterface.OnCancelListener listener) {
        // Set before showing so selectStartDownload will not open a second pair; the select
        // dialog's Upgrade and Ignore buttons and its cancel each clear it again.
        isStartDownloadDialogShown = true;

        // confirm dialog
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        dlgBuilder.setTitle(R.string.version_update);
        dlgBuilder.setMessage(R.string.version_update_use_3g);
        dlgBuilder.setPositiveButton(R.string.common_sure, new KuaiyaDownloadClickListener(context, info));
        dlgBuilder.setNegativeButton(R.string.common_cancel, new ResetDownloadFlagListener());
        // Cancelling the confirm dialog only forwards and does not touch the flag, which Upgrade
        // already cleared before it could open.
        dlgBuilder.setOnCancelListener(new ChainedCancelListener(listener));

        // select dialog
        AlertDialog.Builder selectBuilder = new AlertDialog.Builder(context);
        selectBuilder.setTitle(R.string.version_update);
        selectBuilder.setMessage(info.displayName);
        selectBuilder.setPositiveButton(R.string.version_update_upgrade, new UpgradeClickListener(context, info, dlgBuilder));
        // 下载更新应标志为false ，前面调用该方法的地方设置了为true
        selectBuilder.setNegativeButton(R.string.version_update_ignore, new DismissFlagListener());
        // Cancelling the select dialog, for example with Back, clears the flag before forwarding
        // to the given listener.
        selectBuilder.setOnCancelListener(new ChainedCancelFlagListener(listener));
        selectBuilder.create().show();
    }

    /**
     * 显示是否用3g流量下载的对话框，同时显示要更新的版本
     *
     * @param info    要更新的版本的描述
     */

    static void showStartDownloadDialog(final Context context, final FileInfo info) {
        DebugLog.debug(TAG, "showStartDownloadDialog() begin update ");

        // No extra cancel listener is chained, so cancelling either dialog has only its flag
        // effect.
        showDialogs(context, info, null);
    }

    /**
     * Streams an HTTP GET body into cacheDir/fileName, replacing any file already there. It
     * returns true only for status 200 with the copy finished; exceptions are logged and give
     * false. Both streams are closed in finally, and close errors are ignored.
     */
    private static boolean downloadFile(Context context, String urlText, String fileName) {
        DebugLog.debug(TAG, "downloadfile url string: " + urlText);
        boolean result = false;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            HttpGet getRequest = new HttpGet(urlText);
            getRequest.getParams();
            HttpClient client = new DefaultHttpClient();

            HttpResponse response = client.execute(getRequest);

            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
                File xmlFile = new File(context.getCacheDir(), fileName);
                DebugLog.error(TAG, xmlFile.getAbsolutePath());
                if (xmlFile.exists()) {
                    xmlFile.delete();
                    DebugLog.debug(TAG, "file exist: " + fileName);
                }
                xmlFile.createNewFile();

                DebugLog.debug(TAG, "has connect to server");
                fos = new FileOutputStream(xmlFile);
                byte[] buf = new byte[8 * 1024];
                int len;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                DebugLog.debug(TAG, "download complete");
                result = true;
            }

        } catch (Exception e) {
            DebugLog.debug(TAG, "download exception: " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Downloads the version XML into the cache and pull-parses it into a FileInfo whose fields are
     * reused for version data. It returns null when the download fails or parsing throws, for
     * example on a non-numeric VERCODE.
     */
    private static FileInfo getOnlineVersionInfo(Context context) {
        // A setting points the check at another server, as "brivanix.api.url" does for the API (ApiConfig).
        String url = System.getProperty("brivanix.version.url", context.getString(R.string.version_update_xml_file));
        if (!downloadFile(context, url, DM_DEFAULT_VERSION_NAME)) {
            return null;
        }
        // Set as soon as the download succeeds, even if the parse below then fails.
        isHaveGetVersion = true;

        FileInfo info = new FileInfo();
        FileInputStream fis = null;
        try {
            File xmlFile = new File(context.getCacheDir(), DM_DEFAULT_VERSION_NAME);
            fis = new FileInputStream(xmlFile);
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(fis, "utf-8");
            String tag = null;
            int eventType = xpp.getEventType();
            // Only start tags are examined, tag names match ignoring case, and nextText reads each
            // element's text; tags missing from the file leave their fields unset.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tag = xpp.getName();
                        // VERNAME goes to title, VERCODE to size, URL (the APK address) to path,
                        // DESC to displayName and ABOLISHVER to dateModified.
                        if ("VERNAME".equalsIgnoreCase(tag)) {
                            info.title = xpp.nextText();
                        } else if ("VERCODE".equalsIgnoreCase(tag)) {
                            info.size = Long.parseLong(xpp.nextText());
                        } else if ("URL".equalsIgnoreCase(tag)) {
                            info.path = xpp.nextText();
                        } else if ("DESC".equalsIgnoreCase(tag)) {
                            info.displayName = xpp.nextText();
                        } else if ("ABOLISHVER".equalsIgnoreCase(tag)) {
                            info.dateModified = Long.parseLong(xpp.nextText());
                            // A local code at or below ABOLISHVER turns the abolish-version check
                            // on; for example, local 100 with ABOLISHVER 100 sets it. It is never
                            // turned off here.
                            if (AppVersionInfo.getVersionCode(context) <= info.dateModified) {
                                PrefsManager.getInstance().setAbolishVersionCheck(true);
                            }
                        } else if ("JARVER".equalsIgnoreCase(tag)) {
                            // using id to store jar version
                            info.id = Long.parseLong(xpp.nextText());
                        } else if ("JARMVER".equalsIgnoreCase(tag)) {
                            // using albumId to store the minimum jar version
                            info.albumId = Long.parseLong(xpp.nextText());
                        } else if ("JARURL".equalsIgnoreCase(tag)) {
                            // using artist to store jar download url
                            info.artist = xpp.nextText();
                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            DebugLog.debug(TAG, "parser xm error: " + e.toString());
            info = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return info;
    }

    /**
     * 检查是否需要更新
     *
     * @param ignorable 是否能忽略这个更新
     */

    public static boolean isUpgradeNeeded(Context context, FileInfo info, boolean ignorable) {
        if (info == null) {
            return false;
        }
        // A failed lookup of this app's own package is logged and counts as no upgrade.
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.debug(TAG, e.getMessage());
            return false;
        }
        DebugLog.debug(TAG, "isUpgradeNeeded() vercode: " + info.size + ", " + pi.versionCode);
        // True only when the online code is higher and DESC was present; for example, installed
        // 120 and online 121 with a description give true, and equal codes give false.
        boolean result = pi.versionCode < info.size && info.displayName != null;
        // With ignorable set, a version equal to the ignored code is dropped; any other needed
        // version turns the version badge on.
        if (result && ignorable) {
            if (info.size == PrefsManager.getInstance().getIgnoreUpgradeVersionCode()) {
                result = false;
            } else {
                // show new version badge
                PrefsManager.getInstance().setVersionBadgeShow(true);
            }
        }
        return result;
    }

    public static boolean isJarUpgradeNeeded(Context context, FileInfo info) {
        // True when the installed jar version is at least JARMVER and a JARURL was given; for
        // example, installed 3 with minimum 2 gives true. info must be non-null.
        return SiteTools.getJarVersion(context) >= info.albumId && info.artist != null;
    }

    public static boolean getHaveGetVerion() {
        return isHaveGetVersion;
    }

    static boolean isInOverdueList(String localVersion, String overdueList) {
        boolean inOverdueList = false;
        // Entries are compared ignoring case and not trimmed, so "215, 216" matches 215 but not
        // 216; an empty list yields one empty entry and no match.
        String[] overdueVersions = overdueList.split(",");
        for (String v : overdueVersions) {
            inOverdueList = localVersion.equalsIgnoreCase(v);
            if (inOverdueList) {
                break;
            }
        }
        return inOverdueList;
    }

    /**
     * 检查过期版本，过期版本在友盟在线参数标记好。
     */
    public static void checkOverdue(final Context context) {
        new OverdueChecker(context).execute();
    }

    public static void installApk(Context context, String apkname) {
        final File apkFile = new File(apkname);
        // Widens the file's permissions with a shell chmod; an IOException is only logged and the
        // install intent is still sent.
        String rootcmd = "chmod 777 " + apkFile.getAbsolutePath();

        try {
            Runtime.getRuntime().exec(rootcmd);
        } catch (IOException e) {
            DebugLog.error(TAG, e.getMessage());
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 在应用目录下查找kuaina.apk，如果存在且版本不低于要更新的版本，返回其路径；否则返回null
     *
     * @return apk的路径
     */
    public static String getSilentUpgradeApk(Context context, FileInfo info) {
        try {
            File apk = new File(StorageManager2.getInstance().getAppDir(), "kuaina.apk");
            if (apk.exists()) {
                // getPackageArchiveInfo gives null for an unparsable file; the exception that
                // follows is swallowed and the method returns null.
                PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
                if (pi.versionCode >= info.size) {
                    return apk.getAbsolutePath();
                }

                // An APK older than the wanted version is deleted; for example, file code 120
                // against wanted 121 is removed and null is returned.
                apk.delete();
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * 在cacheDir下查找kuaina.apk，如果存在且版本不低于要更新的版本，返回其路径；否则返回null
     *
     * @return apk的路径
     */
    public static String getUpgradeApk(Context context, FileInfo info) {
        // This is the same check as getSilentUpgradeApk, but in the cache directory, which
        // UpgradeClickListener tries second.
        try {
            File apk = new File(context.getCacheDir(), "kuaina.apk");
            if (apk.exists()) {
                PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
                if (pi.versionCode >= info.size) {
                    return apk.getAbsolutePath();
                }

                apk.delete();
            }
        } catch (Exception ex) {
        }
        return null;
    }

}
