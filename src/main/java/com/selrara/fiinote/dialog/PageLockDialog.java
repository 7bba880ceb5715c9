/*
 * Shows the page-encryption dialog and checks its input before locking pages with a password and
 * hint. submit is reached through the OK button bound after show. It asks for the password twice
 * unless it matches the stored hash, requires the acknowledgement box on a second OK press, and
 * needs a registered app. In FiiNote it encrypts and saves the current page and reads it again; in
 * BrowserActivity it hands the listed page paths to PageLockTask in a progress dialog, which
 * dismisses this dialog when done.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.ActivityResultHandler;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.layout.ViewInflater;

public final class PageLockDialog {
    /**
     * Package-visible so PageLockHintListener can fill it.
     */
    EditText passwordHintInput;
    /**
     * Paths handed to PageLockTask when locking from BrowserActivity.
     */
    String[] pagePaths;
    NoteIndex syncSession;
    AlertDialog dialog;
    final Activity activity;
    private View dialogView;
    private CheckedTextView knownCheckBox;
    private EditText oldPasswordInput;
    private EditText passwordInput;
    private EditText password2Input;
    private View password2Bar;
    private View oldPasswordBar;
    private TextView lastSetHintView;

    /**
     * showOldPassword reveals the old-password row, whose value goes to PageLockTask. A stored
     * previous hint appears as underlined, link-coloured text that fills the hint field when
     * tapped.
     */
    public PageLockDialog(Activity activity, NoteIndex syncSession, String[] pagePaths, boolean showOldPassword) {
        this.activity = activity;
        this.syncSession = syncSession;
        this.pagePaths = pagePaths;
        dialogView = ViewInflater.inflate3(this.activity, R.layout.dlg_lock);
        knownCheckBox = (CheckedTextView) dialogView.findViewById(R.id.i_know);
        knownCheckBox.setOnClickListener(new PageLockCheckListener(this));
        oldPasswordInput = (EditText) dialogView.findViewById(R.id.old_password);
        passwordInput = (EditText) dialogView.findViewById(R.id.password);
        password2Input = (EditText) dialogView.findViewById(R.id.password2);
        passwordHintInput = (EditText) dialogView.findViewById(R.id.password_hint);
        password2Bar = dialogView.findViewById(R.id.password2_bar);
        oldPasswordBar = dialogView.findViewById(R.id.old_password_bar);
        lastSetHintView = (TextView) dialogView.findViewById(R.id.lastsetHint);
        if (showOldPassword) {
            oldPasswordBar.setVisibility(View.VISIBLE);
        }
        String lastSetHint = AppSettings.load((Context) null).lastSetHint;
        if (lastSetHint == null) {
            lastSetHintView.setVisibility(View.GONE);
        } else {
            lastSetHintView.setVisibility(View.VISIBLE);
            lastSetHint = AppSettings.load((Context) null).lastSetHint;
            lastSetHintView.getPaint().setUnderlineText(true);
            lastSetHintView.setTextColor(AppSettings.load(this.activity).linkColor);
            lastSetHintView.setText(lastSetHint);
            lastSetHintView.setSelected(true);
            lastSetHintView.setOnClickListener(new PageLockHintListener(this, lastSetHint));
        }
        // The builder's OK and Cancel listeners do nothing; bindButtons replaces them after show
        // so the dialog stays open when a check fails.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(dialogView).setTitle(R.string.encrypt_page).setNegativeButton(android.R.string.cancel, new PageLockNoopClickListener(this)).setPositiveButton(android.R.string.ok, new PageLockPositiveListener(this)).setCancelable(true).setOnCancelListener(new PageLockDismissListener(this));
        dialog = builder.create();
        passwordInput.requestFocus();
    }

    final void bindButtons() {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PageLockOkListener(this));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new PageLockCancelListener(this));
    }

    final void hideKeyboards() {
        AppUtils.hideKeyboard(oldPasswordInput);
        AppUtils.hideKeyboard(passwordInput);
        AppUtils.hideKeyboard(password2Input);
        AppUtils.hideKeyboard(passwordHintInput);
    }

    /**
     * Binds the buttons after show, as the login dialog does, then sets the window height to 350
     * times AppSettings.scale; for example, scale 2 gives 700 px.
     */
    public final void show3() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        	dialog.setOnShowListener(new PageLockShowListener(this));
        }
        dialog.show();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            bindButtons();
        }
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = (int) (350.0f * AppSettings.scale);
            window.setAttributes(lp);
        }
    }

    /**
     * Checks run in order: a nonempty password, a nonempty hint, a hint not equal to the password
     * ignoring case, then the confirmation rules. Each failure focuses its field with an error and
     * returns with the dialog still open.
     */
    public final void submit() {
        String oldPassword = oldPasswordInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (password.length() == 0) {
            passwordInput.requestFocus();
            passwordInput.setError(activity.getString(R.string.password_invalid));
            return;
        }
        String hint = passwordHintInput.getText().toString().trim();
        if (hint.length() == 0) {
            passwordHintInput.requestFocus();
            passwordHintInput.setError(activity.getString(R.string.password_hint_hint));
            return;
        }
        if (hint.equalsIgnoreCase(password)) {
            passwordHintInput.requestFocus();
            passwordHintInput.setError(activity.getString(R.string.password_hint_err));
        } else if (AppUtils.hashToHex(password).equals(AppSettings.load(activity).passwordMd5) || this.password2Bar.getVisibility() != View.GONE) {
            if (this.password2Bar.getVisibility() == View.VISIBLE) {
                String password2 = password2Input.getText().toString().trim();
                if (password2.length() == 0) {
                    password2Input.requestFocus();
                    password2Input.setError(activity.getString(R.string.password_reenter));
                    return;
                } else if (!password.equals(password2)) {
                    password2Input.requestFocus();
                    password2Input.setError(activity.getString(R.string.password_diff_password));
                    return;
                }
            }
            hideKeyboards();
            // The acknowledgement box must be checked; if it is not, the code checks it and asks
            // for another OK.
            if (knownCheckBox.isChecked()) {
                // An unregistered app goes to launchKeyAction with the dialog left open and
                // nothing stored.
                if (AppSettings.isRegistered(activity)) {
                    // Stores the hash and hint as the defaults before any page is encrypted.
                    AppSettings.setPasswordMd5(AppUtils.hashToHex(password));
                    AppSettings.setLastSetHint(hint);
                    if (activity instanceof FiiNote) {
                        // Only a current page that is not yet encrypted is changed; otherwise the
                        // dialog just closes.
                        if (AppSettings.currentHint != null && !AppSettings.currentHint.encrypted) {
                            if (AppSettings.currentHint.isEmptyNote()) {
                                ((FiiNote) activity).showToast(R.string.empty_page, Toast.LENGTH_LONG);
                            } else {
                                try {
                                    AppSettings.currentHint.encryptContent(password);
                                    AppSettings.currentHint.pageKey = hint;
                                    AppSettings.currentHint.encrypted = true;
                                    AppSettings.currentHint.pendingSource = null;
                                    // Marks the text, page and document dirty so save writes the
                                    // encrypted content.
                                    AppSettings.currentHint.textDirty = AppSettings.currentHint.dirty = AppSettings.currentHint.document.dirty = true;
                                    // If the save fails, the dialog stays open.
                                    if (!AppSettings.currentHint.save(activity, false, true, true)) {
                                        return;
                                    }
                                    // Clears currentHint, then reads the current or default note
                                    // again.
                                    AppSettings.gridEnabled = true;
                                    AppSettings.currentHint = null;
                                    ((FiiNote) activity).readPage(((FiiNote) activity).getCurrentOrDefaultNote(), 0, 0L, -1, null, -1, false, true);
                                } catch (Exception e) {
                                    // Any error is shown as a toast and the dialog stays open.
                                    Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                        }
                    } else if (activity instanceof BrowserActivity) {
                        // The task dismisses the dialog when it finishes, so this branch returns
                        // without dismissing.
                        new ProgressTaskDialog(activity, R.string.prompt_processing, -1, new PageLockTask(this, oldPassword, password, hint)).show();
                        return;
                    }
                    dialog.dismiss();
                    return;
                }
                ActivityResultHandler.launchKeyAction(activity, true);
                return;
            }
            knownCheckBox.setChecked(true);
            // Scrolls to the bottom (130 is View.FOCUS_DOWN) so the now-checked box is in view.
            if (dialogView instanceof ScrollView) {
                oldPasswordInput.clearFocus();
                passwordInput.clearFocus();
                password2Input.clearFocus();
                passwordHintInput.clearFocus();
                knownCheckBox.setFocusableInTouchMode(true);
                knownCheckBox.requestFocus();
                ((ScrollView) dialogView).fullScroll(130);
            }
            Toast.makeText(activity, R.string.prompt_click_ok_again, Toast.LENGTH_SHORT).show();
        } else {
            // First OK for a password that does not match the stored hash.
            this.password2Bar.setVisibility(View.VISIBLE);
            password2Input.requestFocus();
            password2Input.setError(activity.getString(R.string.password_reenter));
        }
    }
}
