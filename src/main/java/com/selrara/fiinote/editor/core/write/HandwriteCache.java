/*
 * Caches rendered handwriting glyphs in one shared off-screen bitmap, so text can be drawn by
 * copying pixels instead of re-stroking ink on every frame. setZoom sets the font metrics, the row
 * height and the bitmap size. createChar and obtainCached build glyph states and register them in
 * the slot list. On first use, draw has place() give a glyph a cell and render it there, then
 * copies and tints that cell, and it strokes the ink directly when the glyph cannot be cached.
 * drawTextRun is a static path that always strokes; instance methods lock on the cache, the static
 * path on a separate lock.
 */
package com.selrara.fiinote.editor.core.write;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;

import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.text.TextStyleState;

public final class HandwriteCache {

    /**
     * Zoom in percent; 0 means the bitmap was released, so a later setZoom with any nonzero value
     * cannot return early and rebuilds everything.
     */
    public int zoomPercent;
    private Bitmap bitmap;
    /**
     * Height of one cache row: the pen padding plus 1.41 times the 29.2-unit line box, set in
     * setZoom; glyphs taller than this are shrunk or drawn directly.
     */
    private int lineHeight;
    private Canvas canvas;
    /**
     * Slot list that gives each placed glyph a cell in the bitmap; cleared whenever a new bitmap
     * is created.
     */
    private CircularList slots = new CircularList();

    public static final Paint clearPaint;

    private Rect dstRect = new Rect();
    private Rect srcRect = new Rect();
    /**
     * Color of the filter currently set on textPaint, 0 meaning none, so draw only allocates a new
     * filter when the tint changes.
     */
    private int currentColor;

    /**
     * Uses the font metrics from setZoom, not the row height field. With scale 2 and zoom 1, top
     * is (int)(-46.48 + 0.5) = -45 and bottom is -45 + 58 = 13, giving 58.
     */
    public int getLineHeight() {
        return m.bottom - m.top;
    }

    public float getZoom() {
        return zoomPercent / 100f;
    }

    /**
     * Holds the single cache; getInstance(num) throws ArrayIndexOutOfBoundsException for any index
     * but 0.
     */
    private final static HandwriteCache instances[] = new HandwriteCache[1];
    /**
     * Guards the static drawTextRun, whose callers share linePaint and backgroundPaint.
     */
    private final static Object lock = new Object();

    static {
        instances[0] = new HandwriteCache();
    }

    public static HandwriteCache getInstance() {
        return instances[0];
    }

    public static HandwriteCache getInstance(int num) {
        return instances[num];
    }

    /**
     * Passed into every TextStyleState that createChar builds; always 0 here.
     */
    private final int index;

    private HandwriteCache() {
        index = 0;
    }

    /**
     * Metrics rewritten by setZoom; top and bottom give the line box used by measureWidth and the
     * minimum descent in place().
     */
    public Paint.FontMetricsInt m = new Paint.FontMetricsInt();

    private static Paint textPaint = new Paint();

    public static Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static Paint backgroundPaint = new Paint();

    public final static Paint highlightPaint = new Paint();

    static {
        strokePaint.setStyle(Style.STROKE);
        strokePaint.setStrokeCap(Cap.ROUND);

        linePaint.setStyle(Style.STROKE);
        linePaint.setStrokeCap(Cap.ROUND);

        backgroundPaint.setStyle(Style.FILL);
        highlightPaint.setStyle(Style.FILL);
    }

    /**
     * resizeBitmap(0, 0) recycles each bitmap and also zeroes zoomPercent.
     */
    public static void releaseAll() {
        for (int i = 0; i < instances.length; i++) {
            synchronized (instances[i]) {
                instances[i].resizeBitmap(0, 0);
            }
        }
    }

