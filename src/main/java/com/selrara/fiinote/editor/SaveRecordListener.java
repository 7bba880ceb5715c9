/*
 * Handles the insert button of the info dialog. It shows a progress dialog with the processing
 * prompt that runs SaveRecordTask, which renames the recording through the service and then
 * attaches it to the note.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.ProgressTaskDialog;

/**
 * 保存录音文件为笔记
 */
final class SaveRecordListener implements DialogInterface.OnClickListener
{
    final RecordHelper owner;
    
    SaveRecordListener(RecordHelper owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        new ProgressTaskDialog(owner.activity, R.string.prompt_processing, -1, new SaveRecordTask(this)).show();
    }
}
