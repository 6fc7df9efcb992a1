package com.brivanix.library.xmpp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.brivanix.library.message.DmMessage;

/**
 * Binder contract of the xmpp chat service. ChatServiceProxy gets an instance through
 * Stub.asInterface, and ChatServiceStub implements it inside XMPPService.
 */
public interface IXMPPChatService extends IInterface {

    void sendMessage(DmMessage dm) throws RemoteException;

    void setTimeout(long timeout) throws RemoteException;

    boolean isConnected() throws RemoteException;

    void setEnabled(boolean enable) throws RemoteException;

    boolean isFriend(String user, String alias) throws RemoteException;

    boolean sendCommand(String user, String cmd, String tag) throws RemoteException;

    boolean addFriend(String user, String alias) throws RemoteException;

    boolean removeGroupMember(String user, String msg, String tag) throws RemoteException;

    boolean isOnline(String contact) throws RemoteException;

    boolean deleteFriend(String jid, String reason) throws RemoteException;

    String getUserStatus(String user) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IXMPPChatService {
        private static final String DESCRIPTOR = "com.brivanix.library.xmpp.service.IXMPPChatService";

        static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setTimeout = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setEnabled = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isFriend = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_sendCommand = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_addFriend = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_removeGroupMember = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isOnline = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_deleteFriend = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getUserStatus = IBinder.FIRST_CALL_TRANSACTION + 10;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process the Stub itself is returned; otherwise a Proxy marshals each call.
         */
        public static IXMPPChatService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IXMPPChatService) {
                return (IXMPPChatService) iin;
            }
            return new IXMPPChatService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    DmMessage arg0 = null;
                    if (0 != data.readInt()) {
                        arg0 = DmMessage.CREATOR.createFromParcel(data);
                    }
                    this.sendMessage(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setTimeout:
                    data.enforceInterface(DESCRIPTOR);
                    this.setTimeout(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isConnected();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setEnabled:
                    data.enforceInterface(DESCRIPTOR);
                    this.setEnabled(0 != data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isFriend:
                case TRANSACTION_addFriend:
                case TRANSACTION_deleteFriend: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    boolean result = code == TRANSACTION_isFriend ? this.isFriend(arg0, arg1)
                            : code == TRANSACTION_addFriend ? this.addFriend(arg0, arg1)
                            : this.deleteFriend(arg0, arg1);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_sendCommand:
                case TRANSACTION_removeGroupMember: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    String arg2 = data.readString();
                    boolean result = code == TRANSACTION_sendCommand ? this.sendCommand(arg0, arg1, arg2)
                            : this.removeGroupMember(arg0, arg1, arg2);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isOnline: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isOnline(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getUserStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getUserStatus(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IXMPPChatService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends one call; the reply parcel is returned after the remote exception check and
             * must be recycled by the caller.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    reply.recycle();
                    throw e;
                } catch (RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private boolean callBoolean(int code, Parcel data) throws RemoteException {
                Parcel reply = call(code, data);
                boolean result = 0 != reply.readInt();
                reply.recycle();
                return result;
            }

            @Override
            public void sendMessage(DmMessage dm) throws RemoteException {
                Parcel data = start();
                if (dm != null) {
                    data.writeInt(1);
                    dm.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_sendMessage, data).recycle();
            }

            @Override
            public void setTimeout(long timeout) throws RemoteException {
                Parcel data = start();
                data.writeLong(timeout);
                call(TRANSACTION_setTimeout, data).recycle();
            }

            @Override
            public boolean isConnected() throws RemoteException {
                return callBoolean(TRANSACTION_isConnected, start());
            }

            @Override
            public void setEnabled(boolean enable) throws RemoteException {
                Parcel data = start();
                data.writeInt(enable ? 1 : 0);
                call(TRANSACTION_setEnabled, data).recycle();
            }

            private boolean callStrings(int code, String... args) throws RemoteException {
                Parcel data = start();
                for (String arg : args) {
                    data.writeString(arg);
                }
                return callBoolean(code, data);
            }

            @Override
            public boolean isFriend(String user, String alias) throws RemoteException {
                return callStrings(TRANSACTION_isFriend, user, alias);
            }

            @Override
            public boolean sendCommand(String user, String cmd, String tag) throws RemoteException {
                return callStrings(TRANSACTION_sendCommand, user, cmd, tag);
            }

            @Override
            public boolean addFriend(String user, String alias) throws RemoteException {
                return callStrings(TRANSACTION_addFriend, user, alias);
            }

            @Override
            public boolean removeGroupMember(String user, String msg, String tag) throws RemoteException {
                return callStrings(TRANSACTION_removeGroupMember, user, msg, tag);
            }

            @Override
            public boolean isOnline(String contact) throws RemoteException {
                return callStrings(TRANSACTION_isOnline, contact);
            }

            @Override
            public boolean deleteFriend(String jid, String reason) throws RemoteException {
                return callStrings(TRANSACTION_deleteFriend, jid, reason);
            }

            @Override
            public String getUserStatus(String user) throws RemoteException {
                Parcel data = start();
                data.writeString(user);
                Parcel reply = call(TRANSACTION_getUserStatus, data);
                String result = reply.readString();
                reply.recycle();
                return result;
            }
        }
    }
}