    static {
        clearPaint = new Paint();
        clearPaint.setStyle(Style.FILL);
        // CLEAR mode erases a cell to transparent before a glyph is rendered into it.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Run width plus the level's spacing percent of the line height. With width 30, top -23,
     * bottom 6 and spacing 50, the result is (int)(30 + 29 * 0.5) = 44.
     */
    public static int measureWidth(TextStyleState state, int top, int bottom) {
        return (int) (state.run.getScaledWidth() + (bottom - top) * AppSettings.lineSpacings[state.level] / 100.0F);
    }

    /**
     * Draws one glyph at baseline. It rescales the run to the cache zoom and paints any highlight.
     * It then copies the cached cell or strokes the ink directly, and it finishes with the bar
     * decorations.
     */
    public void draw(Canvas canvas, int left, int baseline, int top, int bottom, TextStyleState state,
                     boolean night) {
        synchronized (HandwriteCache.this) {

            float zoom = zoomPercent / 100f;
            int width = AppSettings.toPixels(zoom);
            state.run.rescale(zoom);

            if (state.backColor != 0) {// background
                // Keeps only the RGB of backColor and forces alpha to 0xc0, so a highlight is
                // always partly transparent.
                highlightPaint
                        .setColor(0xc0000000 | (state.backColor & 0xffffff));
                canvas.drawRect(left, top, left + measureWidth(state, m.top, m.bottom), bottom,
                        highlightPaint);
            }
            // && binds tighter here, so dirty and width == -1 together mark a glyph that never
            // fits in the cache. place() must run before the rectangles below, because it can
            // change scale, descent and the slot position held in width and ascent.
            if (suspended || bitmap == null || state.placed && (state.width == -1)
                    || (int) (state.run.getScaledDepth() - state.run.getScaledHeight() + width) > lineHeight
                    || !place(state, night, null)) {
                // Compact glyphs in plain black take the link color; in night mode other colors
                // pass through AppUtils.orDefaultColor.
                int color = state.compact
                        && state.color == Color.BLACK ? AppSettings.load(null).linkColor : night ? AppUtils
                        .orDefaultColor(state.color) : state.color;
                drawGlyph(canvas, state, color, left, baseline, strokePaint, width, zoom, true,
                        1.0f);
                drawDecorations(canvas, state, left, baseline, strokePaint, m, state.dark || night,
                        zoom);
                return;
            }

            // dstRect is the glyph's cell in the cache bitmap and is passed to drawBitmap as the
            // source. srcRect is the target on the canvas: the cell scaled by 1/scale, with its
            // top at baseline minus descent/scale. With scale 0.5, a 40-pixel cell is drawn 80
            // pixels wide.
            dstRect.set(state.width, state.ascent,
                    (int) (state.width + state.run.getScaledWidth() * (state.scale) + width), state.ascent
                            + lineHeight);
            srcRect.set(left, (int) (.5f + (baseline - state.descent / state.scale)), (int) (left
                            + (dstRect.width() / (state.scale))),
                    (int) (.5f + (baseline - state.descent / state.scale + dstRect.height()
                            / (state.scale))));

            // Multicolor runs keep their cached colors, so any tint is removed.
            if (state.run.multicolor) {
                if (currentColor != 0) {
                    currentColor = 0;
                    textPaint.setColorFilter(null);
                }
            } else {
                int color = state.compact
                        && state.color == Color.BLACK ? AppSettings.load(null).linkColor
                        : (!state.dark && !night) ? state.color : AppUtils
                        .orDefaultColor(state.color);
                // cachedHeight holds the color that place() rendered the cell in; when it matches,
                // no tint is needed and 0 stands for no filter.
                if (color == state.cachedHeight)
                    color = 0;
                if (currentColor != color) {
                    currentColor = color;
                    // SRC_ATOP recolors the cached pixels but keeps their alpha, so a cell can be
                    // drawn in any color.
                    if (currentColor != 0)
                        textPaint.setColorFilter(new PorterDuffColorFilter(currentColor,
                                PorterDuff.Mode.SRC_ATOP));
                    else
                        textPaint.setColorFilter(null);
                }
            }

            canvas.drawBitmap(bitmap, dstRect, srcRect, textPaint);

            drawDecorations(canvas, state, left, baseline, strokePaint, m, state.dark
                    || night, zoom);
        }
    }

    /**
     * Strokes a run directly without the cache, using the caller's metrics m.
     */
    public static void drawTextRun(Canvas canvas, int left, int baseline, int top, int bottom,
                                   TextStyleState state, Paint.FontMetricsInt m, boolean night) {
        synchronized (lock) {

            // Inverts the m.top formula of setZoom to recover the zoom: with scale 2 and m.top
            // -69, the zoom is 69 / 23.24 / 2 ≈ 1.48.
            float zoom = m.top / -23.24f / AppSettings.scale;
            state.run.rescale(zoom);

            if (state.backColor != 0) {// background
                backgroundPaint
                        .setColor(0xc0000000 | (state.backColor & 0xffffff));
                canvas.drawRect(left, top, left + measureWidth(state, m.top, m.bottom), bottom,
                        backgroundPaint);
            }
            int color = state.compact
                    && state.color == Color.BLACK ? AppSettings.load(null).linkColor : night ? AppUtils
                    .orDefaultColor(state.color) : state.color;
            drawGlyph(canvas, state, color, left, baseline, linePaint,
                    AppSettings.toPixels(zoom), zoom, false, state.scale);
            drawDecorations(canvas, state, left, baseline, linePaint, m, state.dark || night, zoom);
        }
    }

    /**
     * Hidden runs get the full bold width and other runs that width divided by 1.7. The ink starts
     * half the padding width to the right of left.
     */
    private static void drawGlyph(Canvas canvas, TextStyleState state, int color, float left, float baseline, Paint paint,
                                  int width, float zoom, boolean clear, float exScale) {
        AppSettings dstate = AppSettings.load(null);
        if (state.hidden) {
            paint
                    .setStrokeWidth(dstate.boldWidth * AppSettings.scale * zoom
                            * state.run.scale);
        } else {
            paint.setStrokeWidth(dstate.boldWidth * AppSettings.scale * zoom
                    * state.run.scale / 1.7f);
        }
        paint.setColor(color);
        state.run.draw(canvas, left + width / 2f, baseline, paint, color, state.hidden, zoom,
                exScale, clear);
    }

    /**
     * Bold or compact runs get a filled bar below the baseline, and italic runs get one a third of
     * the ascent from it. Each bar is measureWidth wide and scale * zoom * run.scale thick. The
     * style goes back to STROKE after each bar, because the same paint is used to stroke glyphs.
     */
    private static void drawDecorations(Canvas canvas, TextStyleState state, int left, int baseline, Paint paint,
                                        Paint.FontMetricsInt m, boolean night, float zoom) {

        paint.setStrokeWidth(AppSettings.scale);
        int color = state.compact
                && state.color == Color.BLACK ? AppSettings.load(null).linkColor : night ? AppUtils
                .orDefaultColor(state.color) : state.color;
        paint.setColor(color);

        if (state.bold || state.compact) {
            float y = baseline + 2.4444444f * AppSettings.scale * zoom * state.run.scale;
            paint.setStyle(Style.FILL);
            canvas.drawRect(left, y,
                    left + measureWidth(state, m.top, m.bottom),
                    y + AppSettings.scale * zoom * state.run.scale,
                    paint);
            paint.setStyle(Style.STROKE);
        }

        if (state.italic) {
            // Font ascent is negative, so this bar lies above the baseline.
            float y = baseline + 0.33333334f * m.ascent * state.run.scale;
            paint.setStyle(Style.FILL);
            canvas.drawRect(left, y,
                    left + measureWidth(state, m.top, m.bottom),
                    y + AppSettings.scale * zoom * state.run.scale, paint);
            paint.setStyle(Style.STROKE);
        }
    }

    /**
     * While true, draw bypasses the cache and strokes every glyph.
     */
    public boolean suspended;

    /**
     * When there is no bitmap, or the glyph plus padding is wider than the bitmap, the state gets
     * -1 values and a true flag where a fitting glyph gets zeros and false.
     */
    public TextStyleState createChar(InkStroke glyph, int level, boolean bold,
                                     int backColor, boolean italic, boolean compact, boolean dark) {
        TextStyleState state;
        synchronized (HandwriteCache.this) {

            int width = AppSettings.toPixels(zoomPercent / 100f);
            if (bitmap == null || width + glyph.getScaledWidth() > bitmap.getWidth()) {
                // the glyph doesn't fit.
                state = new TextStyleState(index, glyph, -1, -1, -1, level, bold,
                        backColor, AppSettings.load(null).wordSpacing, italic, compact, dark, true, 1);
            } else {
                state = new TextStyleState(index, glyph, 0, 0, 0, level, bold, backColor, AppSettings.load(
                        null).wordSpacing, italic, compact, dark, false, 1);
            }
        }
        return state;
    }

    /**
     * Uncacheable states (width -1) are copied. With a bitmap the state is inserted into the slot
     * list, and when that returns null an invalidated copy is used instead. With no bitmap the
     * same object is returned.
     */
    public TextStyleState obtainCached(TextStyleState state) {
        TextStyleState added;
        synchronized (HandwriteCache.this) {
            AppSettings.toPixels(zoomPercent / 100f);

            if (state.width == -1) {
                added = state.copy();
            } else if (bitmap != null) {
                added = slots.insertAfter(state);
                if (added == null) {
                    added = state.copy();
                    added.invalidate();
                }
            } else {
                added = state;
            }
        }
        return added;
    }

    /**
     * Rebuilds the metrics and bitmap for a new zoom and does nothing if the zoom is unchanged.
     * Sizes come from the display, or, with no context, from AppSettings.keyboardHeight and
     * navBarHeight; if either of those is 0 it returns without changes.
     */
    public void setZoom(Context context, int proposedZoom) {
        synchronized (HandwriteCache.this) {
            if (zoomPercent == proposedZoom)
                return;

            int h;
            int w;
            if (context == null) {
                if (AppSettings.keyboardHeight == 0 || AppSettings.navBarHeight == 0)
                    return;
                h = AppSettings.keyboardHeight;
                w = AppSettings.navBarHeight;
            } else {
                DisplayMetrics metrics = context.getResources()
                        .getDisplayMetrics();
                w = metrics.widthPixels;
                h = metrics.heightPixels;
            }
            Log.d("FreeNote", "reset handwr bmp");
            // zoomPercent is set before allocation, so after a failed allocation the new zoom
            // stays and bitmap is left null, and draw then strokes directly.
            zoomPercent = proposedZoom;

            float zoom = proposedZoom / 100f;

            Paint.FontMetricsInt m = this.m;
            textPaint.setTextSize(22f * AppSettings.scale * zoom);
            textPaint.getFontMetricsInt(m);

            // top and bottom are overwritten with fixed multiples of the scale, so the line box
            // does not depend on the font.
            m.top = (int) (-23.24f * AppSettings.scale * zoom + 0.5f);
            m.bottom = m.top
                    + (int) (29.2f * AppSettings.scale * zoom + 0.5f);

            float height = 1.41f * (29.2f * AppSettings.scale * zoom);

            lineHeight = (int) (AppSettings.toPixels(zoom) + height);

            // The budget is twice the screen area, laid out as one row lineHeight tall;
            // resizeBitmap folds it into more rows when it is too wide.
            float pixels = (w * h * 2f)
                    / lineHeight;

            try {
                resizeBitmap((int) pixels,
                        lineHeight);
            } catch (Throwable e) {
                // Any Throwable from allocation is swallowed; a FiiNoteBase context then clears
                // its selection UI.
                if (context != null && context instanceof FiiNoteBase) {
                    ((FiiNoteBase) context).clearSelectionUi();
                }
            }
        }
    }

    /**
     * A zero size releases the bitmap. Otherwise a width over the maximum becomes extra rows:
     * width 41000 with maximum 8000 gives 41000 / 8000 + 1 = 6 rows, so height 100 becomes 600 at
     * width 8000. A bitmap of the same size is kept as it is.
     */
    private void resizeBitmap(int width, int height) {
        if (width == 0 || height == 0) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            zoomPercent = 0;
        } else {
            int maxWidth = AppSettings.getMaxBitmapWidth();
            if (width > maxWidth) {
                // too wide: wrap into more rows instead
                height *= width / maxWidth + 1;
                width = maxWidth;
            }
            if (bitmap != null) {
                if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                    bitmap.recycle();
                    bitmap = null;
                } else {
                    return;
                }
            }
            bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_4444);
            // The canvas is reused and retargeted so it always draws into the current bitmap.
            if (canvas == null) {
                canvas = new Canvas(bitmap);
            } else {
                canvas.setBitmap(bitmap);
            }
            clearCache();
        }
    }

    public void clearCache() {
        synchronized (HandwriteCache.this) {
            // Slots are cleared only when a bitmap exists and zoomPercent is nonzero.
            if (bitmap != null && zoomPercent != 0) {
                slots.clear();
            }
        }
    }

    /**
     * Gives state a cell and renders it there. Returns false when slots.append finds no room, and
     * draw then strokes the glyph directly; lv is only passed through to append.
     */
    public boolean place(TextStyleState state, boolean night, TextStyleState lv) {
        synchronized (HandwriteCache.this) {
            int width = AppSettings.toPixels(zoomPercent / 100f);
            // On first placement, a glyph already linked in the slots is unlinked and scale is
            // shrunk so the padded glyph fits a row. With row 100, padding 10 and glyph height
            // 120, scale becomes 90 / 120 = 0.75.
            if (!state.placed) {
                state.placed = true;
                if (state.previous != null) {
                    slots.remove(state);
                }
                if ((int) ((state.run.getScaledDepth() - state.run.getScaledHeight()) * state.scale + width) > lineHeight) {
                    state.scale = ((float) (lineHeight - width))
                            / ((float) (state.run.getScaledDepth() - state.run.getScaledHeight()));
                }
            }

            if (state.previous == null) {

                // Offset from the cell top to the baseline, kept at least -m.top.
                state.descent = (int) (.5f + (width / 2f - state.run.getScaledHeight()
                        * state.scale));
                if (state.descent < -m.top)
                    state.descent = -m.top;

                if (!slots.append(state, bitmap.getWidth(), bitmap.getHeight(),
                        lineHeight, width, lv)) return false;

                Canvas canvas = this.canvas;

                dstRect.set(state.width, state.ascent,
                        (int) (state.width
                                + state.run.getScaledWidth() * (state.scale)
                                + width),
                        state.ascent + lineHeight);

                // Erases whatever the cell held before.
                canvas.drawRect(dstRect, clearPaint);

                int color = state.compact
                        && state.color == Color.BLACK ? AppSettings.load(null).linkColor : night ? AppUtils
                        .orDefaultColor(state.color) : state.color;
                // Records the color the cell was rendered in, so draw can skip tinting when the
                // color has not changed.
                state.cachedHeight = color;

                drawGlyph(canvas, state, color, state.width, state.ascent + state.descent,
                        strokePaint, width, zoomPercent / 100f, false,
                        state.scale);
            }

        }
        return true;
    }
}
