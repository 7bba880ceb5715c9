/*
 * Runs the preview step that measureLayout starts: in the background it renders through
 * buildPreview with no fixed size, and on the result it closes the editor if nothing was produced
 * or opens ExportPreviewDialog with the preview path and size.
 */
package com.selrara.fiinote.export;

import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.editor.CompactFiiNote;

final class RenderCallback implements BackgroundTask {
    final ImageCaptureTask owner;
    private final boolean sharePaperLine;
    private final boolean sharePaperBackground;
    private final boolean exportJpeg;
    private final CompactFiiNote activity;

    RenderCallback(ImageCaptureTask owner, boolean sharePaperLine, boolean sharePaperBackground, boolean exportJpeg, CompactFiiNote activity) {
        this.owner = owner;
        this.sharePaperLine = sharePaperLine;
        this.sharePaperBackground = sharePaperBackground;
        this.exportJpeg = exportJpeg;
        this.activity = activity;
    }

    @Override
    public final Object runInBackground() {
        // A max size of zero makes renderImage use the measured content size and reserve room for
        // the footer.
        return owner.buildPreview(owner.cropEnabled,sharePaperLine, sharePaperBackground, exportJpeg, 0, 0, null, false, true, false, 0, 0);
    }

    @Override
    public final void onResult(Object result) {
        final PreviewResult previewResult=(PreviewResult)result;
        if(previewResult==null){
            activity.abortEditing();
        }else{
            // The sizes passed are the full-size dimensions that renderImage stored on the owner.
            new ExportPreviewDialog(activity, previewResult.path, owner,
                    owner.cropEnabled?5:4,3,owner.outputWidth,owner.outputHeight).show();

        }
    }
}
