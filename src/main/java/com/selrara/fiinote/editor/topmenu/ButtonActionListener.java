/*
 * Handles the choices in a drop-down list anchored to a top-menu button, and clears that button's
 * selected look when the list closes. Each choice acts on the open note in
 * AppSettings.currentHint, and nothing happens while that is null. Outside the trash folder, item
 * 0 opens the editor's context menu on otherMenuButton and the other actions move down one place.
 * A single offset therefore covers both list layouts. Each chosen action goes through the owner
 * TopMenuController's editor to a dialog, a NoteManager operation, a side panel or a launcher
 * shortcut.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.ListMenuCallback;
import com.selrara.fiinote.dialog.BookPickerDialog;
import com.selrara.fiinote.dialog.PageLockDialog;
import com.selrara.fiinote.dialog.PasswordDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.leftmenu.ToolbarButtonBinder;
import com.selrara.fiinote.leftmenu.LeftMenuBinder;
import com.selrara.fiinote.shortcut.ShortcutUtils;

final class ButtonActionListener implements ListMenuCallback {

	/**
	 * The button this list is anchored to; only its selected state is changed here.
	 */
	private final View view;
	final TopMenuController owner;

	ButtonActionListener(TopMenuController topMenuController, View anchor) {
		this.owner = topMenuController;
		this.view = anchor;
	}

	@Override
	public final void onDismissed() {
		// Clears the anchor's selected highlight once the list closes.
		view.setSelected(false);
	}

	@Override
	public final void onItemSelected(int itemIndex) {
		if (AppSettings.currentHint != null) {
			final int menuIndex;
			// menuIndex is the position of the first shared action, so one offset serves both
			// folder kinds: it is 1 outside the trash, where item 0 opens the context menu and
			// returns, and 0 inside it.
			if (NoteManager.isTrashFolder(AppSettings.currentPath) == false) {
				if (itemIndex == 0) {
					owner.editor.openContextMenu(owner.otherMenuButton);
					return;
				}
				menuIndex = 1;
			} else {
				menuIndex = 0;
			}
			// Example: in trash, item 1 is move; outside trash, move is item 2. The first action
			// is the delete prompt in trash and the move to the trash elsewhere.
			if (itemIndex == menuIndex + 0) {
				// The folder is tested again because menuIndex alone does not record which kind of
				// folder the note is in.
				if (NoteManager.isTrashFolder(AppSettings.currentPath)) {
					((FiiNote) owner.editor).showDeletePrompt();
				} else {
					((FiiNote) owner.editor).restoreOrCreateNote(false);
				}
			} else if (itemIndex == menuIndex + 1) {
				NoteManager.showMoveToDialog(owner.editor, null, AppSettings.currentHint.noteId, new String[] { AppSettings.currentHint.storage }, true);
			} else if (itemIndex == menuIndex + 2) {
				NoteManager.showBatchDialog(owner.editor, AppSettings.currentHint.noteId, new String[] { AppSettings.currentHint.storage });
			} else if (itemIndex == menuIndex + 3) {
				owner.editor.scrollLayout.showContent(R.layout.nest_menu_child_share_layout, false, true, null);
				new LeftMenuBinder(owner.editor);
			} else if (itemIndex == menuIndex + 4) {
				NoteManager.runNotesTask(owner.editor, AppSettings.currentHint.noteId, new String[] { AppSettings.currentHint.storage });
			} else if (itemIndex == menuIndex + 5) {
				// History is saved, then saved again only if it is still dirty, before the book
				// picker opens on the current note.
				owner.editor.historyHolder.save(true);
				owner.editor.historyHolder.saveIfDirty(false, true);
				new BookPickerDialog(owner.editor, null, AppSettings.currentHint).show();
			} else if (itemIndex == menuIndex + 6) {
				if (owner.editor instanceof FiiNote) {
					((FiiNote) owner.editor).showSearchMenu();
				}
			} else if (itemIndex == menuIndex + 7) {
				if (owner.editor instanceof FiiNote) {
					// Encrypted notes get the password dialog, and other notes get the page lock
					// dialog.
					if (AppSettings.currentHint.encrypted) {
						new PasswordDialog(owner.editor, null, null, true).show7();
					} else {
						new PageLockDialog(owner.editor, null, null, false).show3();
					}
				}
			} else if (itemIndex == menuIndex + 8) {
				if (owner.editor instanceof FiiNote) {
					((FiiNote) owner.editor).scrollLayout.showContent(R.layout.nest_menu_layout, true, true, null);
					new ToolbarButtonBinder(owner.editor);
				}
			} else if (itemIndex == menuIndex + 9) {
				// The shortcut opens the current note's storage and is labelled with the note's
				// title.
				ShortcutUtils.addOpenNoteShortcut(owner.editor, AppSettings.currentHint.storage,  AppSettings.currentHint.getTitle(true));
			}
		}
	}

}
