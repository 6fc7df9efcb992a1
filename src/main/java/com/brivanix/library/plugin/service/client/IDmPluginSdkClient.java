/*
 * Holds the receiving side of the binder interface offered to plugin clients, plus the abstract
 * methods a service implements. Stub.onTransact switches on the transaction code, checks the
 * interface token, and reads arguments in a fixed order. It then calls the matching method and
 * writes a no-exception header followed by any result. Codes are offsets from
 * FIRST_CALL_TRANSACTION. A caller must use the same codes, token, and argument order, or the
 * parcel is misread. Two codes are answered directly without any method: getDefaultThreadId and
 * getPixelsSizeById.
 */
package com.brivanix.library.plugin.service.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IDmPluginSdkClient extends IInterface {

	public abstract class Stub extends Binder implements IDmPluginSdkClient {

		/**
		 * enforceInterface compares the caller's interface token against this string, so both
		 * sides must use it unchanged.
		 */
		private static final String DESCRIPTOR = "com.brivanix.library.plugin.service.client.IDmPluginSdkClient";
		/**
		 * These offsets form the wire protocol. Renumbering or reordering them makes existing
		 * callers hit different handlers.
		 */
		static final int TRANSACTION_getPluginList = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getExtra = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getPluginInfo = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_setOption = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_removeOption = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_getPackageName = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_getPixelsSizeById = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_getDefaultThreadId = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_getInfo = IBinder.FIRST_CALL_TRANSACTION + 12;

		public Stub() {
			// attachInterface lets queryLocalInterface return this object to in-process callers,
			// so they skip marshalling.
			this.attachInterface(this, DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			// This answers descriptor queries without checking a token first.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getPluginList: {
				// enforceInterface throws SecurityException when the token written by the caller
				// does not match.
				data.enforceInterface(DESCRIPTOR);
				List res = this.getPluginList();
				// The no-exception header is written before the result, so the caller's
				// readException reports success before the payload is read.
				reply.writeNoException();
				reply.writeStringList(res);
				return true;
			}
			case TRANSACTION_getVersion: {
				data.enforceInterface(DESCRIPTOR);
				String v = getVersion();
				reply.writeNoException();
				reply.writeString(v);
			}
				return true;
			case TRANSACTION_getExtra: {
				data.enforceInterface(DESCRIPTOR);
				String key = data.readString();
				String res = getExtra(key);
				reply.writeNoException();
				reply.writeString(res);
			}
				return true;
			// No declared method backs this code. The reply is always a null string.
			case TRANSACTION_getDefaultThreadId: {
				data.enforceInterface(DESCRIPTOR);
				reply.writeNoException();
				reply.writeString(null);
			}
				return true;
			case TRANSACTION_getStatus: {
				data.enforceInterface(DESCRIPTOR);
				String pkg = data.readString();
				String status = getStatus(pkg);
				reply.writeNoException();
				reply.writeString(status);
			}
				return true;
			case TRANSACTION_getPluginInfo: {
				data.enforceInterface(DESCRIPTOR);
				String pkg = data.readString();
				String info = getPluginInfo(pkg);
				reply.writeNoException();
				reply.writeString(info);
			}
				return true;
			// Arguments are read as package, key, then int. The reply carries only the
			// no-exception header.
			case TRANSACTION_setOption: {
				data.enforceInterface(DESCRIPTOR);
				String pkg = data.readString();
				String key = data.readString();
				int type = data.readInt();
				setOption(pkg, key, type);
				reply.writeNoException();
			}
				return true;
			case TRANSACTION_removeOption: {
				data.enforceInterface(DESCRIPTOR);
				String pkg = data.readString();
				String key = data.readString();
				int type = data.readInt();
				removeOption(pkg, key, type);
				reply.writeNoException();
			}
				return true;
			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);
				// asInterface yields the local object for a same-process caller and a proxy
				// otherwise. A null binder becomes a null callback, which is passed straight to
				// registerCallback.
				IBinder backBinder = data.readStrongBinder();
				IDmPluginSdkClientCallback cb = IDmPluginSdkClientCallback.Stub
						.asInterface(backBinder);
				int eventType = data.readInt();
				registerCallback(cb, eventType);
				reply.writeNoException();
			}
				return true;
			case TRANSACTION_unregisterCallback: {
				// the callback and event type are read but not acted upon
				data.enforceInterface(DESCRIPTOR);
				IBinder backBinder = data.readStrongBinder();
				IDmPluginSdkClientCallback.Stub.asInterface(backBinder);
				data.readInt();
				reply.writeNoException();
			}
				return true;
			case TRANSACTION_getPackageName: {
				data.enforceInterface(DESCRIPTOR);
				String pkgName = getPackageName();
				reply.writeNoException();
				reply.writeString(pkgName);
			}
				return true;
			case TRANSACTION_getPixelsSizeById: {
				data.enforceInterface(DESCRIPTOR);
				String id = data.readString();
				reply.writeNoException();
				// The id is read but ignored. The reply is always this fixed int.
				reply.writeInt(3);
			}
				return true;
			case TRANSACTION_getInfo: {
				data.enforceInterface(DESCRIPTOR);
				// The int is read before the string here, which is the reverse of setOption's
				// order. That string arrives in getInfo's description parameter.
				int type = data.readInt();
				String pkg = data.readString();
				String info = getInfo(type, pkg);
				reply.writeNoException();
				reply.writeString(info);
			}
				return true;
			}
			// Unknown codes go to Binder.onTransact, which handles the framework's reserved codes
			// and returns false for the rest.
			return super.onTransact(code, data, reply, flags);
		}

	}

	/**
	 * description receives the string that onTransact reads after the int type.
	 */
	String getInfo(int type, String description) throws RemoteException;

	List getPluginList() throws RemoteException;

	String getVersion() throws RemoteException;

	String getStatus(String pkg) throws RemoteException;

	String getExtra(String key) throws RemoteException;

	String getPluginInfo(String pkg) throws RemoteException;

	String getPackageName() throws RemoteException;

	void setOption(String pkg, String k, int v) throws RemoteException;

	void removeOption(String pkg, String k, int v) throws RemoteException;

	/**
	 * A null cb reaches this method when the caller passed a null binder.
	 */
	void registerCallback(IDmPluginSdkClientCallback cb, int eventType)
			throws RemoteException;

}
