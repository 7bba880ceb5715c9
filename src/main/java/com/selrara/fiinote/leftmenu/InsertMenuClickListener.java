/*
 * Dispatches each insert menu click by view id and by host type, FiiNote or BrowserActivity. Most
 * branches first collapse the menu with showContent(0, ...) on the host's scroll layout or frame.
 * They then start a path request through ActivityResultHandler with a request code, open a choice
 * dialog whose listener starts such a request, or call the host directly. The goback branch
 * instead shows the nested menu layout in FiiNote. Hosts of other types get no menu change, and
 * several buttons do nothing for them.
 */
package com.selrara.fiinote.leftmenu;

import android.app.AlertDialog;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.dialog.UrlDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

final class InsertMenuClickListener implements View.OnClickListener {
	final InsertMenu leftMenu;

	InsertMenuClickListener(InsertMenu insertMenu) {
		leftMenu = insertMenu;
	}

	@Override
	public final void onClick(View v) {
		final int pvId = v.getId();
		if (pvId == R.id.goback) {
			if (leftMenu.activity instanceof FiiNote) {
				((FiiNote) leftMenu.activity).scrollLayout.showContent(R.layout.nest_menu_layout, false, true, null);
				// Constructed only for its side effects on the FiiNote; the instance is not kept.
				new ToolbarButtonBinder((FiiNote) leftMenu.activity);
			} else if (leftMenu.activity instanceof BrowserActivity) {
				((BrowserActivity) leftMenu.activity).scrollFrame.showContent(0, false, false, null);
			}
		} else if (pvId == R.id.insert_url) {
			if (leftMenu.activity instanceof FiiNote)
				((FiiNote) leftMenu.activity).scrollLayout.showContent(0, false, false, null);
			else if (leftMenu.activity instanceof BrowserActivity)
				((BrowserActivity) leftMenu.activity).scrollFrame.showContent(0, false, false, null);

			// Runs for any host type, after the menu has been collapsed for the two known types.
			UrlDialog.insertUrl(leftMenu.activity);
		}
		else if (pvId==R.id.iv_cloud){
			if (leftMenu.activity instanceof FiiNote)
				((FiiNote)leftMenu.activity).scrollLayout.showContent(0,false,false,null);
			else if (leftMenu.activity instanceof BrowserActivity)
				((BrowserActivity)leftMenu.activity).scrollFrame.showContent(0,false,false,null);

			// Unlike the other file buttons, this starts the SD storage flow without a request
			// code or path.
			com.selrara.fiinote.editor.ActivityResultHandler.runWithSdStorage(leftMenu.activity);
		}
		else if (pvId == R.id.iv_txt) {
			if (leftMenu.activity instanceof FiiNote) {
				((FiiNote) leftMenu.activity).scrollLayout.showContent(0, false, false, null);
				// Three entries (add to current page, import one file, import several), with "%s"
				// filled by the file pattern. Their indices 0 to 2 are what
				// TxtImportDialogListener switches on. No entry is preselected (-1), and a touch
				// outside cancels the dialog.
				AlertDialog dialog = new AlertDialog.Builder(leftMenu.activity).setTitle(R.string.insert)
						.setSingleChoiceItems(new String[] {
								leftMenu.activity.getString(R.string.add_file2current).replace("%s", "*.txt"),
								leftMenu.activity.getString(R.string.import_file).replace("%s", "*.txt"),
								leftMenu.activity.getString(R.string.import_files).replace("%s", "txt") }, -1,
								new TxtImportDialogListener(this)).setCancelable(true).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			} else if (leftMenu.activity instanceof BrowserActivity) {
				((BrowserActivity) leftMenu.activity).scrollFrame.showContent(0, false, false, null);
				// The browser list lacks the add-to-current entry, so its indices 0 and 1 mean
				// import one and import several, as BrowserTxtDialogListener expects.
				AlertDialog dialog = new AlertDialog.Builder(leftMenu.activity).setTitle(R.string.insert)
						.setSingleChoiceItems(new String[] { leftMenu.activity.getString(R.string.import_file).replace("%s", "*.txt"),
								leftMenu.activity.getString(R.string.import_files).replace("%s", "txt") }, -1,
								new BrowserTxtDialogListener(this)).setCancelable(true).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}

		} else if (pvId == R.id.iv_jpg) {
			if (leftMenu.activity instanceof FiiNote) {
				((FiiNote) leftMenu.activity).scrollLayout.showContent(0, false, false, null);
				// Five entries: add to current page, import one, import several, gallery,
				// template. JpgInsertDialogListener maps indices 0 to 4 to these, treating any
				// index past 3 as template.
				AlertDialog dialog = new AlertDialog.Builder(leftMenu.activity).setTitle(R.string.insert)
						.setSingleChoiceItems(new String[] {
								leftMenu.activity.getString(R.string.add_file2current).replace("%s", "*.jpg"),
								leftMenu.activity.getString(R.string.import_file).replace("%s", "*.jpg"),
								leftMenu.activity.getString(R.string.import_files).replace("%s", "jpg"),
								leftMenu.activity.getString(R.string.gallery), leftMenu.activity.getString(R.string.template) },
								-1, new JpgInsertDialogListener(this)).setCancelable(true).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			} else if (leftMenu.activity instanceof BrowserActivity) {
				((BrowserActivity) leftMenu.activity).scrollFrame.showContent(0, false, false, null);
				// Two entries, import one and import several, read by BrowserJpgDialogListener as
				// indices 0 and 1.
				AlertDialog dialog = new AlertDialog.Builder(leftMenu.activity).setTitle(R.string.insert)
						.setSingleChoiceItems(new String[] { leftMenu.activity.getString(R.string.import_file).replace("%s", "*.jpg"),
								leftMenu.activity.getString(R.string.import_files).replace("%s", "jpg") }, -1,
								new BrowserJpgDialogListener(this)).setCancelable(true).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}

		} else if (pvId == R.id.iv_gallery) {
			// Gallery passes (true, false) as the middle flags where the video branch passes
			// (false, true); the browser host sends "6" here and "7" for video.
			if (leftMenu.activity instanceof FiiNote) {
				((FiiNote) leftMenu.activity).scrollLayout.showContent(0, false, false, null);
				((FiiNote) leftMenu.activity).menuHandler.insertAttachmentWithFlags(12, true, false, true);
			} else if (leftMenu.activity instanceof BrowserActivity) {
				((BrowserActivity) leftMenu.activity).scrollFrame.showContent(0, false, false, null);
				((BrowserActivity) leftMenu.activity).openPageInEditor("6");
			}
		} else if (pvId == R.id.video) {
			if (leftMenu.activity instanceof FiiNote) {
				((FiiNote) leftMenu.activity).scrollLayout.showContent(0, false, false, null);
				((FiiNote) leftMenu.activity).menuHandler.insertAttachmentWithFlags(12, false, true, true);
			} else if (leftMenu.activity instanceof BrowserActivity) {
				((BrowserActivity) leftMenu.activity).scrollFrame.showContent(0, false, false, null);
				((BrowserActivity) leftMenu.activity).openPageInEditor("7");
			}
		}
		else if (pvId == R.id.iv_attach) {
			if (leftMenu.activity instanceof FiiNote) {
				((FiiNote) leftMenu.activity).scrollLayout.showContent(0, false, false, null);
				// The stored attach folder is offered as the start path only if it is set and
				// still exists, otherwise null is passed.
				String attachPath = AppSettings.load(leftMenu.activity).attachPath;
				com.selrara.fiinote.editor.ActivityResultHandler.runWithPathOptions(leftMenu.activity,
						13, null, true, null, attachPath==null||!AppUtils.toFile(attachPath).exists() ? null : attachPath);
			}
		}
		else if (pvId == R.id.iv_pdf) {
			if (leftMenu.activity instanceof FiiNote)
				((FiiNote) leftMenu.activity).scrollLayout.showContent(0, false, false, null);
			else if (leftMenu.activity instanceof BrowserActivity)
				((BrowserActivity) leftMenu.activity).scrollFrame.showContent(0, false, false, null);

			// Request 31 filters on "*.pdf" and starts in the export folder from settings, for
			// either host type.
			com.selrara.fiinote.editor.ActivityResultHandler.runWithPathOptions(leftMenu.activity, 31, "*.pdf", true, null,
					AppSettings.load(leftMenu.activity).exportPath);
		} else if (pvId == R.id.iv_notz) {
			if (leftMenu.activity instanceof FiiNote)
				((FiiNote) leftMenu.activity).scrollLayout.showContent(0, false, false, null);
			else if (leftMenu.activity instanceof BrowserActivity)
				((BrowserActivity) leftMenu.activity).scrollFrame.showContent(0, false, false, null);

			// Request 30 takes two patterns separated by ";" and also starts in the export folder.
			com.selrara.fiinote.editor.ActivityResultHandler.runWithPathOptions(leftMenu.activity, 30, "*.notz;*.fpt", true, null,
					AppSettings.load(leftMenu.activity).exportPath);
		}
	}
}
