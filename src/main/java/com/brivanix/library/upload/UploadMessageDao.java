/*
 * Static helpers around the upload table. They insert rows, set the keep-on flag, read one row
 * back into an UploadMessage, redraw a progress bar from the stored progress, and forward cancel
 * requests to the upload service.
 */
package com.brivanix.library.upload;

import static com.brivanix.library.upload.UploadContract.MessageColumns.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivanix.library.common.a.GlobalState;

public class UploadMessageDao {

	/**
	 * 更新进度条
	 * 
	 * @param messageId
	 * @param progressBar
	 * @param textview
	 */
	public static void updateProgressView(long messageId,
			ProgressBar progressBar, TextView textview) {
		if (progressBar == null || textview == null) {
			return;
		}
		// The bar's tag must hold the message id as an Integer; a bar that is untagged or tagged
		// for another message is left unchanged.
		Integer tag = (Integer) progressBar.getTag();
		if (tag == null || tag.longValue() != messageId) {
			return;
		}
		UploadMessage message = queryMessage(GlobalState.getContext()
				.getContentResolver(), messageId);
		if (message != null) {
			// Progress is stored as a fraction, and the cast truncates: 0.375 becomes 37 on the
			// bar and "37%" in the text.
			progressBar.setProgress((int) (message.progress * 100));
			textview.setText((int) (message.progress * 100) + "%");
		}
	}

	/**
	 * 插入数据库
	 * 
	 * @param resolver
	 * @param messageId
	 * @param filePath
	 * @param thumbFilePath
	 * @return
	 */
	public static Uri insertMessage(ContentResolver resolver, long messageId,
			String filePath, String thumbFilePath) {
		return insertMessageInGroup(resolver, messageId, filePath, thumbFilePath, null);
	}
	
	/**
	 * A null groupId ends up stored as an empty string through the contract's defaults.
	 */
	public static Uri insertMessageInGroup(ContentResolver resolver, long messageId,
			String filePath, String thumbFilePath,String groupId) {
		return UploadContract.MessageEntry.insertWithGroup(resolver,
				UploadContract.MessageEntry.CONTENT_URI, messageId, filePath, thumbFilePath, groupId);
	}

	/**
	 * 设置保留标志
	 */
	public static boolean setKeepOnFlag(ContentResolver resolver, long messageId) {
		ContentValues cv = new ContentValues();
		cv.put(KEEP_ON_FLAG, KEEP_ON_VALUE);
		String whereClause = MESSAGE_ID + " = ?";
		String[] whereArgs = new String[] { String.valueOf(messageId) };
		int updated = resolver.update(
				UploadContract.MessageEntry.CONTENT_URI, cv, whereClause,
				whereArgs);
		// Zero rows match when no upload row exists for the id, so false means nothing was
		// flagged.
		return updated > 0;
	}

	/**
	 * 发出取消上传请求
	 * 
	 * @param context
	 * @param messageId
	 */
	public static void cancelUpload(Context context, long messageId) {
		UploadServiceLauncher.cancelUpload(context, messageId);
	}

	public static UploadMessage queryMessage(ContentResolver resolver,
			long messageId) {
		// The cursor columns below are read by index, so this order must match the getters one for
		// one.
		final String[] PROJECTION = new String[] { MESSAGE_ID, FILE_PATH,
				THUMB_FILE_PATH, KEY, TOKEN, PROGRESS, FILE_DOWNLOAD_ADDR,
				THUMB_DOWNLOAD_ADDR, START_DATE, END_DATE, STATUS, EXTRA,
				GROUP_ID };
		String CONDITIONS = MESSAGE_ID + " = ? ";
		final String[] CONDITIONS_ARGS = {String.valueOf(messageId)};
		Cursor cursor = null;
		try {
			cursor = resolver.query(
					UploadContract.MESSAGE_URI, PROJECTION,
					CONDITIONS, CONDITIONS_ARGS, MESSAGE_ID + " DESC");
			// Only the first row is read; if several rows share the id, whichever the provider
			// returns first wins.
			if (cursor != null && cursor.moveToFirst()) {
				UploadMessage message = new UploadMessage();
				message.messageId = cursor.getLong(0);
				message.filePath = cursor.getString(1);
				message.thumbFilePath = cursor.getString(2);
				message.key = cursor.getString(3);
				message.token = cursor.getString(4);
				message.progress = cursor.getDouble(5);
				message.fileDownloadAddr = cursor.getString(6);
				message.thumbDownloadAddr = cursor.getString(7);
				message.startDate = cursor.getLong(8);
				message.endDate = cursor.getLong(9);
				message.status = cursor.getInt(10);
				message.extra = cursor.getString(11);
				message.groupId = cursor.getString(12);
				return message;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
