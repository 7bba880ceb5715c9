/*
 * Lets an InkStroke run, with its style in a TextStyleState, stand in as one replacement element
 * inside text. readFrom decodes the color, a flag word, an optional background color, size and
 * extent values, and a marker-coded point stream into a new InkStroke. writeTo emits the same
 * layout. getSize and draw go through HandwriteCache, using the span's own font metrics when they
 * are given and otherwise those cached for state.type. The interface setters and getters map flags
 * onto state fields, some of which invalidate the state's cached placement.
 */
package com.selrara.fiinote.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.selrara.fiinote.editor.core.write.HandwriteCache;
import com.selrara.fiinote.editor.core.write.InkStroke;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.IOException;
import java.util.Arrays;

public class EquationSpan extends ReplacementSpan implements SpanMarker, Editable2, Transformable, SerializableSpan
{
    public final TextStyleState state;
    /**
     * Null when built from a state alone. Sizing and drawing then fall back to the HandwriteCache
     * instance for state.type.
     */
    private final Paint.FontMetricsInt metrics;
    public transient EquationSpan copy;

    public EquationSpan(int type, Paint.FontMetricsInt metrics)
    {
        this.state = new TextStyleState(type);
        this.metrics = metrics;
    }

    public EquationSpan(TextStyleState state)
    {
        this.state = state;
        metrics = null;
    }

    public EquationSpan(TextStyleState state, Paint.FontMetricsInt metrics)
    {
        this.state = state;
        this.metrics = metrics;
    }

    @Override
    public final int getTypeId()
    {
        return 33;
    }

    @Override
    public final int readFrom(String headerId, String header, int zoomPercent, DataReader stream, int[] factor) throws IOException
    {
        // Starts at 5 for the fixed leading fields. Another 3 are added for a background color,
        // and pc + 5 for the point block. Example: no background and pc = 4 gives 5 + 4 + 5 = 14.
        int advance = 5;
        state.color = AppUtils.readRgb(stream);
        float zoom = stream.readByte() / 100f;
        int n = stream.readByte();
        state.bold = (n & 0x1) == 0x1;
        state.italic = (n & 0x2) == 0x2;
        state.dark = (n & 0x4) == 0x4;
        state.hidden = (n & 0x8) == 0x8;
        boolean strokeBold = (n & 0x80) == 0x80;
        boolean strokeTapered = (n & 0x40) == 0x40;
        state.compact = (n & 0x400) == 0x400;
        // Bits 11 to 13 of the flag word hold a 0 to 7 level. writeTo shifts it back into the same
        // place.
        state.level = n >> 11 & 0x7;
        if ((n & 0x20) == 0x20)
        {
            advance += 3;
            state.backColor = AppUtils.readRgb(stream);
        }
        //读数据
        int baseSize = stream.readByte();
        // Height and depth are stored plus 15000 and restored here by subtracting it.
        int height = stream.readByte() - 15000;
        int depth = stream.readByte() - 15000;
        int width = stream.readByte();

        // Example: with zoomPercent 100, a stored zoom of 100 (1.0), AppSettings.scale 1 and
        // baseSize 26, scale = 26.28 / 26 ≈ 1.01.
        float scale = 26.28f * (zoomPercent / 100F * zoom) * AppSettings.scale / baseSize;
        int pc = stream.readByte();
        if (pc < 0)
            throw new IOException();
        advance += pc + 5;
        short[] points = new short[pc];
        int i = 0, m, g = 0;
        // factor collects the per-segment triple counts. It is cleared first, so counts from an
        // earlier read do not leak in.
        Arrays.fill(factor, 0);
        // Values above 32767 are markers: 0x8000 starts a segment, 0x8001 and 0x8002 carry extra values
        while (i < pc)
        {
            m = stream.readByte();
            if (m <= 32767)
            {
                // A triple needs a prior 0x8000 marker (g > 0) and three free slots. Otherwise the
                // stream is rejected rather than overrunning points.
                if (g == 0 || i + 3 > pc)
                    throw new IOException();
                // Grows a local array when there are more segments than slots. From then on, the
                // caller's array no longer receives the counts.
                if (factor.length <= g)
                {
                    int[] ints = new int[g + 10];
                    System.arraycopy(factor, 0, ints, 0, factor.length);
                    factor = ints;
                }
                factor[g - 1]++;
                points[i] = (short) m;

                // The middle value of a triple is stored offset by 15000, matching writeTo.
                m = stream.readByte() - 15000;
                points[i + 1] = (short) m;

                m = stream.readByte();
                points[i + 2] = (short) m;
                i += 3;
            }
            else
            {
                points[i] = (short) m;
                if (m == 0x8000)
                {
                    g++;
                    i++;
                }
                else if (m == 0x8001)
                {
                    if (i + 2 > pc)
                        throw new IOException();
                    m = stream.readByte();
                    points[i + 1] = (short) m;
                    // An 0x8001 marker takes 2 slots, or 5 when its following value has bit 0x8
                    // set. Each length is bounds-checked against pc first.
                    if (0x8 == (m & 0x8))
                    {
                        if (i + 5 > pc)
                            throw new IOException();
                        m = stream.readByte();
                        points[i + 2] = (short) m;
                        m = stream.readByte();
                        points[i + 3] = (short) m;

                        m = stream.readByte();
                        points[i + 4] = (short) m;
                        i += 5;
                    }
                    else
                        i += 2;
                }
                else if (m == 0x8002)
                {
                    if (i + 2 > pc)
                        throw new IOException();
                    m = stream.readByte();
                    points[i + 1] = (short) m;
                    i += 2;
                }
                else
                    throw new IOException();
            }
        }
        // Trims the counts to exactly g segments. Example: 0x8000 followed by one triple gives pc
        // 4, g 1 and counts [1].
        int[] segmentStrokeCounts = new int[g];
        System.arraycopy(factor, 0, segmentStrokeCounts, 0, Math.min(g, factor.length));
        state.run = new InkStroke(null, points, pc, segmentStrokeCounts, g, strokeBold, AppSettings.load((Context) null).fusiformInk, baseSize, scale, zoom, strokeTapered, width, height, depth);
        return advance;
    }

