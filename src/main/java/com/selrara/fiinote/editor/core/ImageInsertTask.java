/*
 * Copies or links a picked image file into the current note's attachment folder, decodes it
 * through the shared BitmapCache and hands the bitmap to SelectionHandler.insertImage.
 * runInBackground does the file and decode work and returns a Boolean, and onResult acts only on a
 * true result. On success it refreshes the page bitmap and, when no target shape was given,
 * switches the editor mode. Every cache access happens while holding the BitmapCache.instance
 * monitor.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.core.shape.LinkShape;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.filter.CachedBitmap;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;

final class ImageInsertTask implements BackgroundTask {
    final SelectionHandler owner;
    private final File file;
    private final boolean compress;
    private final boolean keepName;
    private final int targetSize;
    private final LinkShape target;
    private final boolean wide;
    private final String fileName;

    ImageInsertTask(SelectionHandler owner, File file, boolean compress, boolean keepName, int targetSize, LinkShape target, boolean wide, String fileName) {
        this.owner = owner;
        this.file = file;
        this.compress = compress;
        this.keepName = keepName;
        this.targetSize = targetSize;
        this.target = target;
        this.wide = wide;
        this.fileName = fileName;
    }

    /**
     * Returns false when the source is missing, renameWithHash gives null, or the cache cannot
     * load the copy; otherwise it inserts the image and returns true. With compress set, a 12 MiB
     * file stays where it is and is named by its absolute path. A 5 MiB file goes into the
     * attachment folder under the name renameWithHash gives it.
     */
    private Boolean decodeImage() {
        if (!file.exists()) return false;

        File imageFile;
        // large files are linked in place instead of being copied
        if (compress && file.length() > 10 * 1048576) {
            imageFile = file;
        } else {
            String ext = compress ? AppUtils.getExtension(file.getName()) : ".jpg";
            imageFile = AppUtils.renameWithHash(file, AppSettings.currentHint.getAttachDir(), ext, keepName);
            if (imageFile == null) return false;
        }

        if (compress) {
            String path = imageFile.getAbsolutePath();
            String ext = AppUtils.getExtension(imageFile.getName());
            // Replaces the last ext.length() characters of the path with .jpg to get the sidecar
            // path the cache reads and writes.
            String jpegPath = path.substring(0, path.length() - ext.length()) + ".jpg";
            File jpegFile = new File(jpegPath);

            // A linked file whose sidecar already exists is loaded from the cache instead of
            // decoding the large original again. A null entry still inserts, with a null bitmap
            // and scale 1.
            if (imageFile == file && jpegFile.exists()) {
                synchronized (BitmapCache.instance) {
                    CachedBitmap entry = BitmapCache.instance.load(jpegFile.getAbsolutePath(), owner.note.selectionEnd, owner.note.scrollPosition,
                            imageFile == file ? path : imageFile.getName());
                    SelectionHandler.insertImage(owner, entry == null ? null : entry.bitmap, imageFile == file ? path : imageFile.getName(),
                            entry == null ? 1 : entry.scale, targetSize, target, wide, fileName);
                }
            } else {
                // Otherwise the whole file is decoded at scale 1, and a successful decode is saved
                // to the sidecar path so a later load can reuse it.
                Bitmap bmp = BitmapFactory.decodeFile(path);
                SelectionHandler.insertImage(owner, bmp, imageFile == file ? path : imageFile.getName(), 1, targetSize, target, wide, fileName);
                if (bmp != null)
                    synchronized (BitmapCache.instance) {
                        BitmapCache.instance.save(bmp, jpegPath, 1, imageFile == file ? path : imageFile.getName(), null);
                    }
            }
        } else {
            synchronized (BitmapCache.instance) {
                // Without compress the cache loads the copy at a size taken from
                // owner.note.selectionEnd, doubled when wide. A failed load deletes the copy so no
                // unused file stays in the attachment folder.
                CachedBitmap entry = BitmapCache.instance.load(imageFile, wide ? owner.note.selectionEnd * 2 : owner.note.selectionEnd,
                        owner.note.scrollPosition);
                if (entry == null) {
                    imageFile.delete();
                    return false;
                }
                SelectionHandler.insertImage(owner, entry.bitmap, imageFile.getName(), entry.scale, targetSize, target, wide, fileName);
            }
        }
        return true;
    }
    @Override
    public final Object runInBackground() {
        return decodeImage();
    }
    @Override
    public final void onResult(Object result) {
        if (result == null || !((Boolean) result)) return;
        // Repeats the in-place size test and shows the prompt_soft_link message when the image was
        // linked rather than placed in the attachment folder.
        if (compress && file.length() > 10 * 1048576) {
            owner.note.topMenu.show(owner.note.getString(R.string.prompt_soft_link), null, null, null, null, null, true, false, false, 0, true);
        }
        owner.editor.pageView.refreshBitmap();
        // When a target shape was passed, no mode change or hint follows; only the page refresh
        // above runs.
        if (target == null) {
            if (wide) {
                owner.note.onModeChanged(3, true);
            } else {
                // If activeTarget is already 4 the mode is not entered again; the last item is
                // selected and the view redrawn instead.
                if (owner.note.activeTarget == 4) {
                    owner.selectLastItem();
                    owner.editor.invalidate();
                } else {
                    owner.note.onModeChanged(4, true);
                }
                Toast.makeText(owner.note, R.string.insert_pic_hint, Toast.LENGTH_LONG).show();
            }
        }
    }
}
