/*
 * Reacts to a change of the output format radio group. Paper line and paper background are enabled
 * only when jpg is chosen, and the preview is then rebuilt with the owner's context and callback.
 */
package com.selrara.fiinote.export;

import android.widget.RadioGroup;

import com.selrara.fiinote.R;

final class FormatChangeListener implements RadioGroup.OnCheckedChangeListener {

    final ExportPreviewDialog owner;

    FormatChangeListener(final ExportPreviewDialog ref) {
        this.owner = ref;
    }

    @Override
    public final void onCheckedChanged(final RadioGroup group, final int checkedId) {
        this.owner.paperBackgroundCheck.setEnabled(checkedId == R.id.jpg);
        this.owner.paperLineCheck.setEnabled(checkedId == R.id.jpg);
        ExportPreviewDialog.refreshPreview(this.owner, this.owner.context, this.owner.callback);
    }
}
