/*
 * Applies an italic look on top of whatever style the paint's typeface already has, during both
 * measuring and drawing. Style bits the font cannot supply are faked with synthetic bold or a
 * skew. When the NtpPrefs flag is on, it skips the typeface work and only slants the text. The
 * span carries no data: writing emits nothing and reading consumes nothing.
 */
package com.selrara.fiinote.text;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.text.style.UpdateAppearance;

import com.selrara.fiinote.fileops.NtpPrefs;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

public final class BoldItalicSpan extends MetricAffectingSpan implements UpdateAppearance,
        SerializableSpan {

    @Override
    public int getTypeId() {
        return 34;
    }

    @Override
    public int readFrom(final String src, final String dst, final int version, final DataReader reader, final int[] readState /*Not used*/) {
        return 0;
    }

    @Override
    public void updateDrawState(final TextPaint drawState) {
        // Drawing uses the same typeface changes as measuring, so glyph widths and rendering
        // agree.
        updateMeasureState(drawState);
    }

    @Override
    public void updateMeasureState(final TextPaint paint) {
        if (NtpPrefs.getInstance().enabled) {
            paint.setTextSkewX(-0.25f);
            return;
        }

        // Starts from Typeface.ITALIC (2) and ORs in the current style, so a bold paint (1)
        // requests 3.
        int flags = 2;

        final Typeface tf = paint.getTypeface();
        final int typeface = tf != null ? tf.getStyle() : 0;

        flags |= typeface;

        Typeface face = tf == null ? Typeface.defaultFromStyle(flags) : Typeface
                .create(tf, flags);

        // style bits requested but not provided by the resulting typeface
        flags = ~(face != null ? face.getStyle() : 0) & flags;

        if ((flags & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((flags & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        if (face != null) {
            paint.setTypeface(face);
        }
    }

    @Override
    public void writeTo(final DataWriter writer) {
    }

    @Override
    public SerializableSpan copy() {
        return new BoldItalicSpan();
    }

    @Override
    public int getVersion() {
        return 109;
    }
}
