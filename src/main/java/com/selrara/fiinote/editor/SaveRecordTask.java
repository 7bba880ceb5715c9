/*
 * Asks the service to rename the finished recording and attaches the result to the editor.
 * runInBackground only stores newPath. onResult reads it, attaches the file labelled with the
 * current date and time, resets the helper's counters, hides top-menu entries 3 and 4, and drops
 * the dialog reference.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

import java.util.Date;

/**
 * 录音文件转存.
 */
final class SaveRecordTask implements BackgroundTask
{
    final SaveRecordListener owner;
    
    SaveRecordTask(SaveRecordListener owner)
    {
        this.owner = owner;
    }
    
    /**
     * 相关路径.
     */
    String newPath;
    
    /**
     * Returns true in every case; a missing service or a failed rename leaves newPath null, which
     * onResult treats as nothing to attach.
     */
    private Boolean renameRecord()
    {
        if (owner.owner.recordService != null)
        {
            try
            {
                newPath = owner.owner.recordService.renameAudio();
            }
            catch (Exception e)
            {
            }
        }
        return true;
    }
    
    @Override
    public final Object runInBackground()
    {
        return renameRecord();
    }
    
    @Override
    public final void onResult(Object result)
    {
        if (newPath != null)
        {
            owner.owner.activity.editor.textInput.attachFile(AppUtils.toFile(newPath), AppSettings.dateTimeFormat.format(new Date()));
        }
        // The reset runs whether or not a file was attached, so a failed rename still clears the
        // recording entries.
        owner.owner.recorderTime = 0;
        owner.owner.fileSize = 0;
        owner.owner.silentTime = 0;
        owner.owner.activity.topMenu.hideIfCurrent(3);
        owner.owner.activity.topMenu.hideIfCurrent(4);
        owner.owner.dialog = null;
    }
}
