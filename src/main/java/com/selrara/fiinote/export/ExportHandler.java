/*
 * Contract between the export preview dialog and an exporter for applying, cancelling and building
 * a preview file from the chosen options.
 */
package com.selrara.fiinote.export;

public interface ExportHandler {
    void onApply();

    void onCancel();

    PreviewResult buildPreview(boolean trimToPhoto, boolean paperLine, boolean paperBackground, boolean jpg, int paperSize, int paperResolution, String charset, boolean exportHtml, boolean pdfOutputFirst, boolean pdfOutputLast, int maxWidth, int maxHeight);
}
