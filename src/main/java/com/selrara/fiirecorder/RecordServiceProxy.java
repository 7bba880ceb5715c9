/*
 * Client-side IRecordService that turns each method call into a Binder transaction on mRemote.
 * Each method obtains a request Parcel and a reply Parcel, writes the interface token and sends a
 * fixed transaction code. It then rethrows any exception the service wrote into the reply, reads
 * the result and recycles both parcels in finally. The codes 1 to 14 and the read types must match
 * RecordServiceStub.onTransact case by case, or a call runs the wrong method or misreads the
 * reply.
 */
package com.selrara.fiirecorder;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class RecordServiceProxy implements IRecordService {
    /**
     * Binder of the service, returned unchanged by asBinder; every transaction goes through it.
     */
    private IBinder mRemote;

    RecordServiceProxy(IBinder remote) {
        this.mRemote = remote;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this.mRemote;
    }

    @Override // com.selrara.fiirecorder.IRecordService
    public int getRecorderTime() throws RemoteException {
        int _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // The token must equal the descriptor that the stub checks with enforceInterface, or
            // the service side rejects the call.
            _data.writeInterfaceToken("com.selrara.fiirecorder.IRecordService");
            // Code 1 maps to getRecorderTime in the stub. Flag 0 makes the call synchronous, so
            // the reply is filled by the time transact returns.
            this.mRemote.transact(1, _data, _reply, 0);
            // readException rethrows a service-side exception before any value is read. Reading
            // the int first would misparse the reply header as data.
            _reply.readException();
            _result = _reply.readInt();
            return _result;
        } finally {
            // Recycled in finally so both pooled parcels go back even when transact or
            // readException throws.
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // com.selrara.fiirecorder.IRecordService
    public long getFileSize() throws RemoteException {
        long _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.selrara.fiirecorder.IRecordService");
            // Code 2 maps to getFileSize in the stub.
            this.mRemote.transact(2, _data, _reply, 0);
            _reply.readException();
            // The stub writes this value with writeLong, so it must be read as a long; readInt
            // would take only part of it.
            _result = _reply.readLong();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // com.selrara.fiirecorder.IRecordService
    public void setDb(int db) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.selrara.fiirecorder.IRecordService");
            // The argument follows the token, matching the stub's readInt after its
            // enforceInterface check.
            _data.writeInt(db);
            // Code 3 maps to setDb in the stub.
            this.mRemote.transact(3, _data, _reply, 0);
            // No result is read, but the reply still carries the exception header, so this check
            // is still needed.
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // com.selrara.fiirecorder.IRecordService
    public int getDb() throws RemoteException {
        int _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.selrara.fiirecorder.IRecordService");
            // Code 4 maps to getDb in the stub.
            this.mRemote.transact(4, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // com.selrara.fiirecorder.IRecordService
    public boolean isRecording() throws RemoteException {
        boolean _result = false;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.selrara.fiirecorder.IRecordService");
            // Code 5 maps to isRecording in the stub.
            this.mRemote.transact(5, _data, _reply, 0);
            _reply.readException();
            // Booleans travel as ints: the stub writes 1 or 0, and any nonzero value reads as true
            // here.
            if (_reply.readInt() != 0) {
                _result = true;
            }
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // com.selrara.fiirecorder.IRecordService
    public int getRondomDb() throws RemoteException {
        int _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.selrara.fiirecorder.IRecordService");
            // Code 6 maps to getRondomDb in the stub.
            this.mRemote.transact(6, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // com.selrara.fiirecorder.IRecordService
    public int flag() throws RemoteException {
        int _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.selrara.fiirecorder.IRecordService");
            // Code 7 maps to flag in the stub.
            this.mRemote.transact(7, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // com.selrara.fiirecorder.IRecordService
    public void stopRecord() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.selrara.fiirecorder.IRecordService");
            // Code 8 maps to stopRecord in the stub; the call is void, so only the exception
            // header is checked.
            this.mRemote.transact(8, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // com.selrara.fiirecorder.IRecordService
    public String renameAudio() throws RemoteException {
        String _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.selrara.fiirecorder.IRecordService");
            // Code 9 maps to renameAudio in the stub.
            this.mRemote.transact(9, _data, _reply, 0);
            _reply.readException();
            // readString can return null if the service wrote a null string, so callers must allow
            // for null.
            _result = _reply.readString();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // com.selrara.fiirecorder.IRecordService
    public void deleteAudio() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.selrara.fiirecorder.IRecordService");
            // Code 10 maps to deleteAudio in the stub; the call is void, so only the exception
            // header is checked.
            this.mRemote.transact(10, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // com.selrara.fiirecorder.IRecordService
    public String getPath() throws RemoteException {
        String _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.selrara.fiirecorder.IRecordService");
            // Code 11 maps to getPath in the stub.
            this.mRemote.transact(11, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // com.selrara.fiirecorder.IRecordService
    public String getPathCur() throws RemoteException {
        String _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.selrara.fiirecorder.IRecordService");
            // Code 12 maps to getPathCur in the stub, which is a separate code from getPath.
            this.mRemote.transact(12, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // com.selrara.fiirecorder.IRecordService
    public boolean isFile() throws RemoteException {
        boolean _result = false;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.selrara.fiirecorder.IRecordService");
            // Code 13 maps to isFile in the stub; the reply is decoded as in isRecording.
            this.mRemote.transact(13, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                _result = true;
            }
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // com.selrara.fiirecorder.IRecordService
    public int getSilentTime() throws RemoteException {
        int _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.selrara.fiirecorder.IRecordService");
            // Code 14 maps to getSilentTime, the last code the stub handles.
            this.mRemote.transact(14, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
