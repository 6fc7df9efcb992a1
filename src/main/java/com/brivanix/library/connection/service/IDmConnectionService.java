/*
 * Defines a Binder IPC contract for a connection service, with a service-side Stub and a
 * client-side Proxy that must marshal every call the same way. A client passes the IBinder it
 * received to Stub.asInterface. In the same process it gets the implementation itself; otherwise
 * it gets a Proxy that writes the interface token and arguments into a Parcel, sends them with
 * transact under a shared TRANSACTION_ code, and reads an exception header and the result from the
 * reply. On the service side, onTransact switches on that code, checks the token, reads the
 * arguments in the same order, calls the abstract method that a Stub subclass implements, and
 * writes the reply. Every call uses flags 0, so the client thread blocks until the service
 * returns.
 */
package com.brivanix.library.connection.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.brivanix.library.connection.network.DmConnectionInfo;
import com.brivanix.library.connection.network.DmNetworkInfo;
import com.brivanix.library.user.DmUserHandle;
import com.brivanix.library.user.DmWlanUser;

import java.util.List;

public interface IDmConnectionService extends IInterface {

	/********************************************************
	 * Local-side IPC implementation stub class.
	 ********************************************************/

	public static abstract class Stub extends Binder implements IDmConnectionService {

		/**
		 * Interface token. Each Proxy call writes it first, and each onTransact case checks it
		 * with enforceInterface. Both sides must hold the identical string, or enforceInterface
		 * throws a SecurityException before any argument is read. It is also the key under which
		 * attachInterface registers the local object.
		 */
		private static final String DESCRIPTOR = "com.brivanix.library.connection.service.IDmConnectionService";

