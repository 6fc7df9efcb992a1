/*
 * Defines a binder callback interface with a single method that delivers a string. In the
 * receiving process, Stub unpacks onResult transactions and calls the implementation. asInterface
 * returns either the local implementation or a Proxy around a remote binder. The Proxy writes the
 * same descriptor token that Stub enforces, followed by the string, and makes a blocking
 * transaction.
 */
package com.brivanix.library.plugin.service.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface for plugin SDK clients.
 */

public interface IDmPluginSdkClientCallback extends IInterface {
	/**
	 * Delivers a result in string form.
	 */
	void onResult(String event) throws RemoteException;

	public abstract class Stub extends Binder implements
			IDmPluginSdkClientCallback {
		private static final String DESCRIPTOR = "com.brivanix.library.plugin.service.client.IDmPluginSdkClientCallback";
		static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder already in this process returns its own object, so
		 * calls skip parcels. Anything else is wrapped in a Proxy.
		 */
		public static IDmPluginSdkClientCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IDmPluginSdkClientCallback))) {
				return ((IDmPluginSdkClientCallback) iin);
			}
			return new Proxy(obj);
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onResult: {
				data.enforceInterface(DESCRIPTOR);
				String event = data.readString();
				// A RuntimeException thrown by the implementation escapes before the no-exception
				// header is written.
				this.onResult(event);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static final class Proxy implements IDmPluginSdkClientCallback {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public final IBinder asBinder() {
				return (remote);
			}

			public final void onResult(String event) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(event);
					// Flags 0 make the call synchronous, so the caller blocks until the remote
					// onResult returns. readException then rethrows any exception reported in the
					// reply.
					remote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
