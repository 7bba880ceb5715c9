/*
 * Delivers a delayed tap: each message's arg1 and arg2 go to the owner's handleClick as a plain
 * tap, skipped while the editor defers touches.
 */
package com.selrara.fiinote.editor.core;

import android.os.Handler;
import android.os.Message;

final class DelayedTapHandler extends Handler {

    final TouchController owner;

    DelayedTapHandler(TouchController owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (!this.owner.editor.deferredTouch)
            owner.handleClick(msg.arg1, msg.arg2, false);
    }
}
