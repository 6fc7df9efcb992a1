/*
 * Carries out the menu actions for one transfer row: opening its file, pausing, resuming,
 * cancelling, removing or deleting it, and showing its properties. Each state change is sent to
 * the download service as a DownloadTask holding only the row id and a state code, so what it does
 * is decided by that service. For app items (media type 4), the constructor first compares the
 * installed version with the downloaded one, and createViewIntent uses the result to launch the
 * app rather than open the archive.
 */
package com.brivanix.zapya.object;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.brivanix.library.download.DownloadTask;
import com.brivanix.zapya.R;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.player.VideoPlayerActivity;
import com.brivanix.zapya.util.DownloadServiceUtil;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.util.MimeTypes;
import com.brivanix.zapya.view.DmFilePropertyDialog;
import com.brivanix.zapya.view.MenuItemSpec;

import java.io.File;

public class ItemActionHandler {
    private Context context;
    private String packageName;
    private boolean installed = false;
    private boolean updateAvailable = false;
    private TransferItem item;
    /**
     * onItemAction acts on these ids. ACTION_RETRY and both -109 constants have no case and fall
     * into the default, which does nothing.
     */
    public static final int ACTION_RESUME = -100;
    public static final int ACTION_PAUSE = -101;
    public static final int ACTION_CANCEL = -102;
    public static final int ACTION_OPEN = -103;
    public static final int ACTION_RETRY = -104;
    public static final int ACTION_PROPERTIES = -105;
    public static final int ACTION_SET_PAUSED = -106;
    public static final int ACTION_SET_RESUMED = -107;
    public static final int ACTION_REMOVE = -108;
    public static final int ACTION_PAUSE_ALIAS = -109;
    public static final int ACTION_DELETE = -110;
    public static final int ACTION_PAUSE_ALIAS2 = -109;

    public ItemActionHandler(TransferItem transferItem, Context context) {
        this.context = context;
        this.item = transferItem;
        // Only app items get the version check. For other items, installed and updateAvailable
        // stay false and packageName stays null.
        if (transferItem.getMediaType() == 4) {
            UpdateState updateState = checkUpdateState(context, transferItem);
            if (updateState != null) {
                installed = updateState.installed;
                updateAvailable = updateState.updateAvailable;
                packageName = updateState.packageName;
            }
        }
        // The download service is initialised with this context only when it is already available.
        if (DownloadServiceUtil.INSTANCE.getService() != null) {
            DownloadServiceUtil.INSTANCE.getService().init(context);
        }
    }

    /**
     * Dispatch depends only on the menu item id; the view is not used.
     */
    public void onItemAction(MenuItemSpec menuItemSpec, View view) {
        switch (menuItemSpec.getItemId()) {
            case -110:
                deleteTransfer();
                break;
            case -108:
                removeTransfer();
                break;
            case -107:
                setPausedState(false);
                break;
            case -106:
                setPausedState(true);
                break;
            case -105:
                showProperties();
                break;
            default:
                break;
            case -103:
                openFile();
                break;
            case -102:
                confirmCancel();
                break;
            case -101:
                pauseTransfer();
                break;
            case -100:
                resumeTransfer();
                break;
        }
    }

