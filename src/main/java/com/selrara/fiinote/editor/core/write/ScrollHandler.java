/*
 * Handles write-area messages. When touchHandler.recognizeAndApply returns true, the area is
 * reset. Otherwise the area scrolls by the edge offset and a matching scroller animation starts.
 */
package com.selrara.fiinote.editor.core.write;

import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.fileops.AppSettings;

final class ScrollHandler extends Handler {

    final WriteArea area;

    ScrollHandler(WriteArea writeArea) {
        this.area = writeArea;
    }

    @Override
    public final void handleMessage(Message m) {
        if (area.activity.touchHandler.recognizeAndApply(null, 0, null)) {
            area.reset();
            return;
        }

        int offset = area.computeEdgeOffset(AppSettings.load(area.activity).horizTimeout != 0);
        // A zero offset means no scroll and no redraw.
        if (offset == 0) return;

        area.scrollBy(offset);

        area.scroller.startScroll(0, 0, offset, 0);
        area.invalidate();
    }
}
