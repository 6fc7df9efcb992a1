/*
 * Binder IPC contract for a remote service that reports state, mode, status, a count, a device
 * name and a per-SSID priority, and accepts a connect command. Stub is the service side.
 * asInterface hands callers either the same-process object or a Proxy. The Proxy sends each call
 * as a Parcel tagged with the interface descriptor under a transaction code. onTransact checks the
 * descriptor and runs the matching Stub method by that code. It writes a no-exception marker
 * before any result. Codes 1 to 7 must match on both sides.
 */
package com.motorola.mynet;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMynetService extends IInterface {

    int getState() throws RemoteException;

    int getMode() throws RemoteException;

    int getStatus() throws RemoteException;
    
    int getCount() throws RemoteException;

    void connect() throws RemoteException;

    String getDeviceName() throws RemoteException;
    
    int getPriority(String ssid) throws RemoteException;
    
    public static abstract class Stub extends Binder implements IMynetService {

        private static final class Proxy implements IMynetService
        {
            /**
             * Binder of the remote service; every Proxy call is sent through it, and asBinder
             * returns it.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder)
            {
                mRemote = iBinder;
            }

            @Override
            public final IBinder asBinder()
            {
                return mRemote;
            }

            @Override
            public final int getState()
                throws RemoteException
            {
                // Each call takes a request and a reply Parcel from the pool and recycles both in
                // finally, even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try
                {
                    // The descriptor token lets the receiving onTransact reject, through
                    // enforceInterface, a parcel meant for another interface.
                    _data.writeInterfaceToken("com.motorola.mynet.IMynetService");
                    // Code 1 selects getState in onTransact; flag 0 makes this a two-way call that
                    // blocks until the reply arrives.
                    mRemote.transact(1, _data, _reply, 0);
                    // Rethrows here any exception the service recorded in place of the
                    // no-exception marker, before the result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final int getMode()
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try
                {
                    _data.writeInterfaceToken("com.motorola.mynet.IMynetService");
                    // Code 2 maps to getMode in onTransact.
                    mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final int getStatus()
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try
                {
                    _data.writeInterfaceToken("com.motorola.mynet.IMynetService");
                    // Code 3 maps to getStatus in onTransact.
                    mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            @Override
            public final int getCount()
                    throws RemoteException
                {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    int _result;
                    try
                    {
                        _data.writeInterfaceToken("com.motorola.mynet.IMynetService");
                        // getCount uses code 7 rather than the next number in declaration order;
                        // onTransact's case 7 must keep matching it.
                        mRemote.transact(7, _data, _reply, 0);
                        _reply.readException();
                        _result = _reply.readInt();
                    }
                    finally
                    {
                        _reply.recycle();
                        _data.recycle();
                    }
                    return _result;
                }

                @Override
                public final void connect()
                    throws RemoteException
                {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try
                    {
                        _data.writeInterfaceToken("com.motorola.mynet.IMynetService");
                        // connect sends no arguments and reads no value back, but still waits for
                        // the reply and checks it for a remote exception.
                        mRemote.transact(4, _data, _reply, 0);
                        _reply.readException();
                    }
                    finally
                    {
                        _reply.recycle();
                        _data.recycle();
                    }
                }

                @Override
                public final String getDeviceName()
                    throws RemoteException
                {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    String _result;
                    try
                    {
                        _data.writeInterfaceToken("com.motorola.mynet.IMynetService");
                        mRemote.transact(5, _data, _reply, 0);
                        _reply.readException();
                        // A null name written by the service comes back here as null.
                        _result = _reply.readString();
                    }
                    finally
                    {
                        _reply.recycle();
                        _data.recycle();
                    }
                    return _result;
                }

        	@Override
        	public final int getPriority(String ssid)
                    throws RemoteException
                {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    int _result;
                    try
                    {
                        _data.writeInterfaceToken("com.motorola.mynet.IMynetService");
                        // The SSID follows the token, and case 6 in onTransact reads it back in
                        // that same position with readString.
                        _data.writeString(ssid);
                        mRemote.transact(6, _data, _reply, 0);
                        _reply.readException();
                        _result = _reply.readInt();
                    }
                    finally
                    {
                        _reply.recycle();
                        _data.recycle();
                    }
                    return _result;
                }
            }

        /**
         * Registering this object under the descriptor lets queryLocalInterface in asInterface
         * find it for callers in the same process.
         */
        public Stub()
        {
            attachInterface(this, "com.motorola.mynet.IMynetService");
        }

        public static IMynetService asInterface(IBinder iBinder)
        {
            IInterface iinterface;
            // A null binder gives null. A binder whose local interface is an IMynetService is
            // returned directly, with no marshalling. Any other binder is wrapped in a new Proxy.
            if (iBinder == null)
                iinterface = null;
            else
            if ((iinterface = iBinder.queryLocalInterface("com.motorola.mynet.IMynetService")) == null || !(iinterface instanceof IMynetService))
                iinterface = new Proxy(iBinder);
            return (IMynetService) (iinterface);
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException
        {
            switch (i)
            {
            // This code is answered with the descriptor string alone and without enforceInterface,
            // so a caller can ask which interface the binder implements.
            case 1598968902: 
                parcel1.writeString("com.motorola.mynet.IMynetService");
                return true;
            case 1: // '\001'
                // enforceInterface fails the call unless the caller's token matches this
                // descriptor, before any service method runs.
                parcel.enforceInterface("com.motorola.mynet.IMynetService");
                // The incoming code variable i is reused to hold the int result.
                i = getState();
                // The marker must precede the result so the Proxy's readException finds it where
                // it expects it.
                parcel1.writeNoException();
                parcel1.writeInt(i);
                return true;
            case 2: // '\002'
                parcel.enforceInterface("com.motorola.mynet.IMynetService");
                i = getMode();
                parcel1.writeNoException();
                parcel1.writeInt(i);
                return true;
            case 3: // '\003'
                parcel.enforceInterface("com.motorola.mynet.IMynetService");
                i = getStatus();
                parcel1.writeNoException();
                parcel1.writeInt(i);
                return true;
            case 7: // '\007'
                parcel.enforceInterface("com.motorola.mynet.IMynetService");
                i = getCount();
                parcel1.writeNoException();
                parcel1.writeInt(i);
                return true;
            case 4: // '\004'
                parcel.enforceInterface("com.motorola.mynet.IMynetService");
                connect();
                parcel1.writeNoException();
                return true;
            case 5: // '\005'
                parcel.enforceInterface("com.motorola.mynet.IMynetService");
                String s = getDeviceName();
                parcel1.writeNoException();
                parcel1.writeString(s);
                return true;
            case 6: // '\006'
                parcel.enforceInterface("com.motorola.mynet.IMynetService");
                // Reads the SSID the Proxy wrote right after the token.
                i = getPriority(parcel.readString());
                parcel1.writeNoException();
                parcel1.writeInt(i);
                return true;
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(i, parcel, parcel1, j);
        }

    }

}
