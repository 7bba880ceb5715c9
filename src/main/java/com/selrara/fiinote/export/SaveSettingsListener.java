/*
 * Apply button handler for the export preview dialog. It saves the chosen options to AppSettings,
 * calls the handler's onApply and dismisses the dialog. Paper line, background and format choices
 * are always saved. Paper size, resolution and PDF options are saved only in mode 4, and charset
 * and line ending only in mode 1 with a charset list.
 */
package com.selrara.fiinote.export;

import android.content.DialogInterface;

import com.selrara.fiinote.R;

final class SaveSettingsListener implements DialogInterface.OnClickListener {

    private final int mode;
    private final ExportHandler callback;
    final ExportPreviewDialog owner;

    SaveSettingsListener(final ExportPreviewDialog ref, final int mode, final ExportHandler handler) {
        this.owner = ref;
        this.mode = mode;
        this.callback = handler;
    }

    @Override
    public final void onClick(final DialogInterface dlg, final int which) {
        com.selrara.fiinote.fileops.AppSettings.setSharePaperLine(this.owner.paperLineCheck.isChecked());
        com.selrara.fiinote.fileops.AppSettings.setSharePaperBackground(this.owner.paperBackgroundCheck.isChecked());
        if (this.mode == 4) {
            com.selrara.fiinote.fileops.AppSettings.setPaperIndex(this.owner.paperSizeSpinner.getSelectedItemPosition());
            com.selrara.fiinote.fileops.AppSettings.setPaperResolution(this.owner.paperResolutionSpinner.getSelectedItemPosition());
            // PDF spinner position 0 turns the reference line off and any other position turns it
            // on; only position 2 also enables text reflow.
            com.selrara.fiinote.fileops.AppSettings.setShowPdfRefline(this.owner.pdfOutputSpinner.getSelectedItemPosition() != 0);
            com.selrara.fiinote.fileops.AppSettings.setTextReflow(this.owner.pdfOutputSpinner.getSelectedItemPosition() == 2);
        }
        if (this.owner.charsetNames != null && this.mode == 1) {
            com.selrara.fiinote.fileops.AppSettings.setCharset(this.owner.charsetNames[this.owner.charsetSpinner.getSelectedItemPosition()]);
            com.selrara.fiinote.fileops.AppSettings.setCrlf(this.owner.crlfSpinner.getSelectedItemPosition());
        }
        // PNG is stored as the opposite of the jpg radio choice.
        com.selrara.fiinote.fileops.AppSettings.setExportPng(this.owner.jpgGroup.getCheckedRadioButtonId() != R.id.jpg);
        com.selrara.fiinote.fileops.AppSettings.setExportHtml(this.owner.htmlRadio.isChecked());
        this.callback.onApply();
        // Dismiss rather than cancel, so the dialog's cancel listener does not run after applying.
        dlg.dismiss();
    }
}
