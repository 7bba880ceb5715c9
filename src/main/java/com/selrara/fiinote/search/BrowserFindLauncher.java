/*
 * Hands a text query to the in-app browser's find mode from either the note editor or the calendar
 * screen. It first puts a return intent on IntentStack. It then opens BrowserActivity with the
 * URL-encoded query in a fiinote_find URI and finishes the current activity. From any other
 * activity, run returns without doing anything.
 */
package com.selrara.fiinote.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.ScrollSettleListener;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.IntentStack;

import java.net.URLEncoder;

final class BrowserFindLauncher implements Runnable {
    private final Activity activity;
    private final String query;

    BrowserFindLauncher(final Activity activity, final String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public final void run() {
        int count;
        Intent intent;
        // The editor returns through a new FiiNote intent with count 1, while the calendar reuses
        // its own launch intent with count 3.
        if (activity instanceof FiiNote) {
            count = 1;
            intent = new Intent(activity, FiiNote.class);
        } else if (!(activity instanceof CalendarActivity)) {
            return;
        } else {
            count = 3;
            intent = activity.getIntent();
            if (intent != null) {
                // cloneFilter keeps only the parts used for intent matching, such as action, data
                // and categories, and drops extras.
                intent = intent.cloneFilter();
            }
        }
        IntentStack.pendingCount = count;
        if (activity instanceof ScrollSettleListener) {
            ((ScrollSettleListener) activity).onScrollSettled();
        }
        IntentStack.push(intent, count, 2);
        String encoded = query;
        try {
            // If encoding fails, the raw query is sent unencoded.
            encoded = URLEncoder.encode(encoded, "UTF-8");
        } catch (Exception e) {
        }
        final Intent browserIntent = new Intent(activity, BrowserActivity.class);
        browserIntent.setData(Uri.parse("fiinote_find://" + encoded));
        browserIntent.addFlags(69763072);
        activity.startActivity(browserIntent);
        activity.finish();
    }
}
