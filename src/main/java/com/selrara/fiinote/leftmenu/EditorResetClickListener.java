/*
 * Acts only in the note editor: it closes the search panel, hides the content pane, brings up the
 * keyboard for the current mode, passes the stored LinkSpan to the input's deleteLine2 and
 * dismisses the top menu if it can be closed. In any other activity a click does nothing.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.text.LinkSpan;

final class EditorResetClickListener implements OnClickListener {
	private final Activity activity;
	private final LinkSpan textManager;

	final SearchPanel menu;

	EditorResetClickListener(SearchPanel menu, Activity activity, LinkSpan textManager) {
		this.menu = menu;
		this.activity = activity;
		this.textManager = textManager;
	}

	@Override
	public void onClick(View v) {
		if(activity instanceof FiiNote) {
			SearchPanel.closeMenu(menu);
			((FiiNote)activity).scrollLayout.hideContent(true);
			((FiiNote)activity).showKeyboardForMode();
			((FiiNote)activity).editor.textInput.deleteLine2(textManager);
			((FiiNote)activity).topMenu.dismissIfClosable();
		}
	}
}
