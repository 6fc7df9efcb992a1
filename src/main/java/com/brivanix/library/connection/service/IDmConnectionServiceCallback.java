/*
 * Defines a Binder callback interface through which connection events (status, signal, networks,
 * users, Wi-Fi and hotspot state) reach another component. Stub is the receiving side: onTransact
 * checks the interface token, reads the arguments in the order they were written and calls the
 * matching abstract method. Proxy is the sending side: each method fills a pooled Parcel and sends
 * it one-way with the same transaction code. Each method is therefore a pair of write and read
 * sequences that must stay in step. Nullable objects travel as an int flag of 1 or 0, followed by
 * the object only when the flag is 1.
 */
package com.brivanix.library.connection.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.brivanix.library.connection.network.DmNetworkInfo;
import com.brivanix.library.user.DmUserHandle;
import com.brivanix.library.user.DmWlanUser;

import java.util.List;

/**
 * Every method can throw RemoteException, because a Proxy call goes across a Binder to another
 * process.
 */
public interface IDmConnectionServiceCallback extends IInterface {

	public abstract void onAddressChanged(String address) throws RemoteException;

	public abstract void onChannelChanged(int channel, int status)
			throws RemoteException;

	public abstract void onConnectionInfo(String info, String type)
			throws RemoteException;

	public abstract void onDeviceFound(String deviceId) throws RemoteException;

	public abstract void onDeviceLost(String deviceId) throws RemoteException;

	public abstract void onFrequencyChanged(int frequency, int status)
			throws RemoteException;

	public abstract void onHotspotEnabledChanged(boolean enabled, int status)
			throws RemoteException;

	public abstract void onLevelChanged(int level, int status)
			throws RemoteException;

	public abstract void onNameChanged(String name) throws RemoteException;

	public abstract void onNetworksUpdated(List networks)
			throws RemoteException;

	public abstract void onSignalChanged(int rssi, int status)
			throws RemoteException;

	public abstract void onSpeedChanged(int rssi, int status)
			throws RemoteException;

	public abstract void onStatusChanged(int status, int reason)
			throws RemoteException;

	public abstract void onUserConnected(DmUserHandle user)
			throws RemoteException;

	public abstract void onUserMessage(DmWlanUser user, String message)
			throws RemoteException;

	public abstract void onUserPermissionChanged(DmUserHandle user,
			boolean allow_other_download, boolean only_download_my)
			throws RemoteException;

	public abstract void onUsersUpdated(List files) throws RemoteException;

	public abstract void onUserStateChanged(DmUserHandle user, int security)
			throws RemoteException;

	public abstract void onUserStatusChanged(int type, int status,
			DmWlanUser user) throws RemoteException;

	public abstract void onWifiEnabledChanged(boolean flag, int status)
			throws RemoteException;

