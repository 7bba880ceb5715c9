/*
 * Holds a break position and a flag; width-based breaks set it true and height-based ones set it
 * false.
 */
package com.selrara.fiinote.export;

final class PageBreak {

    public int position;
    public boolean horizontal;

    public PageBreak(int pos, boolean horiz) {
        position = pos;
        horizontal = horiz;
    }
}
