/*
 * Replaces a run of text with an image loaded from disk through the shared BitmapCache. The image
 * is sized and placed relative to either fixed font metrics or the metrics of a HandwriteCache
 * style. It is stored as a scale percentage, a flags byte, an optional colour and just the file
 * name. On reading, the name is turned back into an absolute path inside the note's attach folder.
 * The Editable2 and Transformable hooks set scale, colour and the bold/italic bits, which also
 * serve as the marked/flagged state.
 */
package com.selrara.fiinote.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.selrara.fiinote.editor.core.write.HandwriteCache;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.filter.CachedBitmap;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.File;
import java.io.IOException;

public final class ImageAttachmentSpan extends ReplacementSpan implements SpanMarker, Editable2, Transformable, SerializableSpan {
    /**
     * Absolute file path once readFrom or makeAbsolute has run; writeTo serializes only its
     * file-name part.
     */
    private String path;
    private final transient int styleIndex;
    /**
     * When null, getSize and draw use the metrics of the HandwriteCache entry at styleIndex
     * instead.
     */
    private final Paint.FontMetricsInt fontMetrics;

    private int color;
    /**
     * Display multiplier on top of the bitmap's cached size; it is stored as a rounded percentage.
     */
    private float scale = 1;
    private boolean bold;
    private boolean italic;

    protected ImageAttachmentSpan(final int styleIndex,
                                  final Paint.FontMetricsInt fontMetrics) {
        this.styleIndex = styleIndex;
        this.fontMetrics = fontMetrics;
    }

    /**
     * Path-only instance: fontMetrics stays null, so sizing follows HandwriteCache style 0.
     */
    public ImageAttachmentSpan(final String text) {
        path = text;

        styleIndex = 0;
        fontMetrics = null;
    }

    private ImageAttachmentSpan(final String text,
                                final int color,
                                final float scale,
                                final boolean bold,
                                final boolean italic,
                                final Paint.FontMetricsInt fontMetricsInt,
                                final int index) {
        path = text;
        this.color = color;
        this.scale = scale;
        this.bold = bold;
        this.italic = italic;

        fontMetrics = fontMetricsInt;
        styleIndex = index;
    }

    @Override
    public void transform(final float s, final Matrix matrix) {
        // Only the scale factor is kept; the matrix argument is ignored.
        this.scale = s;
    }

    @Override
    public int getTypeId() {
        return 33;
    }

    @Override
    public int readFrom(final String src, final String dst, final int version,
                        final DataReader reader, final int[] readState /*Not used*/)
            throws IOException {
        // The stored byte is a percentage, so 80 becomes a scale of 0.8.
        this.scale = reader.readByte() / 100f;

        final int flags = reader.readByte();
        this.bold = (flags & 1) == 1;
        this.italic = (flags & 2) == 2;

        // The return value counts what was consumed: 2 for the scale and flag bytes, 3 more for a
        // colour, then 1 for the string's length prefix plus its characters.
        int length = 2;
        if ((flags & 32) == 32) {
            this.color = AppUtils.readRgb(reader);
            length += 3;
        }

        path = reader.readShortString();
        length++;

        if (path != null) {
            length += path.length();
            // Without both note ids the path stays as stored, which is just a file name.
            if (src != null && dst != null) {
                final NoteEntry entry = NoteManager.findNote(src, NoteManager.findStore(dst));
                // A note not found in the destination store is treated as living in the unfiled
                // folder.
                final String folder = entry == null ? "##notes/##unfiled" : entry.folder;
                final String p = AppSettings.load((Context) null).appDir
                        + NoteManager.rootDir(folder) + src + ".notz/" + "attach/"
                        + AppUtils.getFileName(path);
                path = p;
            }
        }
        return length;
    }

    /**
     * Every caller here holds the lock on BitmapCache.instance while using the result.
     */
    private CachedBitmap loadBitmap() {
        return BitmapCache.instance.load(new File(path), 0, 0);
    }

    private int getScaledWidth() {
        synchronized (BitmapCache.instance) {
            final CachedBitmap bitmap = loadBitmap();
            if (bitmap == null) {
                return 0;
            }
            // Width in pixels after the cache's bitmap scale and the app-wide scale, but without
            // this span's scale; 0 when the image cannot be loaded.
            return (int) (bitmap.scale * bitmap.bitmap.getWidth() * AppSettings.scale);
        }
    }

    private int getScaledHeight() {
        synchronized (BitmapCache.instance) {
            final CachedBitmap bitmap = loadBitmap();
            if (bitmap == null) {
                return 0;
            }
            return (int) (bitmap.scale * bitmap.bitmap.getHeight() * AppSettings.scale);
        }
    }

    @Override
    public void setOffset(final int level) {
    }

    @Override
    public void reset(final Matrix matrix) {
        // Back to the defaults: no colour, unit scale, neither bold nor italic.
        color = 0;
        scale = 1;
        bold = false;
        italic = false;
    }