	/**
	 * Subclasses implement the callbacks. The Binder framework then delivers incoming transactions
	 * to onTransact on a Binder thread.
	 */
	public abstract class Stub extends Binder implements
			IDmConnectionServiceCallback {

		/**
		 * Both sides write and check this token, so a Parcel meant for another interface is
		 * refused by enforceInterface.
		 */
		private static final String DESCRIPTOR = "com.brivanix.library.connection.service.IDmConnectionServiceCallback";
		/**
		 * Each callback has its own code from 1 to 20, and these codes are the only key onTransact
		 * switches on. Changing one means Proxy and Stub must still agree, or calls reach the
		 * wrong method.
		 */
		static final int TRANSACTION_onNameChanged = 15;
		static final int TRANSACTION_onDeviceLost = 10;
		static final int TRANSACTION_onConnectionInfo = 11;
		static final int TRANSACTION_onSignalChanged = 5;
		static final int TRANSACTION_onLevelChanged = 2;
		static final int TRANSACTION_onFrequencyChanged = 3;
		static final int TRANSACTION_onUserMessage = 13;
		static final int TRANSACTION_onUserStateChanged = 8;
		static final int TRANSACTION_onStatusChanged = 1;
		static final int TRANSACTION_onSpeedChanged = 6;
		static final int TRANSACTION_onAddressChanged = 16;
		static final int TRANSACTION_onHotspotEnabledChanged = 19;
		static final int TRANSACTION_onNetworksUpdated = 7;
		static final int TRANSACTION_onUsersUpdated = 12;
		static final int TRANSACTION_onChannelChanged = 4;
		static final int TRANSACTION_onUserPermissionChanged = 17;
		static final int TRANSACTION_onWifiEnabledChanged = 18;
		static final int TRANSACTION_onDeviceFound = 9;
		static final int TRANSACTION_onUserStatusChanged = 14;
		static final int TRANSACTION_onUserConnected = 20;

		/**
		 * Registering this object under DESCRIPTOR is what lets asInterface find it through
		 * queryLocalInterface in the same process.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder. A binder that belongs to this process yields the Stub
		 * itself, so calls are direct Java calls with no parcelling.
		 */
		public static IDmConnectionServiceCallback asInterface(
				IBinder binder) {
			if (binder == null)
				return null;
			IInterface iface = binder
					.queryLocalInterface(DESCRIPTOR);
			if (iface != null
					&& (iface instanceof IDmConnectionServiceCallback)) {
				return (IDmConnectionServiceCallback) iface;
			}
			// Any other binder, such as one from another process, is wrapped in a Proxy that turns
			// each call into a transaction.
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Returns true for every known code. Unknown codes fall through to Binder's own handling,
		 * which covers codes such as the dump and ping transactions.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query without calling any callback.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onStatusChanged:
				// enforceInterface reads the token written by writeInterfaceToken and throws
				// SecurityException on a mismatch, so it must come before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				// Java evaluates arguments from left to right, so the first int read goes to the
				// first parameter, matching the Proxy's write order.
				onStatusChanged(data.readInt(), data.readInt());
				return true;
			case TRANSACTION_onLevelChanged:
				data.enforceInterface(DESCRIPTOR);
				onLevelChanged(data.readInt(), data.readInt());
				return true;
			case TRANSACTION_onFrequencyChanged:
				data.enforceInterface(DESCRIPTOR);
				onFrequencyChanged(data.readInt(), data.readInt());
				return true;
			case TRANSACTION_onChannelChanged:
				data.enforceInterface(DESCRIPTOR);
				onChannelChanged(data.readInt(), data.readInt());
				return true;
			case TRANSACTION_onSignalChanged:
				data.enforceInterface(DESCRIPTOR);
				onSignalChanged(data.readInt(), data.readInt());
				return true;
			case TRANSACTION_onSpeedChanged:
				data.enforceInterface(DESCRIPTOR);
				onSpeedChanged(data.readInt(), data.readInt());
				return true;
			case TRANSACTION_onNetworksUpdated:
				data.enforceInterface(DESCRIPTOR);
				// Rebuilds each element with DmNetworkInfo.CREATOR. A list the Proxy wrote as null
				// arrives here as null.
				List networks = data.createTypedArrayList(DmNetworkInfo.CREATOR);
				onNetworksUpdated(networks);
				reply.writeTypedList(networks);
				return true;
			case TRANSACTION_onUserStateChanged:
				data.enforceInterface(DESCRIPTOR);
				DmUserHandle stateUser;
				// The presence flag comes first: 0 means the Proxy passed null and no user data
				// follows, so nothing is unparcelled.
				if (0 != data.readInt()) {
					stateUser = (DmUserHandle) DmUserHandle.CREATOR
							.createFromParcel(data);
				} else {
					stateUser = null;
				}
				// The trailing int is read only after the user object, because the Proxy writes it
				// after the object.
				onUserStateChanged(stateUser, data.readInt());
				return true;
			case TRANSACTION_onDeviceFound:
				data.enforceInterface(DESCRIPTOR);
				onDeviceFound(data.readString());
				return true;
			case TRANSACTION_onDeviceLost:
				data.enforceInterface(DESCRIPTOR);
				onDeviceLost(data.readString());
				return true;
			case TRANSACTION_onConnectionInfo:
				data.enforceInterface(DESCRIPTOR);
				onConnectionInfo(data.readString(), data.readString());
				return true;
			case TRANSACTION_onUsersUpdated:
				data.enforceInterface(DESCRIPTOR);
				// Users arrive as a typed list rebuilt with DmWlanUser.CREATOR.
				List users = data.createTypedArrayList(DmWlanUser.CREATOR);
				onUsersUpdated(users);
				return true;
			case TRANSACTION_onUserMessage:
				data.enforceInterface(DESCRIPTOR);
				DmWlanUser messageUser;
				if (0 != data.readInt()) {
					messageUser = (DmWlanUser) DmWlanUser.CREATOR
							.createFromParcel(data);
				} else {
					messageUser = null;
				}
				// The string follows the optional user, in the order the Proxy writes.
				onUserMessage(messageUser, data.readString());
				return true;
			case TRANSACTION_onUserStatusChanged:
				data.enforceInterface(DESCRIPTOR);
				// The two ints are read into locals before the flag, because the Proxy writes both
				// before the optional user.
				int type = data.readInt();
				int status = data.readInt();
				DmWlanUser user;
				if (0 != data.readInt()) {
					user = (DmWlanUser) DmWlanUser.CREATOR
							.createFromParcel(data);
				} else {
					user = null;
				}
				onUserStatusChanged(type, status, user);
				return true;
			case TRANSACTION_onNameChanged:
				data.enforceInterface(DESCRIPTOR);
				onNameChanged(data.readString());
				return true;
			case TRANSACTION_onAddressChanged:
				data.enforceInterface(DESCRIPTOR);
				onAddressChanged(data.readString());
				return true;
			case TRANSACTION_onUserPermissionChanged:
				data.enforceInterface(DESCRIPTOR);
				DmUserHandle userone;
				if (0 != data.readInt()) {
					userone = (DmUserHandle) DmUserHandle.CREATOR
							.createFromParcel(data);
				} else {
					userone = null;
				}
				// Booleans travel as ints, with any nonzero value read as true. The first boolean
				// read goes to allow_other_download and the second to only_download_my.
				onUserPermissionChanged(userone, 0 != data.readInt(), 0 != data
						.readInt());
				return true;
			case TRANSACTION_onWifiEnabledChanged:
				data.enforceInterface(DESCRIPTOR);
				// The boolean is read before the status int, just as the Proxy writes them.
				onWifiEnabledChanged(0 != data.readInt(), data.readInt());
				return true;
			case TRANSACTION_onHotspotEnabledChanged:
				data.enforceInterface(DESCRIPTOR);
				onHotspotEnabledChanged(0 != data.readInt(), data.readInt());
				return true;
			case TRANSACTION_onUserConnected:
				data.enforceInterface(DESCRIPTOR);
				DmUserHandle user3;
				if (0 != data.readInt()) {
					user3 = (DmUserHandle) DmUserHandle.CREATOR
							.createFromParcel(data);
				} else {
					user3 = null;
				}
				// A null user reaches the callback when the Proxy sent flag 0.
				onUserConnected(user3);
				return true;
			default:
				break;
			}
			// Binder's base handling deals with codes this interface does not define.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Holds the remote binder and turns each callback into a transaction. Because every call
		 * uses FLAG_ONEWAY, the caller does not wait for the receiver, and nothing the receiver
		 * throws comes back to the caller.
		 */
		private static final class Proxy implements
				IDmConnectionServiceCallback {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final IBinder asBinder() {
				return this.remote;
			}

			@Override
			public final void onStatusChanged(int status, int reason)
					throws RemoteException {
				// Parcel.obtain takes a Parcel from a shared pool. The finally block always
				// returns it, even when transact throws.
				Parcel parcel = Parcel.obtain();
				try {
					// The token has to be written first, because the Stub checks it before reading
					// any argument.
					parcel.writeInterfaceToken(Stub.DESCRIPTOR);
					parcel.writeInt(status);
					parcel.writeInt(reason);
					// The reply is null because one-way calls return no result.
					remote.transact(Stub.TRANSACTION_onStatusChanged, parcel,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					parcel.recycle();
				}
			}

			@Override
			public final void onLevelChanged(int level, int status)
					throws RemoteException {
				Parcel parcel = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(Stub.DESCRIPTOR);
					parcel.writeInt(level);
					parcel.writeInt(status);
					remote.transact(Stub.TRANSACTION_onLevelChanged, parcel,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					parcel.recycle();
				}
			}

			@Override
			public final void onFrequencyChanged(int frequency, int status)
					throws RemoteException {
				Parcel parcel = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(Stub.DESCRIPTOR);
					parcel.writeInt(frequency);
					parcel.writeInt(status);
					remote.transact(Stub.TRANSACTION_onFrequencyChanged,
							parcel, null, IBinder.FLAG_ONEWAY);
				} finally {
					parcel.recycle();
				}
			}

			@Override
			public final void onChannelChanged(int channel, int status)
					throws RemoteException {
				Parcel parcel = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(Stub.DESCRIPTOR);
					parcel.writeInt(channel);
					parcel.writeInt(status);
					remote.transact(Stub.TRANSACTION_onChannelChanged, parcel,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					parcel.recycle();
				}
			}

			@Override
			public final void onSignalChanged(int status, int rssi)
					throws RemoteException {
				Parcel parcel = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(Stub.DESCRIPTOR);
					parcel.writeInt(status);
					parcel.writeInt(rssi);
					remote.transact(Stub.TRANSACTION_onSignalChanged, parcel,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					parcel.recycle();
				}
			}

			@Override
			public final void onSpeedChanged(int speed, int status)
					throws RemoteException {
				Parcel parcel = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(Stub.DESCRIPTOR);
					parcel.writeInt(speed);
					parcel.writeInt(status);
					remote.transact(Stub.TRANSACTION_onSpeedChanged, parcel,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					parcel.recycle();
				}
			}

			@Override
			public final void onNetworksUpdated(List networks)
					throws RemoteException {
				Parcel parcel = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(Stub.DESCRIPTOR);
					// writeTypedList writes the element count and then each element through its
					// writeToParcel. A null list is written as a count of -1, which the Stub reads
					// back as null.
					parcel.writeTypedList(networks);
					remote.transact(Stub.TRANSACTION_onNetworksUpdated, parcel,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					parcel.recycle();
				}
			}

			@Override
			public final void onUserStateChanged(DmUserHandle user,
					int security) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(Stub.DESCRIPTOR);
					// The flag tells the Stub whether a user object follows. Without it, the Stub
					// could not tell a null user from the next argument.
					if (user != null) {
						parcel.writeInt(1);
						user.writeToParcel(parcel, 0);
					} else {
						parcel.writeInt(0);
					}
					// security is written after the optional user, matching the order the Stub
					// reads.
					parcel.writeInt(security);
					remote.transact(Stub.TRANSACTION_onUserStateChanged,
							parcel, null, IBinder.FLAG_ONEWAY);
				} finally {
					parcel.recycle();
				}
			}

