/*
 * Handles the option button of the recording top-menu entry by opening the seek bar dialog.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class SeekBarOpenListener implements View.OnClickListener
{
    final RecordHelper owner;
    SeekBarOpenListener(RecordHelper owner)
    {
        this.owner = owner;
    }
    @Override
    public final void onClick(View v)
    {
        owner.showSeekBarDialog();
    }
}
