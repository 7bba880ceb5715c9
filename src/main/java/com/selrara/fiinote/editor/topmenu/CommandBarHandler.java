package com.selrara.fiinote.editor.topmenu;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * A no-argument Handler posts to the looper of the thread that creates it.
 */
final class CommandBarHandler extends Handler {

    final CommandBar2 owner;

    CommandBarHandler(CommandBar2 owner) {
        this.owner = owner;
    }

    // Message 2 starts the fade-out, message 1 hides the bar once it has faded.
    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1)
            owner.bar.setVisibility(View.INVISIBLE);
        else {
            owner.bar.startAnimation(owner.animation);
            // 900 ms is just under the 1000 ms animation, so the bar goes invisible shortly before
            // the fade ends.
            owner.handler.sendEmptyMessageDelayed(1, 900);
        }
    }
}
