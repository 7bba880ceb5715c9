/*
 * Asks for a password and applies it either to the page open in the editor or, from the browser,
 * to a set of selected pages. The builder's button listeners take no action; after show7 has shown
 * the dialog, bindButtons puts View listeners on all three buttons, so clicks no longer close it
 * by themselves and submit decides when to dismiss. In the editor, submit works on
 * AppSettings.currentHint and reloads the page; in the browser it runs PasswordTask behind a
 * progress dialog, which dismisses this dialog on success or shows a hint and an error on failure.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.layout.ViewInflater;

public final class PasswordDialog {

	/**
	 * note and pageNames are read only by PasswordTask, which passes them with the password to
	 * NoteManager.saveSelected.
	 */
	NoteIndex note;
	String[] pageNames;
	EditText passwordInput;
	AlertDialog dialog;
	final Activity activity;
	/**
	 * Chooses the title, the first hint text and which branch submit takes for an encrypted page.
	 */
	private boolean decrypting;
	/**
	 * Shows a mode prompt at first, later the hint from a failed attempt, or nothing.
	 */
	private TextView hintView;
	
	public PasswordDialog(final Activity act, final NoteIndex note, final String[] pageNames, final boolean decrypting) {
		this.activity = act;
		this.note = note;
		this.pageNames = pageNames;
		final View view = ViewInflater.inflate3(act, R.layout.text);
		this.decrypting = decrypting;		
		hintView = (TextView) view.findViewById(R.id.content);
		hintView.setVisibility(View.VISIBLE);
		if(decrypting) {
			hintView.setText(R.string.password);			
		}
		else {
			hintView.setText(R.string.clickhere2opensecret);
		}
		this.passwordInput = (EditText) view.findViewById(R.id.editValue);
		this.passwordInput.setLines(1);
		this.passwordInput.setGravity(Gravity.CENTER_VERTICAL);
		this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);		
		// Cancelable, so the back key closes the dialog and runs DialogCancelListener2.
		dialog = new AlertDialog.Builder(act)
				.setView(view)
				.setTitle(decrypting ? R.string.decrypt_page : R.string.password)				 
				.setNegativeButton(android.R.string.cancel, new NegativeClickListener(this))
				.setPositiveButton(android.R.string.ok, new PositiveClickListener(this))
				.setCancelable(true).setOnCancelListener(new DialogCancelListener2(this))
				.setNeutralButton(R.string.forget_password, new ForgetClickListener(this))
				.create();
		passwordInput.requestFocus();
	}
	
	/**
	 * null hides the hint line; otherwise it reads as the password_hint label, a colon and str.
	 */
	final void showHint(String str) {		
		if(str == null) {			
			hintView.setVisibility(View.GONE);
		}
		else {
			hintView.setText(activity.getString(R.string.password_hint)+": "+str);
			hintView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Needs the dialog already shown, since AlertDialog creates its buttons then; View listeners
	 * replace the built-in handling that would dismiss the dialog on any click.
	 */
	final void bindButtons() {			
		dialog.getButton(Dialog.BUTTON_POSITIVE)
				.setOnClickListener(new SubmitClickListener(this));
		dialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(
				new CancelClickListener2(this));
		dialog.getButton(Dialog.BUTTON_NEUTRAL).setOnClickListener(
				new ReadmeClickListener(this));
	}
		
	public final void showReadme() {		
		Dialogs.showMessageDialog(activity, R.string.prompt, activity
				.getString(R.string.password_readme));
	}
	
	/**
	 * Clears the field so the next attempt starts empty, marks it with the invalid-password error
	 * and focuses it again.
	 */
	public final void showInvalidPassword() {
		passwordInput.setText("");		
		passwordInput.setError(activity.getString(R.string.password_invalid));	
		passwordInput.requestFocus();
	}
	
	/**
	 * OnShowListener exists from FROYO, so newer systems bind buttons as the dialog shows; older
	 * ones bind right after show() returns.
	 */
	public final void show7() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {			
			dialog.setOnShowListener(new DialogShowListener(this));
		}
		dialog.show();
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			bindButtons();
		}
	}
	
	/**
	 * Called by SubmitClickListener. A password that is empty after trimming only sets an error
	 * and leaves the dialog open.
	 */
	public final void submit() {
		String password = passwordInput.getText().toString().trim();
		if (password.length() == 0) {
			passwordInput.requestFocus();			
			passwordInput.setError(activity.getString(R.string.password_invalid));
		} else {
			AppUtils.hideKeyboard(passwordInput);

			if (activity instanceof FiiNote) {
				// Only an encrypted current page needs the password; otherwise the dialog just
				// closes.
				if(AppSettings.currentHint != null && AppSettings.currentHint.encrypted) {
					// Decrypt mode decrypts unless pendingSource is already set, then clears the
					// key, encrypted flag and pending source, marks page and document dirty and
					// saves with encrypted false.
					if(decrypting) {
						try {
							if(AppSettings.currentHint.pendingSource == null) {
								AppSettings.currentHint.decryptContent(password);
							}
							AppSettings.currentHint.pageKey = null;
							AppSettings.currentHint.encrypted = false;
							AppSettings.currentHint.pendingSource = null;
							AppSettings.currentHint.document.dirty = AppSettings.currentHint.dirty = AppSettings.currentHint.textDirty = true;
							// If save fails the method returns here, leaving the dialog open and
							// currentHint set.
							if(!AppSettings.currentHint.save(activity, false, true, true)) {				
								return;
							}
							// currentHint is cleared before readPage reloads the current or
							// default note.
							AppSettings.currentHint = null;
							((FiiNote)activity).readPage(((FiiNote)activity).getCurrentOrDefaultNote(), 0, 0L, -1, null, -1, false, true);			
						}
						catch(Exception e) {
							// A failed decrypt or save passes currentHint.pageKey to showHint; if
							// the throw came after the key was cleared, pageKey is null and the
							// hint is hidden.
							showHint(AppSettings.currentHint.pageKey);
							showInvalidPassword();				
							return;
						}
					}
					else if(AppSettings.currentHint.pendingSource == null) {
						try{
							AppSettings.currentHint.decryptContent(password);
							AppSettings.versionName = password;
							AppSettings.gridEnabled = false;
							AppSettings.currentHint = null;
							((FiiNote)activity).readPage(((FiiNote)activity).getCurrentOrDefaultNote(), 0, 0L, -1, null, -1, false, true);
						}
						catch(Exception e) {
							showHint(AppSettings.currentHint.pageKey);
							showInvalidPassword();
							return;
						}
					}	
				}
			}
			else if (activity instanceof BrowserActivity) {
				// In the browser the work runs in PasswordTask and this method returns without
				// dismissing; PasswordTask dismisses on success.
				new ProgressTaskDialog(activity, R.string.prompt_processing, -1,
						new PasswordTask(this, password)).show();
				return;
			}
			// Reached by every editor path that did not return, and for any other activity type.
			dialog.dismiss();			
		}	
	}
	
}
