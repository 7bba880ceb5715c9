/*
 * Handles the resume button of the info dialog. It rebinds the recorder service with a fresh
 * CLIENT extra, sends START by intent, restarts polling after 100 ms and hides the stopped-state
 * entry 4.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

final class ResumeRecordListener implements DialogInterface.OnClickListener
{
    final RecordHelper owner;
    
    ResumeRecordListener(RecordHelper owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Intent activityIntent = new Intent(owner.activity, FiiNote.class);
        Bundle extras = new Bundle();
        extras.putParcelable("CLIENT", activityIntent);
        // Relies on recordIntent created in bindRecordService; reusing it keeps its package and
        // earlier extras.
        owner.recordIntent.putExtras(extras);
        
        owner.activity.bindService(owner.recordIntent, owner.connection, Context.BIND_AUTO_CREATE);
        
        owner.dialog = null;
        // The MSG extra is overwritten to START on the same intent that bindRecordService built.
        owner.recordIntent.putExtra("MSG", "START");
        owner.activity.startService(owner.recordIntent);
        
        if (owner.dialog != null)
        {
            owner.dialog.dismiss();
            owner.dialog = null;
        }
        owner.handler.postDelayed(owner.updateTask, 100);
        owner.activity.topMenu.hideIfCurrent(4);
    }
}
