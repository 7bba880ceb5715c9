/*
 * Handles the play view inside the info dialog. It fetches the recording path from the service,
 * closes the info dialog, opens that audio in the side panel, and then refreshes the top menu from
 * the service state.
 */
package com.selrara.fiinote.editor;

import android.view.View;

/**
 * 转至查看录音文件
 */
final class InsertRecordListener implements View.OnClickListener
{
    final RecordHelper owner;
    
    InsertRecordListener(RecordHelper owner)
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
                String path = owner.recordService.getPath();
                // With no path nothing changes and the dialog stays open; any remote or UI failure
                // is swallowed the same way.
                if (path != null)
                {
                    if (owner.dialog != null)
                    {
                        owner.dialog.dismiss();
                        owner.dialog = null;
                    }
                    owner.activity.sidePanel.openAudio(path);
                    owner.refreshState();
                }
            }
            catch (Exception e)
            {
            }
        }
    }
}
