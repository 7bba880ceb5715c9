/*
 * Handles the discard action of the stopped-state top-menu entry: it deletes the audio through the
 * service, zeroes the cached counters and hides entry 4. Unlike DiscardListener, it leaves entry 3
 * and the dialog reference alone.
 */
package com.selrara.fiinote.editor;

import android.view.View;

/**
 * 放弃本次录音内容
 */
final class ResetRecordListener implements View.OnClickListener
{
    final RecordHelper owner;
    
    ResetRecordListener(RecordHelper owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(View v)
    {
        if (owner.recordService != null)
        {
            try
            {
                owner.recordService.deleteAudio();
            }
            catch (Exception e)
            {
            }
        }
        owner.recorderTime = 0;
        owner.fileSize = 0;
        owner.silentTime = 0;
        owner.activity.topMenu.hideIfCurrent(4);
    }
}
