/*
 * Shows a short text bar in a corner of a frame layout and fades it out after a given delay.
 * Timing runs through a CommandBarHandler bound to this bar. showWithGravity posts message 2 after
 * the duration; the handler then starts the one-second alpha animation and posts message 1, which
 * hides the bar. hideBar and each new show first remove pending messages 1 and 2, so an earlier
 * timer cannot fade or hide a newly shown bar.
 */
package com.selrara.fiinote.editor.topmenu;

import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;

public final class CommandBar2 {

    View bar;
    private TextView text;
    Animation animation;
    Handler handler = new CommandBarHandler(this);

    public CommandBar2(FiiNoteBase note) {
        text = (TextView) note.findViewById(R.id.cmd2_txt);
        bar = note.findViewById(R.id.cmd2_bar);
        animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(1000);
    }

    public final void hideBar() {
        if (bar.getVisibility() == View.VISIBLE) {
            handler.removeMessages(1);
            handler.removeMessages(2);
            bar.setVisibility(View.INVISIBLE);
        }
    }

    public final void show(CharSequence commandText, View.OnClickListener listener, int duration) {
        // The bar sits at the bottom, on the right when the left-hand setting is on and on the
        // left otherwise.
        int gravity = Gravity.BOTTOM | ((AppSettings.load(null).leftHand ? Gravity.RIGHT : Gravity.LEFT));
        showWithGravity(commandText, listener, duration, gravity);
    }

    public final void showWithGravity(CharSequence commandText, View.OnClickListener listener, int duration, int gravity) {
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) bar.getLayoutParams();
        // Layout params are reassigned only when the gravity changes, which avoids a relayout on
        // repeated shows.
        if (flp.gravity != gravity) {
            flp.gravity = gravity;
            bar.setLayoutParams(flp);
        }
        handler.removeMessages(1);
        handler.removeMessages(2);
        text.setTextColor(PaintPool.blackColor == Color.BLACK ? Color.WHITE : Color.BLACK);
        // The translucent dark background is used only when blackColor is true black and the
        // duration is not 2500. Every other case gets the near-opaque grey.
        text.setBackgroundColor(PaintPool.blackColor == Color.BLACK && duration != 2500 ? 0xC0000000 : 0xF0808080);
        text.setText(commandText);
        if (listener != null) {
            bar.setClickable(true);
            bar.setOnClickListener(listener);
        } else
            bar.setClickable(false);
        bar.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(2, duration);
    }

    public final boolean isBarVisible() {
        return bar.getVisibility() == View.VISIBLE;
    }
}