    @Override
    public final void transform(float factor, Matrix matrix)
    {
        state.transform(factor, matrix);
    }

    @Override
    public final void setOffset(int value)
    {
        state.color = value;
    }

    @Override
    public final void reset(Matrix matrix)
    {
        // Restores opaque black, no background (so dark becomes false), upright, non-bold,
        // visible, and an identity-factor transform.
        state.color = 0xFF000000;
        state.setBackColor(0);
        state.italic = false;
        state.bold = false;
        state.setHidden(false);
        state.transform(1, matrix);
    }

    @Override
    public final void writeTo(DataWriter stream) throws IOException
    {
        AppUtils.writeMedium(stream, state.color);
        // Stores run.scale times 100, rounded to the nearest integer by the added 0.5.
        stream.writeLength((int) (0.5f + state.run.scale * 100));
        int n = 0;
        if (state.bold)
            n |= 0x1;
        if (state.italic)
            n |= 0x2;
        if (state.dark)
            n |= 0x4;
        if (state.hidden)
            n |= 0x8;

        // Bit 0x20 is set exactly when a background color follows, which is the condition readFrom
        // tests before reading one.
        if (state.backColor != 0)
            n |= 0x20;
        if (state.run.tapered)
            n |= 0x40;
        if (state.run.bold)
            n |= 0x80;
        if (state.compact)
            n |= 0x400;
        n |= state.level << 11;
        stream.writeLength(n);
        if (state.backColor != 0)
            AppUtils.writeMedium(stream, state.backColor);
        stream.writeLength(state.run.baseSize);
        stream.writeLength(state.run.height + 15000);
        stream.writeLength(state.run.depth + 15000);

        stream.writeLength(state.run.width);
        stream.writeLength(state.run.pointCount);
        int m;
        for (int i = 0; i < state.run.pointCount; )
        {
            // Points are signed shorts, so a marker such as 0x8000 reads back as -32768. Masking
            // with 0xFFFF restores 32768, so the marker tests work.
            m = state.run.points[i] & 0xFFFF;

            if (m <= 32767)
            {
                // Within a triple, the values are written as stored, with only the second shifted
                // by 15000.
                stream.writeLength(state.run.points[i]);
                stream.writeLength(state.run.points[i + 1] + 15000);
                stream.writeLength(state.run.points[i + 2]);
                i += 3;
            }
            else
            {
                stream.writeLength(m);
                if (m == 0x8000)
                    i++;
                else if (m == 0x8001)
                {
                    m = state.run.points[i + 1];
                    stream.writeLength(m);
                    if (0x8 == (m & 0x8))
                    {
                        stream.writeLength(state.run.points[i + 2]);
                        stream.writeLength(state.run.points[i + 3]);
                        stream.writeLength(state.run.points[i + 4]);
                        i += 5;
                    }
                    else
                        i += 2;
                }
                else if (m == 0x8002)
                {
                    stream.writeLength(state.run.points[i + 1]);
                    i += 2;
                }
                else
                    throw new IOException();
            }
        }
    }

