/*
 * Builds the New Book dialog: a name field hinted with an untitled name, a template spinner, and a
 * horizontal strip of 16 colored book cards that works as a single-choice color picker. Card
 * clicks go through BookSelectClickListener to selectBook, which keeps selectedBook up to date.
 * NewBookConfirmListener reads that field when OK is pressed. Callers construct the dialog and
 * then call show().
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.category.CategoryBar;
import com.selrara.fiinote.category.CategoryCard;
import com.selrara.fiinote.colorpicker.ColorPrefs;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.TemplateManager;
import com.selrara.fiinote.notes.NoteHeader;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.layout.AutoListAdapter;
import com.selrara.fiinote.layout.ViewInflater;

public final class NewBookDialog
{
	/**
	 * The highlighted card, or null while the starting color matched no preset and nothing has
	 * been clicked. It is package-visible so the confirm listener can read its color.
	 */
	CategoryCard selectedBook;
	/**
	 * One card per preset color slot; the length of 16 sets how many colors are offered.
	 */
	private CategoryCard bookButtons[] = new CategoryCard[16];
	private final View.OnClickListener bookClickListener = new BookSelectClickListener(this);
	private final AlertDialog dialog;

	public NewBookDialog(Activity activity,final CategoryBar category,NoteIndex index,final String currentHeader,int currentColor) {
		final String untitled = index.newUntitledName(activity,currentHeader);
		View root = ViewInflater.inflate3(activity,R.layout.dlg_newbook);
		final TextView editName = (TextView) root.findViewById(R.id.name);
		editName.setHint(untitled);
		LinearLayout llBook = (LinearLayout) root.findViewById(R.id.bookgroup);
		ColorPrefs prefs = new ColorPrefs(activity);
		// The template that is the same object as the index's "##unfiled" entry becomes the
		// spinner's default; otherwise the first template is used.
		NoteHeader unfiled = index.getNoteInfo("##unfiled");

		NoteHeader[] templates = TemplateManager.getInstance().getAllTemplates();
		String[] tplDisplayText = new String[templates.length];
		int defaultTemplateIdx = 0;
		for(int i=0; i<tplDisplayText.length; ++i) {
			if(unfiled == templates[i]) {
				defaultTemplateIdx = i;
			}

			// Templates without a name are listed using the R.string.empty text.
			tplDisplayText[i] = null == templates[i].noteName ?
					activity.getString(R.string.empty) : templates[i].noteName;
		}

		AutoListAdapter tplAdapter = new AutoListAdapter(activity, R.layout.spinner_list_item,
				android.R.id.text1, tplDisplayText);
		Spinner tplSpinner = (Spinner) root.findViewById(R.id.template);
		tplSpinner.setAdapter(tplAdapter);
		tplSpinner.setSelection(defaultTemplateIdx);

		int selected = -1;
		for (int i = 0; i < bookButtons.length; i++) {
			bookButtons[i] = new CategoryCard(activity);
			// Preset colors are read from slots 1 to 16 with alpha forced to 135, so currentColor
			// must carry the same alpha to match.
			int color = AppUtils.withAlpha(135, prefs.getColor(i + 1));
			// If several slots hold the same color, the last matching card ends up selected and
			// selected holds its index.
			if (color == currentColor) {
				selectBook(bookButtons[i]);
				selected = i;
			}
			bookButtons[i].setColor(color);
			bookButtons[i].setData(untitled, 0, null, bookButtons[i].selected, false);
			llBook.addView(bookButtons[i]);
			bookButtons[i].setOnClickListener(bookClickListener);
		}

		// Scroll the color strip so the preselected book is visible
		if (selected > 2){
			// Posting defers the scroll until after the views are laid out. Cards at indices 0 to
			// 2 are left unscrolled.
			root.post(new BookScrollRunnable(this,root,selected));
		}

		dialog = new AlertDialog.Builder(activity).setTitle(R.string.new_book).setView(root)
				.setCancelable(false).setPositiveButton(android.R.string.ok,
						new NewBookConfirmListener(this,editName,currentColor,index,activity,
								currentHeader,templates,tplSpinner,category))
				.setNegativeButton(android.R.string.cancel,
						new NewBookCancelListener(this, editName)).create();
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Moves the highlight by unmarking the previous card, marking the new one and recording it.
	 * Clicking the card that is already selected changes nothing.
	 */
	final void selectBook(CategoryCard book) {
		if (selectedBook != book) {
			if (selectedBook != null)
				selectedBook.markSelected(false);
			book.markSelected(true);
			selectedBook = book;
		}
	}

	public final void show()
	{
		dialog.show();
	}

}
