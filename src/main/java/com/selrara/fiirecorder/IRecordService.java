/*
 * Binder interface for a recording service. Its methods report recording state, times, db values
 * and the audio file's paths and size, and they rename, delete or stop the recording. Every call
 * can throw RemoteException when it crosses processes.
 */
package com.selrara.fiirecorder;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRecordService extends IInterface {
    void deleteAudio() throws RemoteException;

    int flag() throws RemoteException;

    int getDb() throws RemoteException;

    long getFileSize() throws RemoteException;

    String getPath() throws RemoteException;

    String getPathCur() throws RemoteException;

    int getRecorderTime() throws RemoteException;

    int getRondomDb() throws RemoteException;

    int getSilentTime() throws RemoteException;

    boolean isFile() throws RemoteException;

    boolean isRecording() throws RemoteException;

    String renameAudio() throws RemoteException;

    void setDb(int db) throws RemoteException;

    void stopRecord() throws RemoteException;
}
