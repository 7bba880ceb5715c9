/*
 * Polling task posted on the helper's handler. It copies the recording flags and counters from the
 * service into the helper, redraws the top-menu entry, makes the seek bar repaint, and reposts
 * itself every 100 ms while the seek bar dialog is open, or every 500 ms otherwise.
 */
package com.selrara.fiinote.editor;

import android.os.RemoteException;

/**
 * 更新录音框信息
 */
final class RecordUpdater implements Runnable
{
    
    final RecordHelper owner;
    
    RecordUpdater(RecordHelper owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void run()
    {
        try
        {
            boolean f = owner.recordService.isFile();
            boolean r = owner.recordService.isRecording();
            int flag = owner.recordService.flag();
            owner.randomDb = owner.recordService.getRondomDb();
            owner.recorderTime = owner.recordService.getRecorderTime();
            owner.silentTime = owner.recordService.getSilentTime();
            owner.fileSize = owner.recordService.getFileSize();
            // Only flags 10 and 20 redraw, with silent false and true respectively; other values
            // update the counters without redrawing.
            if (flag == 10)
            {
                owner.showRecordStatus(false, r, f);
            }
            else if (flag == 20)
            {
                owner.showRecordStatus(true, r, f);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        
        // The repost below runs even after a RemoteException, so only removeCallbacks in
        // stopRecord or unbindRecordService ends polling.
        if (owner.seekBarActive && owner.seekBar != null)
        {
            owner.seekBar.invalidate();
        }
        // 再次刷新UI
        owner.handler.postDelayed(owner.updateTask, owner.seekBarActive ? 100 : 500);
    }
    
}
