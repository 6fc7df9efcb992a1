package com.brivanix.zapya.fragment;

import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.connection.service.client.DmConnectionServiceProxy;
import com.brivanix.library.user.DmUserHandle;
import com.brivanix.library.user.DmUserProfile;
import com.brivanix.library.user.UserHandleManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pushes a file dragged onto a user head to that user, off the UI thread: the user's device is
 * told the file's path (the dragged item's JSON holds it under "path").
 */
class FilePushTask extends Thread {
	private final FileTransferFragment fragment;
	private final String info;
	private final DmUserProfile target;
	private final String token;
	private final DmUserProfile sender;

	FilePushTask(FileTransferFragment fragment, String info, DmUserProfile target, String token,
			DmUserProfile sender) {
		this.fragment = fragment;
		this.info = info;
		this.target = target;
		this.token = token;
		this.sender = sender;
	}

	@Override
	public void run() {
		String path;
		try {
			path = new JSONObject(info).optString("path", null);
		} catch (JSONException e) {
			path = null;
		} catch (NullPointerException e) {
			path = null;
		}
		DmUserHandle handle = UserHandleManager.getInstance().getUserHandle(token);
		if (path == null || handle == null || handle.getIpAddr() == null) {
			DmLog.w(FileTransferFragment.TAG, "push: no file or no address for " + token);
			return;
		}
		fragment.connectionServiceProxy.sendFspFile(handle.getIpAddr(), path);
	}
}
