/*
 * Opens a two-entry drop-down under NewFolderDialog's folder button, listing the notes and archive
 * folders with the current folder preselected. A FolderPopupItemListener writes the pick back into
 * the dialog.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.ListMenu;
import com.selrara.fiinote.commonviews.ListMenuCallback;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.layout.AutoListAdapter;

/** Shows folder selection popup menu when the folder indicator button is clicked. */
final class FolderPopupClickListener implements View.OnClickListener {
	final NewFolderDialog	owner;
	private final Context	context;
	private final Button	button;
	private final EditText	input;

	FolderPopupClickListener(NewFolderDialog owner, Context context, Button button, EditText input) {
		this.owner = owner;
		this.context = context;
		this.button = button;
		this.input = input;
	}

	@Override
	public final void onClick(View view) {
		int width = (int) (130 * AppSettings.scale);

		String[] items = {NoteManager.folderTitle(context,"##notes/"),NoteManager.folderTitle(context,"##archive/")};

		// Index 0 is the notes entry and index 1 the archive entry, matching the order of items.
		int def = (owner.folder == "##notes/") ? 0 : 1;

		ListMenuCallback lis = new FolderPopupItemListener(this, button, context, input);
		// The menu is at least 130 scaled pixels wide and is widened to the button's width when
		// the button is wider.
		if(width < button.getWidth()) {
			width = button.getWidth();
		}
		AutoListAdapter adapter = new AutoListAdapter(context,
				R.layout.popup_menu_list_item, R.id.list_item_tv, items);
		ListMenu menu = new ListMenu(context, adapter, def, width);
		menu.setListener(lis);
		// Centers the menu under the button. With width 260 and a 200-wide button, x is
		// (-260+200)/2 = -30. Before layout, when the button width is 0, x stays 0.
		int x = button.getWidth() > 0 ? (-width + button.getWidth()) / 2 : 0;
		// The negative vertical offset of 10 scaled pixels pulls the menu up over the button's
		// bottom edge.
		menu.popup.showAsDropDown(this.button, x, (int)(-10*AppSettings.scale));
	}
}