    @Override
    public void writeTo(final DataWriter writer) throws IOException {
        // Scale is written as a percentage rounded to nearest, so 1.234 writes 123.
        writer.writeLength((int) (0.5f + 100 * scale));

        int flags = bold ? 1 : 0;
        flags += italic ? 2 : 0;
        // Bit 32 tells readFrom that three colour bytes follow. A colour of 0 is not written and
        // reads back as 0.
        flags += color != 0 ? 32 : 0;

        writer.writeLength(flags);
        if (color != 0) {
            AppUtils.writeMedium(writer, color);
        }
        // Only the file name is written; readFrom rebuilds the directory from the note ids.
        writer.writeString(getPath());
    }

    public void makeAbsolute(final String noteId, final String folder) {
        if (noteId != null && folder != null) {
            // Keeps the file name and swaps the directory for the given note's attach folder; if
            // either argument is null, nothing changes.
            this.path = NoteFile.buildAttachDirPath(noteId, folder) + AppUtils.getFileName(path);
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
    }

    @Override
    public SerializableSpan copy() {
        return new ImageAttachmentSpan(path, color, scale, bold, italic, fontMetrics, styleIndex);
    }

    @Override
    public void setValue(final int value) {
        this.color = value;
    }

    @Override
    public void setSelected(final boolean selected) {
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void setMarked(final boolean m) {
        // The marked state is held in the bold field and serialized as flag bit 1.
        this.bold = m;
    }

    @Override
    public void setFlagged(final boolean f) {
        // The flagged state shares the italic field and is serialized as flag bit 2.
        this.italic = f;
    }

    @Override
    public boolean isMarked() {
        return this.bold;
    }

    @Override
    public boolean isFlagged() {
        return this.italic;
    }

    @Override
    public int getWidth() {
        // Scale as an integer percentage, so 1.25 gives 125.
        return (int) (100 * scale);
    }

    @Override
    public int getVersion() {
        return 117;
    }

    @Override
    public int getSize(final Paint paint, final CharSequence text, final int start,
                       final int end, final Paint.FontMetricsInt fontMetricsInt) {
        // With fixed font metrics, the zoom z comes from the font's top; otherwise it comes from
        // the handwriting style's zoom percentage. The width adds a gap of line height times
        // lineSpacings[0] percent to the zoomed image width. For example, z 1, scaled width 200,
        // scale 1, top -20, bottom 5 and spacing 40 give 200 + 25 * 0.4 = 210.
        final Paint.FontMetricsInt fm = fontMetrics != null ? fontMetrics :
                HandwriteCache.getInstance(styleIndex).m;
        if (fm != null) {
            final float z = fontMetrics != null ?
                    (fm.top / -23.24f / AppSettings.scale) :
                    (HandwriteCache.getInstance(styleIndex).zoomPercent / 100f);

            if (fontMetricsInt != null) {
                // The line's ascent and descent come from the metrics times the span's scale, so
                // the line grows with the image.
                fontMetricsInt.top = fontMetricsInt.ascent = (int) (fm.top * scale);
                fontMetricsInt.bottom = fontMetricsInt.descent = (int) (fm.bottom * scale);
            }
            return (int) (z * (getScaledWidth() * scale) +
                    (fm.bottom - fm.top) * AppSettings.lineSpacings[0] / 100f);
        }
        // With no metrics at all, the width is just the cached image width and the span's scale is
        // ignored.
        return getScaledWidth();
    }

    @Override
    public void clearState() {
    }

    public String getPath() {
        // Returns null when no path was set.
        return path == null ? null : AppUtils.getFileName(path);
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start, final int end,
                     final float x, int top, final int y, final int bottom, final Paint paint) {
        // Draws only when the clip is empty or wider than AppSettings.minFlingVelocity pixels.
        if (!canvas.getClipBounds(RichTextCodec.tempRect) ||
                RichTextCodec.tempRect.width() > AppSettings.minFlingVelocity) {
            synchronized (BitmapCache.instance) {
                final CachedBitmap bitmap = loadBitmap();
                if (bitmap != null) {
                    // The zoom multiplies the span scale, the app scale, the cache's bitmap scale
                    // and, when metrics exist, hwScale.
                    float z = scale * AppSettings.scale;
                    z *= bitmap.scale;

                    float hwScale = 1;
                    final Paint.FontMetricsInt fm = this.fontMetrics != null ? this.fontMetrics :
                            HandwriteCache.getInstance(styleIndex).m;
                    if (fm != null) {
                        hwScale = fontMetrics != null ?
                                (fm.top / -23.24f / AppSettings.scale) :
                                (HandwriteCache.getInstance(styleIndex).zoomPercent / 100f);
                        z *= hwScale;
                    }

                    matrix.setScale(z, z);
                    // The drawn height is bitmap height times z, which equals hwScale *
                    // getScaledHeight() * scale. Shifting up by that amount puts the image's
                    // bottom edge on the baseline y.
                    matrix.postTranslate(x, y - hwScale * getScaledHeight() * scale);
                    canvas.drawBitmap(bitmap.bitmap, matrix, PaintPool.smoothPaint);
                }
            }
        }
    }
    
    /**
     * A single shared matrix, touched only inside the BitmapCache.instance lock.
     */
    private static Matrix matrix = new Matrix();
}
