/*
 * On finger down, opens the editor's color popup anchored at the touched button and marks that
 * button selected.
 */
package com.selrara.fiinote.editor.core.write;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class ColorButtonTouchListener implements OnTouchListener {

    final WritePanel panel;

    ColorButtonTouchListener(WritePanel writePanel) {
        this.panel = writePanel;
    }

    @Override
    public final boolean onTouch(final View v, MotionEvent me) {
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            panel.activity.editor.showPopupForView(v);
            v.setSelected(true);
        }
        // Every event is consumed, including those after the down, so no click is delivered to the
        // button as well.
        return true;
    }
}