			@Override
			public final void onDeviceFound(String deviceId)
					throws RemoteException {
				Parcel parcel = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(Stub.DESCRIPTOR);
					// A null id can be written. The Stub's readString then returns null.
					parcel.writeString(deviceId);
					remote.transact(Stub.TRANSACTION_onDeviceFound, parcel,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					parcel.recycle();
				}
			}

			@Override
			public final void onDeviceLost(String deviceId)
					throws RemoteException {
				Parcel parcel = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(Stub.DESCRIPTOR);
					parcel.writeString(deviceId);
					remote.transact(Stub.TRANSACTION_onDeviceLost, parcel, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					parcel.recycle();
				}
			}

			@Override
			public final void onConnectionInfo(String info, String type)
					throws RemoteException {
				Parcel parcel = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(Stub.DESCRIPTOR);
					parcel.writeString(info);
					parcel.writeString(type);
					remote.transact(Stub.TRANSACTION_onConnectionInfo, parcel,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					parcel.recycle();
				}
			}

			@Override
			public final void onUsersUpdated(List files)
					throws RemoteException {
				Parcel parcel = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(Stub.DESCRIPTOR);
					// Elements are written through each DmWlanUser's writeToParcel, and the Stub
					// rebuilds them with DmWlanUser.CREATOR.
					parcel.writeTypedList(files);
					remote.transact(Stub.TRANSACTION_onUsersUpdated, parcel,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					parcel.recycle();
				}
			}

