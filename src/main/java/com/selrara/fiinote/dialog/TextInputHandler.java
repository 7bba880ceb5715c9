/*
 * Callbacks a TextInputDialog makes on its inflated view: bindView once when built, then confirm
 * or reset.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

public interface TextInputHandler {
	void bindView(final View view);

	void confirm(final View view);

	void reset(final View view);
}