		/**
		 * Construct the stub and attach it to the interface.
		 */
		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface on this binder
			// returns it. That is how asInterface recognises an in-process service and skips the
			// Proxy.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IDmConnectionService interface, generating a proxy if needed.
		 */
		public static IDmConnectionService asInterface(IBinder obj) {
			// A null binder yields a null interface instead of a Proxy around nothing, so callers
			// must check the result.
			if ((obj == null)) {
				return null;
			}
			// queryLocalInterface returns non-null only when the binder is a local Binder that
			// attached an interface under this same descriptor. Calls then go straight to the
			// implementation, with no Parcel copying and no RemoteException from the transport.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// The instanceof check guards against a local object registered under the same
			// descriptor that does not implement this interface; such a binder falls through to a
			// Proxy.
			if (((iin != null) && (iin instanceof IDmConnectionService))) {
				return ((IDmConnectionService)iin);
			}
			// For a binder from another process, every method call becomes one transact on it, so
			// each call costs a round trip.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			// The stub is its own binder; this is the object handed to clients, for example from a
			// bound service's onBind.
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Each case mirrors one Proxy method. It reads the arguments in exactly the order the
			// Proxy wrote them, calls the implementation, then writes writeNoException followed by
			// any result. Swapping two reads on one side only would silently shift every later
			// value, because a Parcel carries no field names.
			switch (code) {
				// Answers a descriptor query without enforceInterface, because the caller is
				// asking which interface this binder speaks and has sent no token.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;

				case TRANSACTION_registerCallback: {
					// enforceInterface consumes the token the Proxy wrote first. It must come
					// before any argument read, since the arguments start right after the token.
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					// The callback arrives as a raw binder and is wrapped by the callback
					// interface's own asInterface. A null binder from the Proxy becomes a null
					// callback, and an in-process callback is used directly.
					IDmConnectionServiceCallback callback = IDmConnectionServiceCallback.Stub.asInterface(data
					        .readStrongBinder());
					boolean result = registerCallback(id, callback);
					// The exception header must precede the result, because the Proxy's
					// readException consumes it before readInt. If the implementation throws a
					// runtime exception, this line is skipped and the Binder framework writes the
					// exception into the reply instead; readException then rethrows it in the
					// client.
					reply.writeNoException();
					// Booleans travel as an int of 1 or 0. The Proxy treats any nonzero value as
					// true.
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				case TRANSACTION_unregisterCallback: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					IDmConnectionServiceCallback callback = IDmConnectionServiceCallback.Stub.asInterface(data
					        .readStrongBinder());
					// Unregistration decodes the callback the same way as registration. Whether
					// the two binders match is left to the implementation.
					boolean result = this.unregisterCallback(id, callback);
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				case TRANSACTION_disconnect: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					boolean result = this.disconnect(id);
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				case TRANSACTION_getStatus: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					// The status int is passed through unchanged; its values are defined by the
					// implementation.
					int result = this.getStatus(id);
					reply.writeNoException();
					reply.writeInt(result);
					return true;
				}

				case TRANSACTION_getDeviceAddress: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					String result = this.getDeviceAddress(id);
					reply.writeNoException();
					// writeString accepts null, so a null address from the implementation reaches
					// the client as null.
					reply.writeString(result);
					return true;
				}

				case TRANSACTION_isTrusted: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					boolean result = this.isTrusted(id);
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				case TRANSACTION_startServer: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					String name = data.readString();
					int port = data.readInt();
					// frs is sent as an int, 1 for true and 0 for false; any nonzero value decodes
					// as true here.
					boolean frs = data.readInt() != 0;
					boolean result = this.startServer(id, name, port, frs);
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				// A void method. The reply carries only the exception header, yet the client still
				// blocks until setState has returned.
				case TRANSACTION_setState: {
					data.enforceInterface(DESCRIPTOR);
					int state = data.readInt();
					this.setState(state);
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_isBlocked: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					boolean result = this.isBlocked(id);
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				case TRANSACTION_isAllowed: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					boolean result = this.isAllowed(id);
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				// Seven strings are read in fixed order: id, d, deviceName, levelsStr, channelStr,
				// username, password. The Proxy's second argument, s, lands in d, so reordering
				// the Proxy's writes would hand values to the wrong parameters.
				case TRANSACTION_startHotspot: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					String d = data.readString();
					String deviceName = data.readString();
					String levelsStr = data.readString();
					String channelStr = data.readString();
					String username = data.readString();
					String password = data.readString();
					// levelsStr and channelStr stay strings across the boundary; any numeric
					// parsing happens in the implementation.
					boolean result = this.startHotspot(id, d, deviceName, levelsStr, channelStr, username, password);
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				case TRANSACTION_isVisible: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					boolean result = this.isVisible(id);
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				case TRANSACTION_authorize: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					String address = data.readString();
					String password = data.readString();
					boolean result = this.authorize(id, address, password);
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				case TRANSACTION_isOnline: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					boolean result = this.isOnline(id);
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				case TRANSACTION_isGroupOwner: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					boolean result = this.isGroupOwner(id);
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				// Reads a boolean-as-int and then a long. A void reply follows, carrying only the
				// exception header.
				case TRANSACTION_setEnabledTimed: {
					data.enforceInterface(DESCRIPTOR);
					boolean enabled = data.readInt() != 0;
					long ms = data.readLong();
					this.setEnabledTimed(enabled, ms);
					reply.writeNoException();
					return true;
				}

				// Same layout as setEnabledTimed: an int flag, then a long of milliseconds.
				case TRANSACTION_setDisabledTimed: {
					data.enforceInterface(DESCRIPTOR);
					boolean enabled = data.readInt() != 0;
					long ms = data.readLong();
					this.setDisabledTimed(enabled, ms);
					reply.writeNoException();
					return true;
				}

				// Unlike most calls, the first string here is an address rather than an id. The
				// Proxy writes it in the same leading slot.
				case TRANSACTION_connectTimed: {
					data.enforceInterface(DESCRIPTOR);
					String address = data.readString();
					long ms = data.readLong();
					boolean result = this.connectTimed(address, ms);
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				case TRANSACTION_addWlanUser: {
					data.enforceInterface(DESCRIPTOR);
					String address = data.readString();
					DmWlanUser wlanUser;
					// Presence flag: 1 means a DmWlanUser follows in the parcel, 0 means the
					// argument was null and nothing follows. It mirrors the Proxy's if/else around
					// writeToParcel.
					if (data.readInt() != 0) {
						wlanUser = (DmWlanUser) DmWlanUser.CREATOR.createFromParcel(data);
					} else {
						wlanUser = null;
					}
					// ms is read after the parcelable. DmWlanUser's createFromParcel must
					// therefore consume exactly what its writeToParcel wrote, or ms comes from the
					// wrong offset.
					long ms = data.readLong();
					boolean result = this.addWlanUser(address, wlanUser, ms);
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				case TRANSACTION_shareFiles: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					List files;
					// createTypedArrayList reads an element count and then builds each element
					// with the given CREATOR. A count of -1, which writeTypedList writes for a
					// null list, yields null here.
					files = data.createTypedArrayList(DmWlanUser.CREATOR);
					long ms = data.readLong();
					// The destination string is read after ms, matching the Proxy's order of id,
					// list, ms, to.
					String to = data.readString();
					boolean result = this.shareFiles(id, files, ms, to);
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				case TRANSACTION_connectWlanUser: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					DmWlanUser user;
					if (data.readInt() != 0) {
						user = (DmWlanUser) DmWlanUser.CREATOR.createFromParcel(data);
					} else {
						user = null;
					}
					// retry, ms and wait follow the optional user in this order; the two longs are
					// easy to swap by mistake, since both are plain longs.
					boolean retry = (data.readInt() != 0);
					long ms = data.readLong();
					long wait = data.readLong();
					boolean result = this.connectWlanUser(id, user, retry, ms, wait);
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				case TRANSACTION_getUserHandle: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					DmUserHandle result = this.getUserHandle(id);
					reply.writeNoException();
					// A null result is sent as flag 0 with no body, and a non-null result as flag
					// 1 followed by the object. The Proxy's getUserHandle turns flag 0 back into
					// null.
					if ((result != null)) {
						reply.writeInt(1);
						// PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a
						// return value, which some Parcelables use to release resources after
						// writing.
						result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}

				case TRANSACTION_getUsers: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					List<DmUserHandle> result = this.getUsers(id);
					reply.writeNoException();
					// writeTypedList writes -1 for a null list, so the client receives null rather
					// than an empty list. An empty list stays empty.
					reply.writeTypedList(result);
					return true;
				}

				case TRANSACTION_getNetworks: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					List<DmNetworkInfo> result = this.getNetworks(id);
					reply.writeNoException();
					// Same list encoding as getUsers; the Proxy reads it back with
					// DmNetworkInfo.CREATOR.
					reply.writeTypedList(result);
					return true;
				}
				case TRANSACTION_getConnectionInfo: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					DmConnectionInfo info = getConnectionInfo(id);
					reply.writeNoException();
					// Uses the same presence-flag encoding as getUserHandle, so a null info
					// reaches the client as null.
					if (info != null) {
						reply.writeInt(1);
						info.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}

				// Argument order: id, presence flag plus optional DmUserHandle, retry as an int,
				// ms, then name. It must match the Proxy's connectToUser exactly.
				case TRANSACTION_connectToUser: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					DmUserHandle handle;
					if (data.readInt() != 0) {
						handle = (DmUserHandle) DmUserHandle.CREATOR.createFromParcel(data);
					} else {
						handle = null;
					}
					boolean retry = (data.readInt() != 0);
					long ms = data.readLong();
					String name = data.readString();
					boolean result = this.connectToUser(id, handle, retry, ms, name);
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				case TRANSACTION_setDeviceName: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					String name = data.readString();
					// Called without this., which resolves to the same implementation method as in
					// the other cases.
					boolean result = setDeviceName(id, name);
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				// Here the optional DmUserHandle comes last, after two strings, unlike the calls
				// where it directly follows id.
				case TRANSACTION_setDeviceOwner: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					String name = data.readString();
					DmUserHandle owner;
					if (data.readInt() != 0) {
						owner = (DmUserHandle) DmUserHandle.CREATOR.createFromParcel(data);
					} else {
						owner = null;
					}
					// The second string, read here as name, is what the Proxy writes from its
					// password parameter.
					boolean result = setDeviceOwner(id, name, owner);
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				// Order: id, presence flag plus optional handle, accepted as an int, then
				// password.
				case TRANSACTION_setUserPermission: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					DmUserHandle handle;
					if (data.readInt() != 0) {
						handle = (DmUserHandle) DmUserHandle.CREATOR.createFromParcel(data);
					} else {
						handle = null;
					}
					boolean accepted = (data.readInt() != 0);
					String password = data.readString();
					boolean result = setUserPermission(id, handle, accepted, password);
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				// Three strings in order id, pin, password; a null string is preserved as null by
				// readString.
				case TRANSACTION_verifyPassword: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					String pin = data.readString();
					String password = data.readString();
					boolean result = verifyPassword(id, pin, password);
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				case TRANSACTION_getDeviceName: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					String name = this.getDeviceName(id);
					reply.writeNoException();
					// The name is written even when null; the Proxy reads it back with readString.
					reply.writeString(name);
					return true;
				}

				case TRANSACTION_isLocked: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					boolean result = this.isLocked(id);
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				// Void, like sendNotification: the client learns only whether an exception
				// occurred, not whether the message was delivered.
				case TRANSACTION_sendMessage: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					String address = data.readString();
					String message = data.readString();
					this.sendMessage(id, address, message);
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_sendNotification: {
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					String address = data.readString();
					String message = data.readString();
					this.sendNotification(id, address, message);
					reply.writeNoException();
					return true;
				}

				// Takes no arguments; the parcel holds only the interface token, which
				// enforceInterface still checks.
				case TRANSACTION_getVersion: {
					data.enforceInterface(DESCRIPTOR);
					String result = this.getVersion();
					reply.writeNoException();
					reply.writeString(result);
					return true;
				}

				// This and the following argument-free queries share one layout: token in,
				// exception header and one boolean-as-int out.
				case TRANSACTION_isServiceRunning: {
					data.enforceInterface(DESCRIPTOR);
					boolean result = isServiceRunning();
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				case TRANSACTION_isBusy: {
					data.enforceInterface(DESCRIPTOR);
					boolean result = isBusy();
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				case TRANSACTION_isScanning: {
					data.enforceInterface(DESCRIPTOR);
					boolean result = isScanning();
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				case TRANSACTION_isSharing: {
					data.enforceInterface(DESCRIPTOR);
					boolean result = isSharing();
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				case TRANSACTION_isRunning: {
					data.enforceInterface(DESCRIPTOR);
					boolean result = isRunning();
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}

				case TRANSACTION_isConnecting: {
					data.enforceInterface(DESCRIPTOR);
					boolean result = isConnecting();
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					return true;
				}
			}
			// Codes not listed above go to Binder's default handling, which covers system
			// transactions and returns false for anything unknown.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Proxy class that forwards calls to the remote binder.
		 */
		private static final class Proxy implements IDmConnectionService {
			/**
			 * The only state a Proxy holds. Each call obtains its own parcels, so concurrent calls
			 * from several threads do not share buffers.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public final IBinder asBinder() {
				// Returns the remote binder, not the Proxy, so callers can compare binders or
				// register death notifications on it.
				return mRemote;
			}

			@Override
			public final boolean registerCallback(String id, IDmConnectionServiceCallback callback)
			        throws RemoteException {
				boolean result;
				// Parcels come from a pool and go back in finally; neither may be touched after
				// recycle.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// The token must be the first thing written, because the Stub's
					// enforceInterface reads it before any argument.
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					// A null callback is sent as a null binder; otherwise its binder is sent, so
					// the service can call back into this process.
					data.writeStrongBinder((callback != null) ? callback.asBinder() : null);

					// Flags 0 makes a two-way call: the thread blocks until the service's
					// onTransact returns. If the service process has died, transact throws a
					// RemoteException.
					mRemote.transact(TRANSACTION_registerCallback, data, reply, 0);

					// readException rethrows any exception the service reported. It runs before
					// readInt, so a failed call never yields a result value.
					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					// Runs on success and on exception, so parcels are returned to the pool on
					// every path; when an exception escapes, result is never read.
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public final boolean unregisterCallback(String id, IDmConnectionServiceCallback callback)
			        throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					data.writeStrongBinder((callback != null) ? callback.asBinder() : null);

					mRemote.transact(TRANSACTION_unregisterCallback, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public final boolean disconnect(String id) throws RemoteException {
				// Every boolean-returning proxy below repeats this shape: token, arguments,
				// transact, readException, readInt nonzero as true, then recycle.
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);

					mRemote.transact(TRANSACTION_disconnect, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public final int getStatus(String id) throws RemoteException {
				int result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);

					mRemote.transact(TRANSACTION_getStatus, data, reply, 0);

					reply.readException();
					// The int is returned unchanged, with no mapping on the client side.
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public final String getDeviceAddress(String id) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String result;

				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);

					mRemote.transact(TRANSACTION_getDeviceAddress, data, reply, 0);

					reply.readException();
					// May be null if the service returned null.
					result = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public final boolean isTrusted(String id) throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);

					mRemote.transact(TRANSACTION_isTrusted, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public final boolean startServer(String id, String name, int port, boolean frs) throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					data.writeString(name);
					// port goes as a full int, and frs follows as 1 or 0, matching the Stub's two
					// readInt calls.
					data.writeInt(port);
					data.writeInt((frs ? 1 : 0));
					mRemote.transact(TRANSACTION_startServer, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public final void setState(int state) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(state);
					mRemote.transact(TRANSACTION_setState, data, reply, 0);
					// No result is read, but readException still runs, so a failure in the service
					// surfaces here as an exception.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final boolean isBlocked(String id) throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);

					mRemote.transact(TRANSACTION_isBlocked, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public final boolean isAllowed(String id) throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);

					mRemote.transact(TRANSACTION_isAllowed, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public final boolean startHotspot(String id, String s, String deviceName, String levelsStr,
			        String channelStr, String username, String password) throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					// s is written in the second slot, which the Stub reads into d.
					data.writeString(s);
					data.writeString(deviceName);
					data.writeString(levelsStr);
					data.writeString(channelStr);
					data.writeString(username);
					data.writeString(password);

					// Because the call is synchronous, the caller waits for the whole startHotspot
					// implementation to finish.
					mRemote.transact(TRANSACTION_startHotspot, data, reply, 0);
					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public final boolean isVisible(String id) throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);

					mRemote.transact(TRANSACTION_isVisible, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public final boolean authorize(String id, String address, String password) throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					data.writeString(address);
					data.writeString(password);

					mRemote.transact(TRANSACTION_authorize, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public final boolean isOnline(String id) throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);

					mRemote.transact(TRANSACTION_isOnline, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public final boolean isGroupOwner(String id) throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);

					mRemote.transact(TRANSACTION_isGroupOwner, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public final void setEnabledTimed(boolean enabled, long ms) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The boolean goes as 1 or 0, then ms as a long; setDisabledTimed below writes
					// the identical layout under a different code.
					data.writeInt(enabled ? 1 : 0);
					data.writeLong(ms);
					mRemote.transact(TRANSACTION_setEnabledTimed, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void setDisabledTimed(boolean enabled, long ms) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enabled ? 1 : 0);
					data.writeLong(ms);
					mRemote.transact(TRANSACTION_setDisabledTimed, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final boolean connectTimed(String address, long ms) throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(address);
					// ms is written as a long, so values beyond int range survive the trip.
					data.writeLong(ms);

					mRemote.transact(TRANSACTION_connectTimed, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public final boolean addWlanUser(String id, DmWlanUser user, long ms) throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					// Presence flag 1 followed by the object, or 0 alone for null; the Stub reads
					// the flag before deciding whether to build a DmWlanUser.
					if (user != null) {
						data.writeInt(1);
						// Flags 0, because this is an argument rather than a return value.
						user.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// Written after the parcelable, so the Stub can read it only once the object
					// has been fully consumed.
					data.writeLong(ms);

					mRemote.transact(TRANSACTION_addWlanUser, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public final boolean shareFiles(String id, List files, long ms, String to) throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					// writeTypedList writes the size and then each element through its own
					// writeToParcel; a null list is written as -1.
					data.writeTypedList(files);
					data.writeLong(ms);
					data.writeString(to);
					mRemote.transact(TRANSACTION_shareFiles, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public final boolean connectWlanUser(String id, DmWlanUser user, boolean retry, long ms, long wait)
			        throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					if (user != null) {
						data.writeInt(1);
						user.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// retry, ms and wait are written in the order the Stub reads them.
					data.writeInt(retry ? 1 : 0);
					data.writeLong(ms);
					data.writeLong(wait);

					mRemote.transact(TRANSACTION_connectWlanUser, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public final DmUserHandle getUserHandle(String id) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				DmUserHandle _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					mRemote.transact(TRANSACTION_getUserHandle, data, reply, 0);
					reply.readException();
					// Flag 0 means the service returned null, and nothing else is read from the
					// reply.
					if ((0 != reply.readInt())) {
						_result = (DmUserHandle) DmUserHandle.CREATOR.createFromParcel(reply);
					} else {
						_result = null;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public final List getUsers(String id) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				List _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					mRemote.transact(TRANSACTION_getUsers, data, reply, 0);
					reply.readException();
					// Reads the size the Stub wrote and builds each element with
					// DmUserHandle.CREATOR; a size of -1 gives null.
					_result = reply.createTypedArrayList(DmUserHandle.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public final List getNetworks(String id) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				List _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					mRemote.transact(TRANSACTION_getNetworks, data, reply, 0);
					reply.readException();
					// Same as getUsers, with DmNetworkInfo elements.
					_result = reply.createTypedArrayList(DmNetworkInfo.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public final DmConnectionInfo getConnectionInfo(String id) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				DmConnectionInfo _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					mRemote.transact(TRANSACTION_getConnectionInfo, data, reply, 0);
					reply.readException();
					// A nonzero flag means a DmConnectionInfo body follows; zero maps back to
					// null.
					if ((0 != reply.readInt())) {
						_result = (DmConnectionInfo) DmConnectionInfo.CREATOR.createFromParcel(reply);
					} else {
						_result = null;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public final boolean connectToUser(String id, DmUserHandle user, boolean retry, long ms, String name)
			        throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					// The optional user goes right after id, followed by retry as an int, ms and
					// name.
					if (user != null) {
						data.writeInt(1);
						user.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					data.writeInt(retry ? 1 : 0);
					data.writeLong(ms);
					data.writeString(name);

					mRemote.transact(TRANSACTION_connectToUser, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public final boolean setDeviceName(String id, String name) throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					data.writeString(name);

					mRemote.transact(TRANSACTION_setDeviceName, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public final boolean setDeviceOwner(String id, String password, DmUserHandle owner) throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					// The second string here is the password parameter; the Stub reads it into
					// name.
					data.writeString(password);

					// The owner goes last, after both strings, matching the Stub's read order for
					// this call.
					if (owner != null) {
						data.writeInt(1);
						owner.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					mRemote.transact(TRANSACTION_setDeviceOwner, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public final boolean setUserPermission(String id, DmUserHandle user, boolean accepted, String password)
			        throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);

					// The optional user directly follows id, then accepted as 1 or 0, then
					// password.
					if (user != null) {
						data.writeInt(1);
						user.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					data.writeInt(accepted ? 1 : 0);
					data.writeString(password);

					mRemote.transact(TRANSACTION_setUserPermission, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public final boolean verifyPassword(String id, String pin, String password) throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);

					// pin and password follow id in this order; the Stub reads them in the same
					// order.
					data.writeString(pin);
					data.writeString(password);

					mRemote.transact(TRANSACTION_verifyPassword, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public final String getDeviceName(String id) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String result;

				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);

					mRemote.transact(TRANSACTION_getDeviceName, data, reply, 0);

					reply.readException();
					// May be null if the service returned null.
					result = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public final boolean isLocked(String id) throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);

					mRemote.transact(TRANSACTION_isLocked, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public final void sendMessage(String id, String address, String message) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					data.writeString(address);
					data.writeString(message);
					// No result is read after this void call; only the exception header is
					// checked.
					mRemote.transact(TRANSACTION_sendMessage, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void sendNotification(String id, String address, String message) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					data.writeString(address);
					data.writeString(message);
					// Same layout and semantics as sendMessage, under its own transaction code.
					mRemote.transact(TRANSACTION_sendNotification, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final String getVersion() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);

					// Only the token is sent; the version string comes back with readString and
					// may be null.
					mRemote.transact(TRANSACTION_getVersion, data, reply, 0);
					reply.readException();
					_result = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public final boolean isServiceRunning() throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);

					// This and the following argument-free queries each cost a full round trip, so
					// polling them in a tight loop blocks the calling thread repeatedly.
					mRemote.transact(TRANSACTION_isServiceRunning, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public final boolean isBusy() throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);

					mRemote.transact(TRANSACTION_isBusy, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public final boolean isScanning() throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);

					mRemote.transact(TRANSACTION_isScanning, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public final boolean isSharing() throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);

					mRemote.transact(TRANSACTION_isSharing, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public final boolean isRunning() throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);

					mRemote.transact(TRANSACTION_isRunning, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public final boolean isConnecting() throws RemoteException {
				boolean result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);

					mRemote.transact(TRANSACTION_isConnecting, data, reply, 0);

					reply.readException();
					result = (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}
		};

		/**
		 * Codes are FIRST_CALL_TRANSACTION, which is 1, plus a fixed index: registerCallback is 1
		 * and isConnecting, at index 40, is 41. Stub and Proxy both use these constants, so
		 * inserting or reordering an entry shifts the codes of all later methods for any peer
		 * built with the old numbering.
		 */
		public static final int TRANSACTION_registerCallback = (FIRST_CALL_TRANSACTION + 0);
		public static final int TRANSACTION_unregisterCallback = (FIRST_CALL_TRANSACTION + 1);
		public static final int TRANSACTION_disconnect = (FIRST_CALL_TRANSACTION + 2);
		public static final int TRANSACTION_getStatus = (FIRST_CALL_TRANSACTION + 3);
		public static final int TRANSACTION_getDeviceAddress = (FIRST_CALL_TRANSACTION + 4);
		public static final int TRANSACTION_isTrusted = (FIRST_CALL_TRANSACTION + 5);
		public static final int TRANSACTION_startServer = (FIRST_CALL_TRANSACTION + 6);
		public static final int TRANSACTION_setState = (FIRST_CALL_TRANSACTION + 7);
		public static final int TRANSACTION_isBlocked = (FIRST_CALL_TRANSACTION + 8);
		public static final int TRANSACTION_isAllowed = (FIRST_CALL_TRANSACTION + 9);
		public static final int TRANSACTION_startHotspot = (FIRST_CALL_TRANSACTION + 10);
		public static final int TRANSACTION_isVisible = (FIRST_CALL_TRANSACTION + 11);
		public static final int TRANSACTION_authorize = (FIRST_CALL_TRANSACTION + 12);
		public static final int TRANSACTION_isOnline = (FIRST_CALL_TRANSACTION + 13);
		public static final int TRANSACTION_isGroupOwner = (FIRST_CALL_TRANSACTION + 14);
		public static final int TRANSACTION_setEnabledTimed = (FIRST_CALL_TRANSACTION + 15);
		public static final int TRANSACTION_setDisabledTimed = (FIRST_CALL_TRANSACTION + 16);
		public static final int TRANSACTION_connectTimed = (FIRST_CALL_TRANSACTION + 17);
		public static final int TRANSACTION_addWlanUser = (FIRST_CALL_TRANSACTION + 18);
		public static final int TRANSACTION_shareFiles = (FIRST_CALL_TRANSACTION + 19);
		public static final int TRANSACTION_connectWlanUser = (FIRST_CALL_TRANSACTION + 20);
		public static final int TRANSACTION_getUserHandle = (FIRST_CALL_TRANSACTION + 21);
		public static final int TRANSACTION_getUsers = (FIRST_CALL_TRANSACTION + 22);
		public static final int TRANSACTION_getNetworks = (FIRST_CALL_TRANSACTION + 23);
		public static final int TRANSACTION_getConnectionInfo = (FIRST_CALL_TRANSACTION + 24);
		public static final int TRANSACTION_connectToUser = (FIRST_CALL_TRANSACTION + 25);
		public static final int TRANSACTION_setDeviceName = (FIRST_CALL_TRANSACTION + 26);
		public static final int TRANSACTION_setDeviceOwner = (FIRST_CALL_TRANSACTION + 27);
		public static final int TRANSACTION_setUserPermission = (FIRST_CALL_TRANSACTION + 28);
		public static final int TRANSACTION_verifyPassword = (FIRST_CALL_TRANSACTION + 29);
		public static final int TRANSACTION_getDeviceName = (FIRST_CALL_TRANSACTION + 30);
		public static final int TRANSACTION_isLocked = (FIRST_CALL_TRANSACTION + 31);
		public static final int TRANSACTION_sendMessage = (FIRST_CALL_TRANSACTION + 32);
		public static final int TRANSACTION_sendNotification = (FIRST_CALL_TRANSACTION + 33);
		public static final int TRANSACTION_getVersion = (FIRST_CALL_TRANSACTION + 34);
		public static final int TRANSACTION_isServiceRunning = (FIRST_CALL_TRANSACTION + 35);
		public static final int TRANSACTION_isBusy = (FIRST_CALL_TRANSACTION + 36);
		public static final int TRANSACTION_isScanning = (FIRST_CALL_TRANSACTION + 37);
		public static final int TRANSACTION_isSharing = (FIRST_CALL_TRANSACTION + 38);
		public static final int TRANSACTION_isRunning = (FIRST_CALL_TRANSACTION + 39);
		public static final int TRANSACTION_isConnecting = (FIRST_CALL_TRANSACTION + 40);
	}

	/**
	 * Implemented by the service's Stub subclass and by Proxy. Through a Proxy, the callback's
	 * binder is sent so the service can call back across processes.
	 */
	public boolean registerCallback(String id, IDmConnectionServiceCallback callback) throws RemoteException;

	public boolean unregisterCallback(String id, IDmConnectionServiceCallback callback) throws RemoteException;

	public boolean disconnect(String id) throws RemoteException;

	/**
	 * The returned int comes straight from the implementation; neither Stub nor Proxy interprets
	 * it.
	 */
	public int getStatus(String id) throws RemoteException;

	public String getDeviceAddress(String id) throws RemoteException;

	public boolean isTrusted(String id) throws RemoteException;

	public boolean startServer(String id, String name, int port, boolean frs) throws RemoteException;

	public void setState(int state) throws RemoteException;

	public boolean isBlocked(String id) throws RemoteException;

	public boolean isAllowed(String id) throws RemoteException;

	public boolean startHotspot(String id, String s, String deviceName, String levelsStr, String channelStr,
	        String username, String password) throws RemoteException;

	public boolean isVisible(String id) throws RemoteException;

	public boolean authorize(String id, String address, String password) throws RemoteException;

	public boolean isOnline(String id) throws RemoteException;

	public boolean isGroupOwner(String id) throws RemoteException;

	public void setEnabledTimed(boolean enabled, long ms) throws RemoteException;

	public void setDisabledTimed(boolean enabled, long ms) throws RemoteException;

	public boolean connectTimed(String address, long ms) throws RemoteException;

	public boolean addWlanUser(String id, DmWlanUser user, long ms) throws RemoteException;

	/**
	 * The list is untyped here; across processes its elements are written by writeTypedList and
	 * rebuilt by the Stub with DmWlanUser.CREATOR.
	 */
	public boolean shareFiles(String id, List files, long ms, String to) throws RemoteException;

	public boolean connectWlanUser(String id, DmWlanUser user, boolean retry, long ms, long wait)
	        throws RemoteException;

	public DmUserHandle getUserHandle(String id) throws RemoteException;

	/**
	 * Through a Proxy, the list is rebuilt from DmUserHandle elements and may be null.
	 */
	public List getUsers(String id) throws RemoteException;

	/**
	 * Through a Proxy, the list is rebuilt from DmNetworkInfo elements and may be null.
	 */
	public List getNetworks(String id) throws RemoteException;

	public DmConnectionInfo getConnectionInfo(String id) throws RemoteException;

	public boolean connectToUser(String id, DmUserHandle user, boolean retry, long ms, String name)
	        throws RemoteException;

	public boolean setDeviceName(String id, String name) throws RemoteException;

	public boolean setDeviceOwner(String id, String password, DmUserHandle owner) throws RemoteException;

	public boolean setUserPermission(String id, DmUserHandle user, boolean accepted, String password)
	        throws RemoteException;

	public boolean verifyPassword(String id, String pin, String password) throws RemoteException;

	public String getDeviceName(String id) throws RemoteException;

	public boolean isLocked(String id) throws RemoteException;

	public void sendMessage(String id, String address, String message) throws RemoteException;

	public void sendNotification(String id, String address, String message) throws RemoteException;

	/**
	 * One of the six calls that take no arguments; the other five, below, return booleans.
	 */
	public String getVersion() throws RemoteException;

	public boolean isServiceRunning() throws RemoteException;

	public boolean isBusy() throws RemoteException;

	public boolean isScanning() throws RemoteException;

	public boolean isSharing() throws RemoteException;

	public boolean isRunning() throws RemoteException;

	public boolean isConnecting() throws RemoteException;
}
