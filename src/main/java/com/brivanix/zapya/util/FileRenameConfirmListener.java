/*
 * Handles the confirm button of a rename dialog by reading the typed base name, checking it,
 * renaming the file on disk with its old extension kept, and then updating the media store. Every
 * value it needs is captured in the constructor, and onClick is the only entry point. The dialog's
 * private mShowing flag is toggled around each exit, so invalid input leaves the dialog open for
 * another try. A successful rename refreshes the media scanner, shows a toast and reports the new
 * path through the ResultCallback.
 */
package com.brivanix.zapya.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.zapya.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.regex.Pattern;

final class FileRenameConfirmListener implements DialogInterface.OnClickListener {
   final LinearLayout layout;
   final String originalName;
   final Context context;
   final String filePath;
   /**
    * Appended unchanged after the typed name, so the edit field changes only the part of the name
    * before the extension.
    */
   final String extension;
   final File file;
   final FileItem item;
   final ResultCallback callback;
   final InputMethodManager inputMethodManager;

   FileRenameConfirmListener(LinearLayout layout, String originalName, Context context, String filePath, String extension, File file, FileItem item, ResultCallback callback, InputMethodManager inputMethodManager) {
      this.layout = layout;
      this.originalName = originalName;
      this.context = context;
      this.filePath = filePath;
      this.extension = extension;
      this.file = file;
      this.item = item;
      this.callback = callback;
      this.inputMethodManager = inputMethodManager;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      String newName = ((EditText)this.layout.findViewById(R.id.rename_edit)).getText().toString();
      // The dialog's private mShowing flag decides whether a button click closes it;
      // it is set to false to keep the dialog open while the input is invalid.
      if(this.originalName.equals(newName)) {
         // Unchanged name: the flag is restored to true so the dismiss below really closes the
         // dialog, and nothing on disk is touched.
         try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, Boolean.valueOf(true));
         } catch (Exception ex) {
            DebugLog.debug("DmIconItemHelper", ex.getMessage());
         }

         dialog.dismiss();
      } else {
         // Cleared before validation so that each early return below (bad characters, existing
         // target) keeps the dialog on screen.
         try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, Boolean.valueOf(false));
         } catch (Exception ex) {
            DebugLog.debug("DmIconItemHelper", ex.getMessage());
         }

         // A name of only spaces counts as empty and falls through to the empty-name toast, with
         // the dialog still open.
         if(newName != null && !newName.trim().equals("")) {
            // Rejects any of the characters backslash, slash, star, question mark, angle brackets,
            // colon, double quote and bar; the toast lists them after the message.
            if(Pattern.compile("[\\\\/*?<>:\"|]").matcher(newName).find()) {
               Toast.makeText(this.context, this.context.getResources().getString(R.string.dm_toast_illegalname) + "*\\/\":?|<>", Toast.LENGTH_SHORT).show();
               return;
            }

            // Keeps the directory up to and including the last slash. For example, filePath
            // /sdcard/a/old.mp3 with extension .mp3 and name song gives /sdcard/a/song.mp3. A path
            // with no slash gives index -1 + 1 = 0, so only name plus extension.
            String newpath = this.filePath.substring(0, this.filePath.lastIndexOf('/') + 1) + newName + this.extension;
            DebugLog.debug("DmIconItemHelper", "NEW NAME:" + newpath);
            File newFile = new File(newpath);
            // An existing target is refused before renameTo is tried, so no file is overwritten
            // and the dialog stays open.
            if(newFile.exists()) {
               Toast.makeText(this.context, R.string.dm_toast_fileexist, Toast.LENGTH_SHORT).show();
               return;
            }

            // If renameTo returns false, no toast or callback follows, but the flag reset and
            // dismiss below still run.
            boolean renamed = this.file.renameTo(newFile);
            String where;
            if(renamed && !"folder".equals(this.item.getCategory())) {
               ContentResolver resolver = this.context.getContentResolver();
               DebugLog.debug("DmIconItemHelper", "URI:" + this.item.getContentUri());
               where = this.item.idColumn + "=" + this.item.getUrl();
               // Removes the media store row for the old file, matched by the item's id column
               // equal to its URL value, for example _id=42. Folder items have no such row and
               // skip this.
               resolver.delete(this.item.getContentUri(), where, null);
            }

            if(renamed) {
               // Asks the media scanner to index the file under its new path, so it reappears in
               // media queries.
               this.context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + newpath)));
               Toast.makeText(this.context, R.string.dm_toast_rename_done, Toast.LENGTH_SHORT).show();
               // Reports result code 0 and the full new path to the caller.
               this.callback.onResult(0, newpath);
            }

            try {
               Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
               field.setAccessible(true);
               field.set(dialog, Boolean.valueOf(true));
            } catch (Exception ex) {
               DebugLog.debug("DmIconItemHelper", ex.getMessage());
            }

            dialog.dismiss();
            // Hides the soft keyboard that was opened for the edit field.
            this.inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
         } else {
            Toast.makeText(this.context, R.string.dm_toast_emptyname, Toast.LENGTH_SHORT).show();
         }
      }

   }
}
