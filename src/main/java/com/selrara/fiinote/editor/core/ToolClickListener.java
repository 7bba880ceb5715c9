/*
 * Opens the input menu, passing the top menu's main view as the anchor when note.inputType is 3
 * and null otherwise.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

final class ToolClickListener implements android.view.View.OnClickListener
{

	final SelectionHandler handler;

	ToolClickListener( SelectionHandler selectionHandler )
	{
		handler = selectionHandler;
	}

	@Override
	public final void onClick( View v )
	{
		handler.note.showInputMenu( handler.note.inputType == 3 ? handler.note.topMenu.mainView : null );
	}
}
