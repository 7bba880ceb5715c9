/*
 * Service-side base for IRecordService. Subclasses implement the methods, and onTransact turns
 * each incoming transaction code into a call to the matching method. Each case checks the
 * interface token, makes the call and writes the exception header and then any result into the
 * reply. asInterface gives callers either a local implementation or a RecordServiceProxy that
 * sends the same codes.
 */
package com.selrara.fiirecorder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RecordServiceStub extends Binder implements IRecordService {
    public static IRecordService asInterface(IBinder obj) {
        IRecordService in;
        // A null binder gives null rather than a proxy.
        if (obj == null) {
            return null;
        }
        // A binder whose local interface is an IRecordService is used directly, which avoids
        // parcel marshalling. Any other binder is wrapped in a RecordServiceProxy.
        IInterface iin = obj.queryLocalInterface("com.selrara.fiirecorder.IRecordService");
        if (iin == null || !(iin instanceof IRecordService)) {
            in = new RecordServiceProxy(obj);
        } else {
            in = (IRecordService) iin;
        }
        return in;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        int result;
        int result4;
        String descriptor = "com.selrara.fiirecorder.IRecordService";
        switch (code) {
            case 1:
                // enforceInterface checks the token the proxy wrote and throws if it does not
                // match the descriptor.
                data.enforceInterface(descriptor);
                int result5 = getRecorderTime();
                // The no-exception header is written before the value, because the proxy calls
                // readException before reading the result.
                reply.writeNoException();
                reply.writeInt(result5);
                return true;
            case 2:
                data.enforceInterface(descriptor);
                // The result is written with writeLong to match the proxy's readLong for code 2.
                long result6 = getFileSize();
                reply.writeNoException();
                reply.writeLong(result6);
                return true;
            case 3:
                data.enforceInterface(descriptor);
                // The int argument is read after the token check, in the order the proxy wrote it.
                setDb(data.readInt());
                reply.writeNoException();
                return true;
            case 4:
                data.enforceInterface(descriptor);
                int result7 = getDb();
                reply.writeNoException();
                reply.writeInt(result7);
                return true;
            case 5:
                data.enforceInterface(descriptor);
                boolean isRecording = isRecording();
                reply.writeNoException();
                // Booleans are sent as 1 or 0, and the proxy reads any nonzero value as true.
                if (isRecording) {
                    result4 = 1;
                } else {
                    result4 = 0;
                }
                reply.writeInt(result4);
                return true;
            case 6:
                data.enforceInterface(descriptor);
                int result8 = getRondomDb();
                reply.writeNoException();
                reply.writeInt(result8);
                return true;
            case 7:
                data.enforceInterface(descriptor);
                int result9 = flag();
                reply.writeNoException();
                reply.writeInt(result9);
                return true;
            case 8:
                data.enforceInterface(descriptor);
                // Void methods still write the no-exception header, which the proxy's
                // readException expects.
                stopRecord();
                reply.writeNoException();
                return true;
            case 9:
                data.enforceInterface(descriptor);
                String result10 = renameAudio();
                reply.writeNoException();
                // writeString also accepts null, which the proxy reads back as null.
                reply.writeString(result10);
                return true;
            case 10:
                data.enforceInterface(descriptor);
                deleteAudio();
                reply.writeNoException();
                return true;
            case 11:
                data.enforceInterface(descriptor);
                String result11 = getPath();
                reply.writeNoException();
                reply.writeString(result11);
                return true;
            case 12:
                data.enforceInterface(descriptor);
                String result12 = getPathCur();
                reply.writeNoException();
                reply.writeString(result12);
                return true;
            case 13:
                data.enforceInterface(descriptor);
                boolean isFile = isFile();
                reply.writeNoException();
                // Sent as 1 or 0, the same encoding used for code 5.
                if (isFile) {
                    result = 1;
                } else {
                    result = 0;
                }
                reply.writeInt(result);
                return true;
            case 14:
                data.enforceInterface(descriptor);
                int result13 = getSilentTime();
                reply.writeNoException();
                reply.writeInt(result13);
                return true;
            // This value equals IBinder.INTERFACE_TRANSACTION, the descriptor query. It replies
            // with the descriptor string and does no token check.
            case 1598968902:
                reply.writeString(descriptor);
                return true;
            default:
                // Any code not listed here goes to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
