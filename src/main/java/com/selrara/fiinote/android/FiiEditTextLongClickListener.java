package com.selrara.fiinote.android;

import android.view.View;

/**
 * Claims long clicks on a FiiEditText so the stock selection mode and context menu never start;
 * the editor's own touch handling deals with long presses.
 */
final class FiiEditTextLongClickListener implements View.OnLongClickListener
{
	final FiiEditText editText;

	FiiEditTextLongClickListener(FiiEditText editText)
	{
		this.editText = editText;
	}

	@Override
	public final boolean onLongClick(View v)
	{
		return true;
	}
}