    @Override
    public final SerializableSpan copy()
    {
        // A state with type -1 is deep-copied. Any other type is obtained through that type's
        // HandwriteCache. Metrics are shared.
        return new EquationSpan(state.type == -1 ? state.copy() : HandwriteCache.getInstance(state.type).obtainCached(state), metrics);
    }

    @Override
    public final int getVersion()
    {
        return 120;
    }

    @Override
    public final void setFlagged(boolean value)
    {
        state.italic = value;
    }

    @Override
    public final int getWidth()
    {
        // Truncates, whereas writeTo rounds the same scale.
        return (int) (state.run.scale * 100);
    }

    @Override
    public final void setMarked(boolean value)
    {
        state.bold = value;
    }

    @Override
    public final void setEnabled(boolean value)
    {
        // Goes through setHidden, so a change also resets the state's cached placement.
        state.setHidden(value);
    }

    @Override
    public final void setValue(int value)
    {
        state.setBackColor(value);
    }

    @Override
    public final void setSelected(boolean value)
    {

    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
    {
        // Skips drawing when the canvas has clip bounds no wider than AppSettings.strokeWidth. The
        // final argument is true when the paint color is not opaque black.
        if (!canvas.getClipBounds(RichTextCodec.tempRect) || RichTextCodec.tempRect.width() > AppSettings.strokeWidth)
            if (metrics == null)
                HandwriteCache.getInstance(state.type).draw(canvas, (int) x, y, top, bottom, state, paint.getColor() != 0xFF000000);
            else
                HandwriteCache.drawTextRun(canvas, (int) x, y, top, bottom, state, metrics, paint.getColor() != 0xFF000000);
    }

    @Override
    public final boolean isLocked()
    {
        return state.hidden;
    }

    @Override
    public final boolean isEditable()
    {
        return false;
    }

    @Override
    public final boolean isMarked()
    {
        return state.bold;
    }

    @Override
    public final boolean isFlagged()
    {
        return state.italic;
    }

    @Override
    public final void clearState()
    {
        state.compact = true;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
    {
        // Prefers the span's own metrics and falls back to the cached metrics for state.type. If
        // both are null, only the run's scaled width is returned and fm is left untouched.
        Paint.FontMetricsInt metrics1 = metrics != null ? metrics : HandwriteCache.getInstance(state.type).m;
        int a;
        if (metrics1 != null)
        {
            // With its own metrics, the scale comes from their top. Example: top -46.48 and
            // AppSettings.scale 1 give 2. Without them, the cache's zoomPercent / 100 is used.
            float scale = metrics != null ? (metrics1.top / -23.24f / AppSettings.scale) : HandwriteCache.getInstance(state.type).zoomPercent / 100f;
            if (fm != null)
            {
                // fm is filled with the run's current scale, before rescale below changes it.
                fm.ascent = fm.top = (int) (metrics1.top * state.run.scale);
                fm.descent = fm.bottom = (int) (metrics1.bottom * state.run.scale);
            }

            state.run.rescale(scale);
            a = HandwriteCache.measureWidth(state, metrics1.top, metrics1.bottom);
        }
        else
        {
            a = state.run.getScaledWidth();
        }
        return a;
    }
}
