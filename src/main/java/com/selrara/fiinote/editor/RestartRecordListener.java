/*
 * Handles the stop button of the top menu: stopRecord runs first, so the info dialog opened next
 * shows the final counters in its title.
 */
package com.selrara.fiinote.editor;

import android.view.View;

/**
 * 停止录音&弹出录音信息对话框
 */
final class RestartRecordListener implements View.OnClickListener
{
    final RecordHelper owner;
    
    RestartRecordListener(RecordHelper owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(View v)
    {
        //先停止, 已进行数据刷新
        owner.stopRecord();
        owner.showInfoDialog();
    }
    
}
