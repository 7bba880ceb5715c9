/*
 * Receives the binding requested in bindRecordService and stores the binder, wrapped as
 * IRecordService, in the helper. It calls refreshState at once, so an ongoing or finished
 * recording shows up in the top menu again. Disconnection does nothing here; recordService is
 * cleared only by unbindRecordService.
 */
package com.selrara.fiinote.editor;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.selrara.fiirecorder.RecordServiceStub;

final class RecordConnection implements ServiceConnection
{
    
    final RecordHelper owner;
    
    RecordConnection(RecordHelper owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        owner.recordService = RecordServiceStub.asInterface(service);
        Log.i("RecordClientActivity", "Bind Success:" + owner.recordService);
        // 刷新
        owner.refreshState();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        
    }
}
