package com.brivanix.library.connection.service;

import com.brivanix.library.common.session.ProtocolMessage;
import com.brivanix.library.connection.transport.core.ConnectionManager;
import com.brivanix.library.user.DmUserHandle;

/**
 * Applies a change of one user (1 added, 2 removed, 3 updated) to the local lists and tells the
 * other devices of the group, off the service's handler thread.
 */
class UserTask implements Runnable {
	private final DmConnectionService service;
	private final DmUserHandle user;
	private final int opType;

	UserTask(DmConnectionService service, DmUserHandle user, int opType) {
		this.service = service;
		this.user = user;
		this.opType = opType;
	}

	@Override
	public void run() {
		service.updateUser(user, opType);
		int type;
		if (opType == 1) {
			type = ProtocolMessage.TYPE_ADD;
		} else if (opType == 2) {
			type = ProtocolMessage.TYPE_DELETE;
		} else {
			type = ProtocolMessage.TYPE_UPDATE;
		}
		ProtocolMessage pm = new ProtocolMessage(type);
		pm.setBody(user.toJson());
		ConnectionManager.getInstance().broadcast(pm.encode());
	}
}
