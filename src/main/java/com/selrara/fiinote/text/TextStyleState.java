/*
 * Mutable style plus cached layout values for one InkStroke run. setBackColor keeps dark in step
 * with the background. setHidden, transform and invalidate clear placed and reset scale to 1 so
 * placement is recomputed. copy deep-copies the run through run.copy(). The previous/next links
 * are not carried over.
 */
package com.selrara.fiinote.text;

import android.graphics.Matrix;

import com.selrara.fiinote.editor.core.write.InkStroke;

public final class TextStyleState
{
    public int backColor;
    public boolean bold;
    public boolean dark;
    public boolean italic;
    public boolean hidden;
    public boolean compact;
    public int level;
    public InkStroke run;
    public int color;
    public transient int width;
    public transient int ascent;
    public transient int descent;
    public transient int cachedHeight;
    public transient boolean placed;
    /**
     * Reset to 1 whenever the state is invalidated.
     */
    public transient float scale = 1;
    public final transient int type;

    protected TextStyleState(int type)
    {
        this.type = type;
    }

    public TextStyleState(int type, InkStroke run, int width, int ascent, int descent, int color, boolean hidden, int backColor, int level, boolean bold, boolean italic, boolean compact, boolean placed, float scale)
    {
        this.type = type;
        this.run = run;
        this.width = width;
        this.ascent = ascent;
        this.descent = descent;
        this.color = color;
        this.hidden = hidden;
        this.bold = bold;
        // Routed through setBackColor so that dark is derived rather than passed in.
        setBackColor(backColor);
        this.italic = italic;
        this.compact = compact;
        this.placed = placed;
        this.scale = scale;
        this.level = level;
    }

    public final TextStyleState copy()
    {
        return new TextStyleState(type, run.copy(), width, ascent, descent, color, hidden, backColor, level, bold, italic, compact, placed, scale);
    }

    // A background counts as dark when the sum of its squared RGB components is below the threshold
    public final void setBackColor(int backColor)
    {
        this.backColor = backColor;
        dark = backColor != 0 && (((backColor & 0xFF) * (backColor & 0xFF) + ((backColor >> 8 & 0xFF) * (backColor >> 8 & 0xFF)) + ((backColor >> 16 & 0xFF) * (backColor >> 16 & 0xFF))) < 34992);
    }

    public final void setHidden(boolean hidden)
    {
        // Invalidates only on an actual change, so repeating the same value keeps the cached
        // placement.
        if (this.hidden != hidden)
        {
            this.hidden = hidden;
            invalidate();
        }
    }

    public final boolean transform(float factor, Matrix matrix)
    {
        // The state is invalidated only when the run reports that scaling changed it.
        boolean b = run.scaleByMatrix(factor, matrix);
        if (b)
            invalidate();
        return b;
    }

    public final void invalidate()
    {
        placed = false;
        scale = 1;
    }

    public TextStyleState previous, next;

    @Override
    public final Object clone()
    {
        // Delegates to copy, so the result is a fresh instance with a copied run.
        return copy();
    }
}
