/*
 * Editing contract for inline markers, letting an editor set their value and flags, ask whether
 * they are locked or editable, and reset or clear their state.
 */
package com.selrara.fiinote.text;

import android.graphics.Matrix;

public interface Editable2 {
	void setValue(int value);
	void setOffset(int startOffset);
	void setFlagged(boolean flagged);
	void setMarked(boolean marked);
	boolean isLocked();
	boolean isEditable();
	boolean isMarked();
	boolean isFlagged();
	void reset(Matrix stretch);
	void clearState();
	void setEnabled(boolean enabled);
	void setSelected(boolean selected);
}
