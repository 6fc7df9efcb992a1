/*
 * Defines a cross-process chat service over Android Binder. A caller gets an IChatRoomService from
 * Stub.asInterface, which returns the service object itself when it lives in the same process and
 * otherwise wraps the IBinder in Proxy. Proxy turns each call into a transaction: it writes the
 * interface token and the arguments into a Parcel and waits for the reply. On the service side,
 * Stub.onTransact checks the token, reads the arguments back in the same order and calls the
 * abstract method that a concrete subclass supplies. Each method has its own TRANSACTION code, and
 * Proxy and Stub must write and read the fields identically for a call to decode.
 */
package com.brivanix.library.message;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a call through Proxy can fail when the binder's
 * process has died or the transaction cannot be delivered.
 */
public interface IChatRoomService extends IInterface {

    /**
     * 发送消息
     */
    void sendMessage(DmMessage msg) throws RemoteException;

    /**
     * The three key-based calls carry only the string; writeString and readString both handle
     * null, so an implementation may receive a null key.
     */
    void pullEarlyMessage(String uniqueKey) throws RemoteException;

    void startPullMessage(String uniqueKey) throws RemoteException;

    void stopPullMessage(String uniqueKey) throws RemoteException;

    /**
     * The message and the bitmap may each arrive as null, because each is preceded by a presence
     * flag; the path string has no flag and carries null on its own.
     */
    void sendFile(DmMessage msg, String file, Bitmap imageContent) throws RemoteException;

    /**
     * The id travels as a plain long, so this call has no null case.
     */
    void sendOfflineMessage(long msgId) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IChatRoomService {
        /**
         * Every Proxy call writes this string as its interface token, and enforceInterface in
         * onTransact checks it, so both sides must use exactly this value; attachInterface also
         * registers it as the key for queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.brivanix.library.message.IChatRoomService";

        /**
         * The codes count up from FIRST_CALL_TRANSACTION, which Binder defines as 1: sendMessage
         * is 1, pullEarlyMessage 2, and so on up to sendOfflineMessage at 6. Changing a number on
         * one side only sends calls to the wrong method.
         */
        static final int TRANSACTION_pullEarlyMessage = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startPullMessage = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_stopPullMessage = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_sendFile = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_sendOfflineMessage = (IBinder.FIRST_CALL_TRANSACTION + 5);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface returns it, which
            // lets asInterface skip the proxy for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.brivanix.library.message.IChatRoomService
         * interface, generating a proxy if needed.
         */
        public static IChatRoomService asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check rejects a local object that is registered under the same
            // descriptor but does not implement this interface.
            if (((iin != null) && (iin instanceof IChatRoomService))) {
                return ((IChatRoomService) iin);
            }
            return new IChatRoomService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // A remote peer uses INTERFACE_TRANSACTION to ask which descriptor this binder
                // implements; the request carries no interface token, so enforceInterface is not
                // called.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    DmMessage arg0;
                    // A leading int of 0 means the caller passed null; any other value means a
                    // DmMessage follows, and its CREATOR rebuilds it.
                    if ((0 != data.readInt())) {
                        arg0 = DmMessage.CREATOR.createFromParcel(data);
                    } else {
                        arg0 = null;
                    }
                    this.sendMessage(arg0);
                    // writeNoException marks the reply as successful; Proxy's readException reads
                    // this header before it returns.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pullEarlyMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    this.pullEarlyMessage(key);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startPullMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    this.startPullMessage(key);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopPullMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    this.stopPullMessage(key);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendFile: {
                    data.enforceInterface(DESCRIPTOR);
                    DmMessage arg0 = null;
                    // Fields are read in the order Proxy.sendFile writes them: message flag and
                    // message, then path, then bitmap flag and bitmap. Reading them in a different
                    // order would misparse every later field.
                    if ((0 != data.readInt())) {
                        arg0 = DmMessage.CREATOR.createFromParcel(data);
                    }
                    String arg1 = null;
                    arg1 = data.readString();
                    Bitmap arg2 = null;
                    if ((0 != data.readInt())) {
                        arg2 = Bitmap.CREATOR.createFromParcel(data);
                    }
                    this.sendFile(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendOfflineMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    long arg = data.readLong();
                    this.sendOfflineMessage(arg);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above, including Binder's system codes, fall back to Binder's
            // default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side of the interface; it holds the remote binder and no other state.
         */
        private static class Proxy implements IChatRoomService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void sendMessage(DmMessage msg) throws RemoteException {
                // Parcels are taken from a pool with obtain and returned in the finally block, so
                // they are released even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((msg != null)) {
                        data.writeInt(1);
                        msg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags of 0 make the call synchronous, so transact waits until the service
                    // has filled the reply. readException then rethrows any exception the service
                    // recorded in the reply.
                    mRemote.transact(Stub.TRANSACTION_sendMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pullEarlyMessage(String uniqueKey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(uniqueKey);
                    mRemote.transact(Stub.TRANSACTION_pullEarlyMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startPullMessage(String uniqueKey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(uniqueKey);
                    mRemote.transact(Stub.TRANSACTION_startPullMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopPullMessage(String uniqueKey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(uniqueKey);
                    mRemote.transact(Stub.TRANSACTION_stopPullMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendFile(DmMessage msg, String filePath, Bitmap bitmap)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((msg != null)) {
                        data.writeInt(1);
                        msg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(filePath);
                    if ((bitmap != null)) {
                        data.writeInt(1);
                        bitmap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_sendFile, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendOfflineMessage(long msgId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(msgId);
                    mRemote.transact(Stub.TRANSACTION_sendOfflineMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
