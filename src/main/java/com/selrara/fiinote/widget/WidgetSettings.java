/*
 * Mutable holder of widget appearance fields that the configure screen reads and writes.
 */
package com.selrara.fiinote.widget;

public final class WidgetSettings {
    public String colorText;
    public int colorValue = -1;
    public int cornerRadius = 4;

    public boolean hasBackground = false;

    public float alpha = 0.8f;

    public String fontName = null;

    public boolean hasBorder = false;

    public int heightDp;

    /**
     * Starts at -1, so code that indexes the size tables with it needs a real index set first.
     */
    public int sizeIndex = -1;

    public int widthDp;
}
