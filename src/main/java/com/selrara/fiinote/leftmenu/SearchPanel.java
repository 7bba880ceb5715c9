package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.ShortcutCache;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.layout.AutoListAdapter;
import com.selrara.fiinote.search.FindHelper;
import com.selrara.fiinote.text.LinkSpan;

public final class SearchPanel {

	/**
	 * Set by FindInPageClickListener when a find-in-page search is started.
	 */
	boolean searchStarted;
	final Activity activity;
	final View todoButton;
	private final TextView titleView;
	final View doneButton;
	final View orButton;
	final View bookmarkButton;
	AutoCompleteTextView inputText;
	/**
	 * Link being edited; may be null, and then nothing is restored from it.
	 */
	final LinkSpan target;
	private View doneTextView;
	private View todoTextView;
	private View orTextView;
	private View bookmarkTextView;
	private ArticleTypeViewGroup articleTypeView;

	public SearchPanel(final Activity act, final View menuItem, final int jumpToState, LinkSpan lSpan, int start, int end,
			CharSequence selectedText) {
		activity = act;
		target = lSpan;
		titleView = (TextView) activity.findViewById(R.id.title);
		// Only state 0 hides the title; every other state shows the link-to-search title.
		if (jumpToState == 0) {
			titleView.setVisibility(View.GONE);
		} else
			titleView.setText(R.string.link2search);

		inputText = (AutoCompleteTextView) activity.findViewById(R.id.text);
		inputText.requestFocus();

		String[] recentSearchs = AppSettings.load(activity).recentSearches;
		// Autocomplete starts from the first typed character, and only when recent searches exist.
		if (recentSearchs != null && recentSearchs.length > 0) {
			AutoListAdapter adp = new AutoListAdapter(activity, recentSearchs);
			inputText.setAdapter(adp);
			inputText.setThreshold(1);
		}

		todoButton = activity.findViewById(R.id.todo);
		todoTextView = activity.findViewById(R.id.todo_txt);
		doneButton = activity.findViewById(R.id.done);
		doneTextView = activity.findViewById(R.id.done_txt);
		orButton = activity.findViewById(R.id.or);
		orTextView = activity.findViewById(R.id.or_txt);
		bookmarkButton = activity.findViewById(R.id.bookmark);
		bookmarkTextView = activity.findViewById(R.id.bookmark_txt);
		if (target != null && target.text != null) {
			String key = ((String) target.text).trim();
			int searchLevel = FindHelper.parseLevel(key);
			if (searchLevel != 0 && searchLevel != 8) {
				if (searchLevel == 4)
					selectBookmark(true);
				else {
					if ((searchLevel&2)==2)
						selectTodo(true);
					if ((searchLevel&1)==1)
						selectDone(true);
				}

			} else {
				// Text, and for level 8 the or toggle, are restored only when a key remains after
				// the prefix is removed.
				key = FindHelper.stripPrefix(searchLevel, key);
				if (key != null) {
					inputText.setText(key);
					if (searchLevel == 8)
						selectOr(true);
				}
			}
		}

		articleTypeView = (ArticleTypeViewGroup) activity.findViewById(R.id.article_type_view);
		// Article type entries are built from the shortcut cache's lines and get this panel as
		// their owner.
		articleTypeView.setItemsWithSource(this, ShortcutCache.getInstance().getLines());

		// Each toggle reacts the same whether its icon or its label is tapped.
		TodoToggleListener listener1 = new TodoToggleListener(this);
		todoButton.setOnClickListener(listener1);
		todoTextView.setOnClickListener(listener1);
		DoneToggleListener listener2 = new DoneToggleListener(this);
		doneButton.setOnClickListener(listener2);
		doneTextView.setOnClickListener(listener2);
		BookmarkToggleListener listener3 = new BookmarkToggleListener(this);
		bookmarkButton.setOnClickListener(listener3);
		bookmarkTextView.setOnClickListener(listener3);
		OrToggleListener listener4 = new OrToggleListener(this);
		orButton.setOnClickListener(listener4);
		orTextView.setOnClickListener(listener4);

		if (selectedText != null) {
			// Text passed in wins over the editor selection. Object-replacement characters, '|'
			// and whitespace all become spaces before trimming.
			inputText.setText(selectedText.toString().replaceAll("[\ufffc|\\s]", " ").trim());
		} else if (jumpToState == 0) {
			if (activity instanceof FiiNote) {
				FiiNote fiiNote = (FiiNote) activity;
				EditText editText = fiiNote.getActiveEditText();
				if (editText != null) {
					int selStart = editText.getSelectionStart();
					int selEnd = editText.getSelectionEnd();
					// -1 means no selection and equal ends an empty one; a backwards selection has
					// its ends swapped. A selection of 5 to 24 (19 chars) is taken over, but 5 to
					// 25 is not.
					if (selStart != -1 && selStart != selEnd) {
						if (selStart > selEnd) {
							int t = selStart;
							selStart = selEnd;
							selEnd = t;
						}
						// only short selections are taken over as search text
						if (selEnd < selStart + 20)
							inputText.setText(TextUtils.substring(editText.getText(), selStart, selEnd).replaceAll("[\ufffc|\\s]", " ").trim());
					}
				}
			}
		}

		final Button removeButton = (Button) activity.findViewById(R.id.remove);
		final Button okButton = (Button) activity.findViewById(R.id.ok);
		// In plain search mode OK reads as search, and a FiiNote also turns the remove button into
		// find-in-page; state 1 shows remove with a listener given the link.
		if (jumpToState == 0) {
			okButton.setText(android.R.string.search_go);
			if (activity instanceof FiiNote) {
				removeButton.setVisibility(View.VISIBLE);
				removeButton.setText(R.string.find_in_page);
				removeButton.setOnClickListener(new FindInPageClickListener(this, activity));
			}
		} else if (jumpToState == 1) {
			removeButton.setVisibility(View.VISIBLE);
			removeButton.setOnClickListener(new EditorResetClickListener(this, activity, target));
		}
		okButton.setOnClickListener(new ItemActionClickListener(this, activity, jumpToState, selectedText, start, end));

		activity.findViewById(R.id.cancel).setOnClickListener(new MenuDismissClickListener(this, activity));

		// Only when a menu item is given is a listener stored in its tag.
		if (menuItem != null)
			menuItem.setTag(new ActionItemClickListener(this, jumpToState, activity));

	}

