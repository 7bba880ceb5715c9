/*
 * Runs a search inside the open page when the panel's find-in-page button is clicked. It marks the
 * panel as having started a search, hides the scroll layout's content, and builds the query from
 * the panel. If the current page is encrypted with no pending source, it shows a password dialog.
 * Otherwise it gives the parsed level and the remaining key to FindHelper.search.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.dialog.PasswordDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.search.FindHelper;

final class FindInPageClickListener implements View.OnClickListener {
    final SearchPanel searchPanel;
    private final Activity activity;

    FindInPageClickListener(SearchPanel searchPanel1, Activity activity1) {
        searchPanel = searchPanel1;
        activity = activity1;
    }

    @Override
    public final void onClick(View v) {
        // Set before the query is built, so it stays true even when the query turns out empty.
        searchPanel.searchStarted = true;
        ((FiiNote) activity).scrollLayout.hideContent(true);
        // Null when no filter toggle is on and the text is empty; then, as when no page hint is
        // loaded, the click does nothing beyond hiding the content.
        String key = searchPanel.buildQuery();
        if (key != null && AppSettings.currentHint != null) {
            // a locked page must be unlocked before it can be searched
            if (AppSettings.currentHint.encrypted && AppSettings.currentHint.pendingSource == null)
                new PasswordDialog(activity, null, null, false).show7();
            else {
                // The query carries a level prefix added by buildQuery, so the level and the bare
                // key are split apart before searching.
                int level = FindHelper.parseLevel(key);
                key = FindHelper.stripPrefix(level, key);
                FindHelper.search((FiiNote) activity, 0, level, key, 0, false);
            }
        }
    }
}
