/*
 * Handles the abandon button of the info dialog shown after stopping. It asks the record service
 * to delete the audio, zeroes the helper's cached time, size and silent counters, and hides both
 * recording top-menu entries: 3 while recording, 4 once stopped.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

//放弃本次录音内容
final class DiscardListener implements DialogInterface.OnClickListener
{
    final RecordHelper owner;
    
    DiscardListener(RecordHelper owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        if (owner.recordService != null)
        {
            // A failing remote call is swallowed so the local reset below still runs.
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
        owner.activity.topMenu.hideIfCurrent(3);
        owner.activity.topMenu.hideIfCurrent(4);
        // Alert buttons dismiss their dialog themselves, so only the reference is dropped; later
        // refreshState calls then have nothing to dismiss.
        owner.dialog = null;
    }
}
