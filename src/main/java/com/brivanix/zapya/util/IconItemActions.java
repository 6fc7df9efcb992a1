/*
 * Runs the action picked for a file or app item, keyed by a negative id: install an APK, toggle
 * the game mark, rename, uninstall, delete, show properties or open. An id not handled here does
 * nothing. Deletion goes through a confirmation dialog, then DeleteConfirmListener, then
 * startDeleteTask, then DeleteFileTask, which reports back through callback.onResult(0, null). The
 * rename and property dialogs both use the back-key listener from createKeyListener.
 */
package com.brivanix.zapya.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brivanix.library.common.b.AppInfoCache;
import com.brivanix.library.common.b.AppInfoDbHelper;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.zapya.R;
import com.brivanix.zapya.component.CommonDialog;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.view.DmFilePropertyDialog;

import org.json.JSONObject;

import java.io.File;

public class IconItemActions {
    private static final String TAG = "DmIconItemHelper";

    /**
     * Shows a non-cancelable progress dialog so the user cannot close it while the deletion runs;
     * DeleteFileTask dismisses it in onPostExecute. The call must happen on the UI thread, because
     * it shows a dialog and starts an AsyncTask.
     */
    static void startDeleteTask(Context context, FileItem item, File file, ResultCallback callback) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.dm_processing_delete));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setOnDismissListener(new EmptyDismissListener());
        progressDialog.show();
        (new DeleteFileTask(item, file, context, callback, progressDialog)).execute(new Void[0]);
    }

    public static void performAction(final Context context, final FileItem item, int id, ResultCallback callback) {
        String filepath = item.getPath();
        File file = new File(filepath);
        switch (id) {
            // Installs an APK: the path is read from the item's JSON "path" field, not from
            // getPath(), and optString gives "" when that field is missing. FLAG_ACTIVITY_NEW_TASK
            // lets the Context be something other than an Activity.
            case -15:
                Intent tall = new Intent("android.intent.action.VIEW");
                JSONObject json = item.getJson();
                String path = json.optString("path");
                File apkFile = new File(path);
                Uri uri = Uri.fromFile(apkFile);
                tall.setDataAndType(uri, "application/vnd.android.package-archive");
                tall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(tall);
                break;
            // getThumbUrl() is used as the package name here. A "game" subtype removes it from the
            // database and the in-memory map, and any other subtype adds it, so repeated calls
            // toggle the mark. Listeners are then notified by broadcast, and the callback gets
            // result 1.
            case -12:
                if (item.getSubtype().equals("game")) {
                    AppInfoDbHelper.getInstance().deletePackage(item.getThumbUrl());
                    AppInfoDbHelper.getInstance().close();
                    AppInfoCache.packageMap.remove(item.getThumbUrl());
                } else {
                    AppInfoDbHelper.getInstance().insertPackage(item.getThumbUrl());
                    AppInfoDbHelper.getInstance().close();
                    AppInfoCache.packageMap.put(item.getThumbUrl(), AppInfoDbHelper.PRESENT_VALUE);
                }
                Intent mIntent = new Intent("com.brivanix.zapya.action.filemgr.appremove");
                context.sendBroadcast(mIntent);
                callback.onResult(1, null);
                break;
            case -10:
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout linearLayout = (LinearLayout) inflater
                        .inflate(R.layout.dm_rename, null);
                File fromFile = new File(filepath);
                final EditText editText = (EditText) linearLayout.findViewById(R.id.rename_edit);
                String fromFileName = item.getTitle();
                // Titles longer than 254 characters are cut to 253 characters, and the item's
                // title is updated to match.
                if (fromFileName.length() > 254) {
                    fromFileName = fromFileName.substring(0,
                            254 - 1);
                    item.setTitle(fromFileName);
                }
                // Index of the last dot, or the full length when there is no dot. This splits the
                // name into base and extension and also sets how much text is selected.
                int selectionLength = fromFileName.lastIndexOf('.');
                if (selectionLength < 0) {
                    selectionLength = fromFileName.length();
                }

                // The extension length without its dot is taken off 254. For "report.final.pdf"
                // (16 chars), the dot is at 12, so the base is "report.final", the extension is
                // ".pdf" and the limit is 254 - 3 = 251. For "README" the limit is 255 and the
                // extension is empty.
                int maxInputLength = 254
                        - (fromFileName.length() - selectionLength - 1);
                String fileNameWithoutExtension = fromFileName.substring(0, selectionLength);
                String extension = fromFileName.substring(selectionLength);
                editText.setText(fileNameWithoutExtension);// 显示文件名
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInputLength)});

                final InputMethodManager inputMethodManager = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Only the base name is edited. The positive button passes it with the extension,
                // the original file and the callback to FileRenameConfirmListener, and the
                // negative button uses DialogDismissClickListener.
                AlertDialog dlg = new AlertDialog.Builder(context)
                        .setMessage(R.string.dm_dialog_input).setView(linearLayout)
                        .setOnKeyListener(createKeyListener())
                        .setPositiveButton(R.string.dm_dialog_ok, new FileRenameConfirmListener(
                                linearLayout, fileNameWithoutExtension, context, filepath,
                                extension, fromFile, item, callback, inputMethodManager))
                        .setNegativeButton(R.string.dm_dialog_cancel, new DialogDismissClickListener()).show();
                dlg.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                Editable text = editText.getEditableText();
                // Selects the whole base name, because the field holds only that text, so typing
                // replaces it. The soft keyboard is then toggled open for the focused field.
                Selection.setSelection(text, 0, selectionLength);
                editText.requestFocus();
                inputMethodManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case -9:
                // Starts the system uninstall screen for the package named by getThumbUrl().
                Uri packageURI = Uri.parse("package:" + item.getThumbUrl());
                Intent deteIntent = new Intent(Intent.ACTION_DELETE);
                deteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                deteIntent.setData(packageURI);
                context.startActivity(deteIntent);
                break;
            case -8:
                context.getResources().getString(R.string.delete);
                // For a file that is already gone, the stale content-provider row is removed
                // (non-folder categories only) and the method returns without asking for
                // confirmation.
                if (!file.exists()) {
                    ToastUtil.showToast(R.string.file_not_exist);
                    if (!"folder".equals(item.getCategory())) {
                        int cnt = context.getContentResolver().delete(item.getContentUri(),
                                item.idColumn + "=" + item.getUrl(), null);
                        DebugLog.debug(TAG, "delete:" + cnt + " file(s)");
                    }
                    return;
                }
                CommonDialog.showMessageRes(context, 2,
                        R.string.dm_dialog_delete_confirm, 
                        new DeleteConfirmListener(context, item, file, callback));
                break;
            // Shows the property dialog for the item, using the same back-key listener as the
            // rename dialog.
            case -6:
                DmFilePropertyDialog sd = new DmFilePropertyDialog(context);
                sd.setOnKeyListener(createKeyListener());
                sd.setViewByIconItem(item);
                sd.show();
                break;
            // Ids -4 and -1 both open the item with the intent from MediaUtils.createOpenIntent. A
            // missing handler app gives the "cannot find app" toast, and any other exception gives
            // the "no privilege" toast.
            case -4:
            case -1:
                JSONObject json1 = item.getJson();
                Intent intent = MediaUtils.createOpenIntent(item);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    DebugLog.errorWithException(TAG, "Unable to launch intent=" + intent, e);
                    ToastUtil.showToast(R.string.msg_cannot_find_app_to_open_file);
                } catch (Exception e) {
                    DebugLog.errorWithException(TAG, "Exception"
                            + intent, e);
                    ToastUtil.showToast(R.string.msg_no_privilege_to_open_file);
                }
                break;
        }
    }

    /**
     * Returns a new listener on each call, so each dialog has its own instance.
     */
    public static DialogInterface.OnKeyListener createKeyListener() {
        return new BackKeyDismissListener();
    }

}
