/*
 * Sends explicit intents to FileUploadService, with one action to start an upload and one to
 * cancel it. Both carry the message id as the long extra "messageID".
 */
package com.brivanix.library.upload;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 上传服务启动器，启动或取消服务
 */
public class UploadServiceLauncher {
	/**
	 * 启动上传服务
	 * 
	 * @param context
	 * @param messageId
	 */
	public static void startUpload(Context context, long messageId) {
		startUploadInGroup(context, messageId, null);
	}
	
	public static void startUploadInGroup(Context context, long messageId,String groupId) {
		Intent intent = new Intent(context, FileUploadService.class);
		intent.setAction("com.brivanix.zapya.action.UPLOADSERVICE");
		intent.putExtra("messageID", messageId);
		// The group extra is added only for a non-empty id, so both null and "" start an ungrouped
		// upload.
		if (!TextUtils.isEmpty(groupId)) {
			intent.putExtra("groupID", groupId);
		}
		context.startService(intent);
	}

	/**
	 * 取消上传服务
	 * 
	 * @param context
	 * @param messageId
	 */
	public static void cancelUpload(Context context, long messageId) {
		Intent intent = new Intent(context, FileUploadService.class);
		intent.setAction("com.brivanix.zapya.action.CANCELUPLOADSERVICE");
		intent.putExtra("messageID", messageId);
		context.startService(intent);
	}
}
