/*
 * Handles repeats for a held key of EditorKeyBar, and each message first marks the press as long.
 * Pressed index 1 opens the writing settings panel and does not re-post. Any other index re-posts
 * itself every 60 ms, inserting a space for 2 or a newline for 3, or deleting one character
 * backward for 4.
 */
package com.selrara.fiinote.editor.core;

import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.SettingsPanel;

final class KeyRepeatHandler extends Handler {

	final EditorKeyBar controller;

	KeyRepeatHandler( EditorKeyBar keyBar )
	{
		controller = keyBar;
	}

	@Override
	public final void handleMessage( Message msg )
	{
		if ( !controller.longPressed )
		{
			EditorKeyBar.markLongPressed( controller );
		}
		if ( controller.pressedIndex == 1 )
		{
			if ( controller.note instanceof FiiNote )
			{
				controller.note.scrollLayout.showContent( R.layout.nest_menu_write_layout, true, true, null );
				new SettingsPanel( (FiiNote) controller.note );
			}
		}
		else
		{
			if ( controller.pressedIndex == 2 )
				controller.editor.textInput.replaceSelectionStyled( " ", false, true );
			else if ( controller.pressedIndex == 3 )
				controller.editor.textInput.replaceSelectionStyled( "\n", false, true );
			else if ( controller.pressedIndex == 4 )
				controller.editor.textInput.deleteBackward( 1 );
			sendMessageDelayed( Message.obtain( this, 2 ), 60 );
		}
	}
}
