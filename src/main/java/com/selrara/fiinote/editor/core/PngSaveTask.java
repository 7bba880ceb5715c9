/*
 * Renders a group element into an off-screen bitmap, saves it as a PNG in the current note's
 * attachment folder, and rewrites the group in place so it refers to that PNG as an image.
 * runInBackground does the drawing, saving and rewriting. onResult refreshes the page bitmap and
 * schedules a history save whatever the result was.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;

import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.core.shape.GroupElement;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.filter.CachedBitmap;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.notes.NoteEntry;

import java.io.File;

final class PngSaveTask implements BackgroundTask {
    final SelectionHandler owner;
    private final GroupElement pathItem;

    PngSaveTask(SelectionHandler owner, GroupElement pathItem) {
        this.owner = owner;
        this.pathItem = pathItem;
    }

    /**
     * Returns false when no bitmap can be allocated or the PNG cannot be saved, and leaves the
     * group untouched in both cases.
     */
    private Boolean renderToPng() {
        CachedBitmap entry = BitmapCache.allocate(
                (int) this.pathItem.bounds.width(),
                (int) this.pathItem.bounds.height(),
                -2, 0);

        if (entry == null) return false;

        Canvas canvas = new Canvas(entry.bitmap);
        // Scaling by 1/entry.scale and shifting by the bounds' top-left maps the group's bounds
        // onto the bitmap. For 400x200 bounds and a 200x100 bitmap with scale 2, the drawing fills
        // the whole bitmap.
        canvas.scale(1.0f / entry.scale, 1.0f / entry.scale);
        canvas.translate(-this.pathItem.bounds.left, -this.pathItem.bounds.top);

        // Sets the shared fill paint to transparent before the brush draws with it.
        PaintPool.fillPaint.setColor(Color.TRANSPARENT);
        BrushRegistry.DEFAULT.getBrush(this.pathItem.type).drawLabelEx(owner.note, BrushRegistry.DEFAULT, canvas, this.pathItem, new Path(),
                AppSettings.currentHint.getScale(owner.note.selectionEnd), AppSettings.currentHint.noteId, AppSettings.currentHint.storage,
                AppSettings.currentHint.rtl, AppSettings.currentHint.getLineSpacingIndex(), false);

        // A new id gives the PNG a fresh file name, and mkdirs creates the attachment folder if it
        // is not there yet.
        String imgName = NoteEntry.newId() + ".png";
        File dir = new File(AppSettings.currentHint.getAttachDir());
        dir.mkdirs();

        synchronized (BitmapCache.instance) {
            if (BitmapCache.instance.save(entry.bitmap, new File(dir, imgName).getAbsolutePath(), 1, imgName, Bitmap.CompressFormat.PNG) == null) return false;
        }

        // turn the group into an image item backed by the saved PNG
        GroupElement item = this.pathItem;
        int w = entry.bitmap.getWidth();
        int h = entry.bitmap.getHeight();
        float scale = entry.scale;
        item.label = imgName;
        item.width = w;
        item.height = h;
        // setScale replaces the whole transform and the translate puts the bitmap back at the
        // bounds' corner. In the example above, the 200x100 image again covers the 400x200 area.
        item.transform.setScale(scale, scale);
        item.transform.postTranslate(item.bounds.left, item.bounds.top);
        // The outline is rebuilt as the image rectangle mapped through the new transform,
        // replacing the old shape outline.
        item.outline.rewind();
        item.outline.addRect(0, 0, item.width, item.height, Path.Direction.CCW);
        item.outline.transform(item.transform);
        return true;
    }
    @Override
    public final Object runInBackground() {
        return renderToPng();
    }
    @Override
    public final void onResult(Object result) {
        owner.editor.pageView.refreshBitmap();
        owner.note.historyHolder.scheduleSave();
    }
}
