/*
 * Changes only how text is painted, not its measurement, according to an effect number read and
 * written as one byte. Effect 1 outlines glyphs, effects 2 and 3 apply the shared emboss or blur
 * mask filter, and any other value adds a drop shadow.
 */
package com.selrara.fiinote.text;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.IOException;

public class TextEffectSpan extends CharacterStyle implements UpdateAppearance, SerializableSpan {
    public int effect;

    protected TextEffectSpan() {
    }

    public TextEffectSpan(final int e) {
        this.effect = e;
    }

    @Override
    public int getTypeId() {
        return 34;
    }

    @Override
    public int readFrom(final String src, final String dst, final int version,
                        final DataReader reader, final int[] readState /*Not used*/)
            throws IOException {
        this.effect = reader.readByte();

        return 1;
    }

    @Override
    public void updateDrawState(final TextPaint paint) {
        if (effect == 1) {
            // The outline drops underline and strike-through and strokes at one app-scale unit
            // wide.
            paint.setUnderlineText(false);
            paint.setStrikeThruText(false);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(AppSettings.scale);
        } else if (effect == 2) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setMaskFilter(PaintPool.embossFilter);
        } else if (effect == 3) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setMaskFilter(PaintPool.blurFilter);
        } else {
            // Shadow radius and offsets follow the app scale, so scale 2 gives radius 4 and
            // offsets 2,2, in a fixed colour. An effect of 0 from the protected constructor also
            // lands here.
            paint.setShadowLayer(2 * AppSettings.scale, AppSettings.scale * 1f, AppSettings
                    .scale * 1f, -1434419072);
        }
    }

    @Override
    public void writeTo(final DataWriter writer) throws IOException {
        writer.writeLength(this.effect);
    }

    @Override
    public SerializableSpan copy() {
        return new TextEffectSpan(effect);
    }

    @Override
    public int getVersion() {
        return 108;
    }
}
