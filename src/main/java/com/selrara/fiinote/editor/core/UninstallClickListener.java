/*
 * Handles the dialog's confirm button by launching one view intent and then one uninstall intent
 * per listed package, finally cancelling the dialog. Every launch has its own try, so a failure to
 * start one intent does not stop the rest.
 */
package com.selrara.fiinote.editor.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Iterator;
import java.util.LinkedList;

final class UninstallClickListener implements DialogInterface.OnClickListener {
    final Editor editor;
    private final LinkedList packages;

    UninstallClickListener(Editor editor, LinkedList list) {
        this.editor = editor;
        this.packages = list;
    }

    // Opens the download page, then asks to uninstall each listed package
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // cn is true only for language zh with country CN; a failure reading the locale leaves it
        // false, which picks the store search.
        boolean cn = false;
        try {
            if ("zh".equals(this.editor.noteBase.getResources().getConfiguration().locale.getLanguage()) && "CN".equals(this.editor.noteBase.getResources().getConfiguration().locale.getCountry())) {
                cn = true;
            }
        } catch (Exception e) {
        }
        if (cn) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.vendor.example"));
            try {
                this.editor.noteBase.startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:example_publisher"));
            try {
                this.editor.noteBase.startActivity(intent);
            } catch (Exception e) {
            }
        }
        Intent cintent;
        Iterator iterator = this.packages.iterator();
        while (iterator.hasNext()) {
            // Each list entry must be a String package name, turned into a package: URI.
            Uri uri = Uri.parse("package:" + (String) iterator.next());
            // API level 14 and later use ACTION_UNINSTALL_PACKAGE; older levels fall back to
            // ACTION_DELETE with the same URI.
            if (Build.VERSION.SDK_INT >= 14) {
                cintent = new Intent("android.intent.action.UNINSTALL_PACKAGE", uri);
            } else {
                cintent = new Intent("android.intent.action.DELETE", uri);
            }
            try {
                this.editor.noteBase.startActivity(cintent);
            } catch (Exception e) {
            }
        }
        // Cancelling also fires any cancel listener set on the dialog.
        dialog.cancel();
    }
}