    /**
     * Builds a VIEW intent on the local file with a MIME type chosen by media type: 1 image, 2
     * audio, 3 and 5 to 7 video, and 4 a package archive when the app is not installed. Any other
     * type guesses from the path. For an installed app it returns the PackageManager launch intent
     * instead, which can be null.
     */
    private Intent createViewIntent(Context context) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        String mediaType;
        switch (item.getMediaType()) {
            case 1:
                mediaType = "image/*";
                break;
            case 2:
                mediaType = "audio/*";
                break;
            case 3:
                mediaType = "video/*";
                break;
            case 4:
                if (installed) {
                    if (packageName != null) {
                        return context.getPackageManager().getLaunchIntentForPackage(packageName);
                    } else {
                        // Without a known package name, the item's file path is passed as the
                        // package name.
                        return context.getPackageManager().getLaunchIntentForPackage(item.getFilePath());
                    }
                } else {
                    mediaType = "application/vnd.android.package-archive";
                    break;
                }
            case 5:
                mediaType = "video/*";
                break;
            case 6:
                mediaType = "video/*";
                break;
            case 7:
                mediaType = "video/*";
                break;
            default:
                mediaType = MimeTypes.getMimeType(item.getLocalPath());
                if (mediaType.length() <= 0) {
                    mediaType = "*/*";
                    break;
                }
                break;
        }
        intent.setDataAndType(Uri.fromFile(new File(item.getLocalPath())), mediaType);
        return intent;
    }

    /**
     * Runs its checks in this order: a local path is set, a joined video (attribute 4) is ready,
     * and the file exists. It then plays media types in VideoPlayerActivity and opens anything
     * else by intent. Each failed check shows a toast and stops.
     */
    private void openFile() {
        if (item != null && !TextUtils.isEmpty(item.getLocalPath())) {
            if (item.hasAttribute(4)) {
                // For attribute-4 items, duration 0 shows the joining-in-progress toast and 1
                // shows the joining-failed toast. Any other value goes on to open the file.
                if (item.getDuration() == 0) {
                    ToastUtil.show(R.string.video_concating);
                    return;
                } else if (item.getDuration() == 1) {
                    ToastUtil.show(R.string.video_concat_failed);
                    return;
                }
            }
            if (!new File(item.getLocalPath()).exists()) {
                ToastUtil.show(R.string.file_not_exist);
                return;
            } else if (MediaUtils.isMediaType(item.getMediaType())) {
                VideoPlayerActivity.startPlayFromLocalVideo(context, item.getLocalPath());
                return;
            } else {
                Intent createViewIntent = createViewIntent(context);
                if (createViewIntent != null) {
                    try {
                        // NEW_TASK is required because context is not known to be an Activity.
                        createViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(createViewIntent);
                        return;
                    } catch (Exception e) {
                        // Reached when startActivity throws, for example when no installed app
                        // handles the intent.
                        ToastUtil.show(R.string.msg_cannot_find_app_to_open_file);
                        return;
                    }
                }
                // A null intent, which an installed app without a launch activity gives, does
                // nothing and shows no toast.
                return;
            }
        }
        ToastUtil.show(R.string.file_not_exist);
    }

    /**
     * resumeTransfer sends state 1, pauseTransfer 0, removeTransfer 4 and deleteTransfer 5.
     * sendPauseCommand sends 3 or 2. Only the code differs between them, and each targets just
     * this row.
     */
    private void resumeTransfer() {
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.state = 1;
        downloadTask.ids = new long[]{item.getRowId()};
        DownloadServiceUtil.INSTANCE.getService().dispatchTask(downloadTask, true);
    }

    private void pauseTransfer() {
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.state = 0;
        downloadTask.ids = new long[]{item.getRowId()};
        DownloadServiceUtil.INSTANCE.getService().dispatchTask(downloadTask, true);
    }

    private void removeTransfer() {
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.state = 4;
        downloadTask.ids = new long[]{item.getRowId()};
        DownloadServiceUtil.INSTANCE.getService().dispatchTask(downloadTask, true);
    }

    private void deleteTransfer() {
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.state = 5;
        downloadTask.ids = new long[]{item.getRowId()};
        DownloadServiceUtil.INSTANCE.getService().dispatchTask(downloadTask, true);
    }

    /**
     * The negative button carries ConfirmCancelListener, which sends the paused state, and the
     * positive button carries DismissListener, which does nothing.
     */
    private void confirmCancel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.dm_dialog_cancel) + " " + item.getFileName());
        builder.setTitle(context.getString(R.string.exit_title));
        builder.setIcon(17301659);
        builder.setNegativeButton(17039370, new ConfirmCancelListener(this));
        builder.setPositiveButton(17039360, new DismissListener(this));
        builder.show();
    }

    /**
     * Serves both the set-paused and set-resumed menu items: true sends state 3, false sends 2.
     */
    private void setPausedState(boolean paused) {
        sendPauseCommand(paused);
    }

    private void showProperties() {
        DmFilePropertyDialog propertyDialog;
        propertyDialog = new DmFilePropertyDialog(this.context);
        propertyDialog.setViewByTransferId(this.item.getRowId());
        propertyDialog.setCancelable(true);
        propertyDialog.setButton(this.context.getString(R.string.dm_dialog_ok), new DismissDialogListener(this));
        propertyDialog.show();
    }

    /**
     * Package-private so ConfirmCancelListener can call it from the dialog.
     */
    final void sendPauseCommand(boolean paused) {
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.state = paused ? 3 : 2;
        downloadTask.ids = new long[]{item.getRowId()};
        DownloadServiceUtil.INSTANCE.getService().dispatchTask(downloadTask, true);
    }

    // Compares the installed version of the app with the downloaded one; null when not applicable or on error
    private static UpdateState checkUpdateState(Context context, TransferItem item) {
        UpdateState updateState = null;
        try {
            // Applies only to app items with status 0. Anything else returns null.
            if (item.getStatus() == 0 && item.getMediaType() == 4) {
                UpdateState state = new UpdateState();
                // When the stored package name or version code is missing, both are read from the
                // downloaded archive at the local path.
                if (TextUtils.isEmpty(item.getPackageName()) || item.getVersionCode() == 0) {
                    PackageInfo archivePackageInfo = context.getPackageManager().getPackageArchiveInfo(item.getLocalPath(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                    // If the app is not installed, this throws NameNotFoundException and the catch
                    // below returns null. So neither flag is set, and the archive's package name
                    // is not kept either.
                    PackageInfo installedPackageInfo = context.getPackageManager().getPackageInfo(archivePackageInfo.packageName, 0);
                    state.packageName = archivePackageInfo.packageName;
                    // Example: installed version 10 against downloaded 12 sets updateAvailable.
                    // Installed 12 or higher sets installed.
                    if (installedPackageInfo.versionCode < archivePackageInfo.versionCode) {
                        state.updateAvailable = true;
                        updateState = state;
                    } else {
                        state.installed = true;
                        updateState = state;
                    }
                } else {
                    PackageInfo installedPackageInfo = context.getPackageManager().getPackageInfo(item.getPackageName(), 0);
                    state.packageName = item.getPackageName();
                    if (installedPackageInfo.versionCode < item.getVersionCode()) {
                        state.updateAvailable = true;
                        updateState = state;
                    } else {
                        state.installed = true;
                        updateState = state;
                    }
                }
            }
        } catch (Exception e) {
        }
        return updateState;
    }

    /**
     * Result of checkUpdateState. A returned instance always has exactly one of its two flags set,
     * plus the package name.
     */
    static class UpdateState {
        String packageName;
        boolean updateAvailable = false;
        boolean installed = false;

        public UpdateState() {
        }
    }
}