	final String buildQuery() {
		if (bookmarkButton.isSelected())
			return "4";
		if (todoButton.isSelected() || doneButton.isSelected())
			return todoButton.isSelected()&&doneButton.isSelected() ? "3" : todoButton.isSelected() ? "2" :"1";
		// "8_" marks an OR search, "0_" a normal one
		final String level = orButton.isSelected()?"8_":"0_";

		String key = inputText.getText().toString().trim();
		// Leading "##" and "$$" pairs are dropped repeatedly, so "## $$x" becomes "x".
		while (key.startsWith("##") || key.startsWith("$$")) {
			key = key.substring(2).trim();
		}

		if (key.length() > 0) {
			key = key.toLowerCase();
			AppSettings.addRecentSearch(key);
			return level + key;
		}

		return null;
	}

	final void selectBookmark(boolean select) {
		bookmarkButton.setSelected(select);
		inputText.setEnabled(!select);
		AppUtils.setEnabledAlpha(orButton, !select);
		AppUtils.setEnabledAlpha(orTextView, !select);
		AppUtils.setEnabledAlpha(todoButton, !select);
		AppUtils.setEnabledAlpha(todoTextView, !select);
		AppUtils.setEnabledAlpha(doneButton, !select);
		AppUtils.setEnabledAlpha(doneTextView, !select);
	}

	final void selectTodo(boolean select) {
		todoButton.setSelected(select);
		inputText.setEnabled(!select && !doneButton.isSelected());
		AppUtils.setEnabledAlpha(orButton, !select && !doneButton.isSelected());
		AppUtils.setEnabledAlpha(orTextView, !select && !doneButton.isSelected());
		AppUtils.setEnabledAlpha(bookmarkButton, !select && !doneButton.isSelected());
		AppUtils.setEnabledAlpha(bookmarkTextView, !select && !doneButton.isSelected());
	}

	final void selectDone(boolean select) {
		doneButton.setSelected(select);
		inputText.setEnabled(!select && !todoButton.isSelected());
		AppUtils.setEnabledAlpha(orButton, !select && !todoButton.isSelected());
		AppUtils.setEnabledAlpha(orTextView, !select && !todoButton.isSelected());
		AppUtils.setEnabledAlpha(bookmarkButton, !select && !todoButton.isSelected());
		AppUtils.setEnabledAlpha(bookmarkTextView, !select && !todoButton.isSelected());
	}

	/**
	 * The text field stays enabled, since the or prefix is only used with text; only the three
	 * other toggles are dimmed.
	 */
	final void selectOr(boolean select) {
		orButton.setSelected(select);
		AppUtils.setEnabledAlpha(bookmarkButton, !select);
		AppUtils.setEnabledAlpha(bookmarkTextView, !select);
		AppUtils.setEnabledAlpha(todoButton, !select);
		AppUtils.setEnabledAlpha(todoTextView, !select);
		AppUtils.setEnabledAlpha(doneButton, !select);
		AppUtils.setEnabledAlpha(doneTextView, !select);
	}

	// Hides the soft keyboard of the query field before the panel closes.
	static void closeMenu(SearchPanel panel) {
		InputMethodManager imm = (InputMethodManager) panel.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(panel.inputText.getWindowToken(), 0);
	}

	// Replaces the edited link with one pointing at the current query.
	static void applySearchLink(SearchPanel panel) {
		// A null query leaves the link unchanged; the cast requires a FiiNote host.
		String query = panel.buildQuery();
		if (query != null) {
			((FiiNote) panel.activity).editor.textInput.updateLinkSpan(panel.target, 1, query);
		}
	}

}