			@Override
			public final void onUserMessage(DmWlanUser user, String message)
					throws RemoteException {
				Parcel parcel = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(Stub.DESCRIPTOR);
					if (user != null) {
						parcel.writeInt(1);
						user.writeToParcel(parcel, 0);
					} else {
						parcel.writeInt(0);
					}
					// The message goes after the user block, so the Stub reads it only after it
					// has handled the presence flag.
					parcel.writeString(message);
					remote.transact(Stub.TRANSACTION_onUserMessage, parcel,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					parcel.recycle();
				}
			}

			@Override
			public final void onUserStatusChanged(int status, int type,
					DmWlanUser user) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(Stub.DESCRIPTOR);
					// Both ints are written before the presence flag, matching the two reads the
					// Stub makes before reading that flag.
					parcel.writeInt(status);
					parcel.writeInt(type);

					if (user != null) {
						parcel.writeInt(1);
						user.writeToParcel(parcel, 0);
					} else {
						parcel.writeInt(0);
					}
					remote.transact(Stub.TRANSACTION_onUserStatusChanged,
							parcel, null, IBinder.FLAG_ONEWAY);
				} finally {
					parcel.recycle();
				}
			}

			@Override
			public final void onNameChanged(String name)
					throws RemoteException {
				Parcel parcel = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(Stub.DESCRIPTOR);
					parcel.writeString(name);
					remote.transact(Stub.TRANSACTION_onNameChanged, parcel,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					parcel.recycle();
				}
			}

			@Override
			public final void onAddressChanged(String address)
					throws RemoteException {
				Parcel parcel = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(Stub.DESCRIPTOR);
					parcel.writeString(address);
					remote.transact(Stub.TRANSACTION_onAddressChanged, parcel,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					parcel.recycle();
				}
			}

			@Override
			public final void onUserPermissionChanged(
					DmUserHandle user, boolean other,
					boolean only) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(Stub.DESCRIPTOR);
					if (user != null) {
						parcel.writeInt(1);
						user.writeToParcel(parcel, 0);
					} else {
						parcel.writeInt(0);
					}
					// Each boolean is written as 1 or 0 in argument order, so other arrives at the
					// Stub as its first boolean.
					parcel.writeInt((other ? 1 : 0));
					parcel.writeInt((only ? 1 : 0));
					remote.transact(Stub.TRANSACTION_onUserPermissionChanged,
							parcel, null, IBinder.FLAG_ONEWAY);
				} finally {
					parcel.recycle();
				}
			}

			@Override
			public final void onWifiEnabledChanged(boolean enabled, int status)
					throws RemoteException {
				Parcel parcel = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(Stub.DESCRIPTOR);
					// enabled is written as 1 or 0 ahead of the status int.
					parcel.writeInt((enabled ? 1 : 0));
					parcel.writeInt(status);
					remote.transact(Stub.TRANSACTION_onWifiEnabledChanged,
							parcel, null, IBinder.FLAG_ONEWAY);
				} finally {
					parcel.recycle();
				}
			}

			@Override
			public final void onHotspotEnabledChanged(boolean enabled, int status)
					throws RemoteException {
				Parcel parcel = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(Stub.DESCRIPTOR);
					parcel.writeInt((enabled ? 1 : 0));
					parcel.writeInt(status);
					remote.transact(Stub.TRANSACTION_onHotspotEnabledChanged,
							parcel, null, IBinder.FLAG_ONEWAY);
				} finally {
					parcel.recycle();
				}
			}

			@Override
			public final void onUserConnected(DmUserHandle user)
					throws RemoteException {
				// This call writes only the optional user after the token, so the Stub reads just
				// the flag and, when the flag is 1, the object.
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					if (user != null) {
						data.writeInt(1);
						user.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(Stub.TRANSACTION_onUserConnected, data,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

		}
	}

}
