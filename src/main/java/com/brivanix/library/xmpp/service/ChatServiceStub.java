/*
 * Binder implementation of IXMPPChatService that acts on an XMPPService's xmppConnection and its
 * local groupHistory. Every id argument goes through JabberUtils.stripDomain first, and
 * isConnected, true only when xmppConnection exists and is logged in, gates each network call.
 * Successful server operations are mirrored into groupHistory, and isOnline, deleteFriend and
 * getUserStatus also read or change groupHistory while offline.
 */
package com.brivanix.library.xmpp.service;

import android.os.RemoteException;

import com.brivanix.library.message.DmMessage;
import com.brivanix.library.xmpp.XmppManager;
import com.brivanix.library.xmpp.data.GroupHistory;
import com.brivanix.library.xmpp.util.JabberUtils;

class ChatServiceStub extends IXMPPChatService.Stub {
	final XMPPService service;

	ChatServiceStub(XMPPService service) {
		this.service = service;
	}

	@Override
	public void sendMessage(DmMessage dm) throws RemoteException {
		if (isConnected()) {
			service.xmppConnection.sendMessage(dm);
		} else {

			// Offline, the message is handed to XmppManager.saveMessage through the service's
			// content resolver instead of being sent.
			XmppManager.saveMessage(service.getContentResolver(), dm);
		}

	}

	@Override
	public void setTimeout(long timeout) throws RemoteException {
		if (isConnected()) {
			// The value is the row id of a stored message that ChatServiceProxy.sendOfflineMessage2
			// passes on.
			service.xmppConnection.sendOfflineMessage(timeout);
		}
	}

	@Override
	public boolean isConnected() throws RemoteException {
		return service.xmppConnection != null ? service.xmppConnection.isLoggedIn() : false;
	}

	@Override
	public void setEnabled(boolean enable) throws RemoteException {
		if (isConnected()) {

			service.xmppConnection.setPresence(enable);
		}
	}

	@Override
	public boolean isFriend(String user, String alias) throws RemoteException {
		boolean sendStatus = false;
		user = JabberUtils.stripDomain(user);
		if (isConnected()) {
			// A group already in groupHistory returns false with no network call; putGroup runs
			// only after createGroup succeeds.
			if (!service.groupHistory.hasGroup(user)) {
				sendStatus = service.xmppConnection.createGroup(user, alias);
				if (sendStatus) {
					service.groupHistory.putGroup(user, alias);
				}
			}
		}
		return sendStatus;
	}

	@Override
	public boolean sendCommand(String user, String cmd, String tag) throws RemoteException {
		boolean sendStatus = false;
		user = JabberUtils.stripDomain(user);
		// The checks run left to right; if login, the groupHistory entry or the startsWithSafe
		// test against account.userId fails, kickMember is skipped and false is returned.
		if (isConnected() && service.groupHistory.hasGroup(user)
				&& JabberUtils.startsWithSafe(user, service.account.userId)) {
			sendStatus = service.xmppConnection.kickMember(user, cmd, tag);
		}
		return sendStatus;
	}

	@Override
	public boolean addFriend(String user, String alias) throws RemoteException {
		boolean sendStatus = false;
		user = JabberUtils.stripDomain(user);
		if (isConnected()) {
			if (service.groupHistory.hasGroup(user) && JabberUtils.startsWithSafe(user, service.account.userId)) {
				sendStatus = service.xmppConnection.changeGroupSubject(user, alias);
				if (sendStatus) {
					// The local rename happens only after changeGroupSubject succeeds.
					service.groupHistory.renameGroup(user, alias);
				}
			}
		}
		return sendStatus;
	}

	@Override
	public boolean removeGroupMember(String user, String msg, String tag) throws RemoteException {
		boolean sendStatus = false;
		user = JabberUtils.stripDomain(user);
		if (isConnected()) {
			// Unlike its neighbours, no groupHistory or userId check comes before inviteMember.
			sendStatus = service.xmppConnection.inviteMember(user, msg, tag);
		}
		return sendStatus;
	}

	@Override
	public boolean isOnline(String contact) throws RemoteException {
		boolean sendStatus = false;
		contact = JabberUtils.stripDomain(contact);
		GroupHistory.GroupEntry ge = service.groupHistory.findGroup(contact);
		// A known group passes its stored timestamp, for example 5000, to joinGroup; an unknown
		// one passes 0.
		long order = 0;
		if (ge != null) {
			order = ge.timestamp;
		}
		if (isConnected()) {
			sendStatus = service.xmppConnection.joinGroup(contact, order);
			if (sendStatus) {
				service.groupHistory.putGroup(contact, null);
			}
		} else {
			// Offline, the group is recorded with a null name and true is returned without
			// contacting the server.
			service.groupHistory.putGroup(contact, null);
			sendStatus = true;
		}
		return sendStatus;
	}

	@Override
	public boolean deleteFriend(String jid, String reason) throws RemoteException {
		jid = JabberUtils.stripDomain(jid);
		// The local group is removed whether or not leaving it on the server succeeded
		if (isConnected() && service.xmppConnection.exitGroup(jid, reason)) {
			service.groupHistory.removeGroup(jid);
		} else {

			service.groupHistory.removeGroup(jid);
		}
		// Every path that does not throw returns true.
		return true;
	}

	@Override
	public String getUserStatus(String user) throws RemoteException {
		user = JabberUtils.stripDomain(user);
		// Reads groupHistory only, with no login check.
		return service.groupHistory.getGroupName(user);
	}
}
