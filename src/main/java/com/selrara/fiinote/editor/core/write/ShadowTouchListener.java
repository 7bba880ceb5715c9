/*
 * Forwards touches on the overlay's shadow to the editor, shifting them by the overlay's position
 * so the coordinates match the editor's.
 */
package com.selrara.fiinote.editor.core.write;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class ShadowTouchListener implements OnTouchListener {

    final WritePanel panel;

    ShadowTouchListener(WritePanel writePanel) {
        this.panel = writePanel;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent ev) {
        // offsetLocation changes this event object itself.
        ev.offsetLocation(panel.overlay.getLeft(), panel.overlay.getTop());
        return panel.editor.dispatchTouchEvent(ev); // let the
        // editor deal with this
    }
}
