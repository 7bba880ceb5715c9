/*
 * Connects the seek bar dialog to the helper. Each progress change is converted by
 * VoiceSeekBar.fromPercent into owner.db and refreshes the info text. The service receives the
 * value through setDb only when the user releases the bar.
 */
package com.selrara.fiinote.editor;

import android.os.RemoteException;
import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
{
    
    final RecordHelper owner;
    
    SeekBarChangeListener(RecordHelper owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // fromUser is ignored, so programmatic progress changes also rewrite db.
        owner.db = VoiceSeekBar.fromPercent(progress);
        if (owner.infoView != null)
        {
            owner.infoView.setText(owner.getSilentInfo());
        }
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
        
    }
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
        if (owner.recordService != null)
        {
            try
            {
                // A remote failure is only logged, so the helper's db and the service's value can
                // then differ.
                owner.recordService.setDb(owner.db);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }
}
