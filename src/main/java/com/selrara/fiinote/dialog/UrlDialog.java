/*
 * Shows the dialog for a note's web link and hosts the sync steps around it. With no url the user
 * edits the title and gets update and delete actions; with a url the link is shown with share and
 * copy actions. startSync, syncNow and requestGroupPage run background tasks inside a
 * ProgressTaskDialog, and their results usually reopen this dialog in one mode or the other.
 * Static helpers read a URL from the clipboard, prompt to insert one, open a downloaded item by
 * its kind and format space usage.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.importer.FileImporter;
import com.selrara.fiinote.importer.ImageExporter;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.PreferencesPanel;
import com.selrara.fiinote.transfer.DownloadResult;

import java.io.File;
import java.net.URL;

/**
 * Each instance owns one AlertDialog built in the constructor; show8 only shows it, so callers
 * make a new instance for each display.
 */
public final class UrlDialog {
	
	private AlertDialog dialog;
	/**
	 * Read by the task and listener classes in this package to build their own dialogs and toasts.
	 */
	FiiNote note;
	
	public UrlDialog(final FiiNote note, final String url) {
		
		this.note = note;
		
		final View root = ViewInflater.inflate3(note, R.layout.dlg_urls);
		final TextView txtTitle = (TextView) root.findViewById(R.id.title);
		final TextView txtUrl = (TextView) root.findViewById(R.id.url);
		final TextView txtUsage = (TextView) root.findViewById(R.id.space_used);
		
		String syncKey;
		
		// A url switches the dialog into link mode: the title bar is hidden and the link shown.
		if(url != null) {
			root.findViewById(R.id.title_bar).setVisibility(View.GONE);
			txtUrl.setVisibility(View.VISIBLE);
			txtUrl.setText(url);
		}
		else if(AppSettings.currentHint != null) {
			if(AppSettings.currentHint.title == null) {
				txtTitle.setHint(AppSettings.currentHint.getTitle(true));				
			}
			else {
				txtTitle.setText(AppSettings.currentHint.title);
			}			
		}
		
		final SyncState syncState = SyncState.getInstance();
		int usage, quota;
		
		// syncKey, quota and used are copied under one lock so they come from the same state;
		// quota 0 becomes 50*1024, which keeps spaceUsage from dividing by zero.
		synchronized(syncState.lock) {
			syncKey = syncState.syncKey;
			quota = syncState.quota;
			usage = syncState.used;
			if(quota == 0) {
				quota = 50*1024;
			}
		}
		
		txtUsage.setText(spaceUsage(note, usage, quota));
		
		
		// Not cancelable, so the back key does not close it; only the mode's buttons do.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(note)
		.setTitle(R.string.create_note_url).setView(root).setCancelable(false)
		.setNegativeButton(android.R.string.cancel, new UrlCancelListener(this, url, txtTitle));
		
		if(url == null) {			
			dialogBuilder.setPositiveButton(android.R.string.ok, new UpdateUrlListener(this, txtTitle, note, syncKey))
			.setNeutralButton(R.string.option, new DeleteUrlsDialog(this, txtTitle, note, syncKey));
		}
		else {					
			dialogBuilder.setPositiveButton(R.string.share_to, new ShareTextListener(this, url, note))
			.setNeutralButton(android.R.string.copyUrl, new LinkTextListener(this, note, url));
		}
		
		dialog = dialogBuilder.create();
		// In editing mode the keyboard is forced open for the title field; UrlCancelListener hides
		// it again.
		if (url == null) {
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
	
	public final void show8() {
		this.dialog.show();
	}
	
    public static String getClipboardUrl(final Context context, boolean check) {
    	String url = null;
		try {
			final ClipboardManager clipboard = (android.text.ClipboardManager) context
			.getSystemService(Context.CLIPBOARD_SERVICE);
			final CharSequence text = clipboard.getText();
			if (text == null) {					
				return url;
			}
			url = text.toString().trim();
			if (url.length() == 0
					|| (check && !url.toLowerCase().startsWith("http"))) {
				url = null;					
			}					
			else if(url.charAt(0) == '/' && new File(url).exists()) {
				return url;
			}
			else {				
				new URL(url);
			}
		} catch (Exception localException) {
			url = null;
		}			
		return url;
	}
	
	/**
	 * Opens a TextInputDialog titled from the insert and url strings and hands the entry to
	 * UrlInputHandler.
	 */
	public final static void insertUrl(final Context context) {

		new TextInputDialog (context,
				new StringBuilder(String.valueOf(context.getString(R.string.insert))).
				append("(").append(context.getString(R.string.url)).append(")").toString(),
				0,
				1,
				null,
				new UrlInputHandler(context)).show();
	}


	/**
	 * Acts on a finished download according to result.kind; the action often depends on whether
	 * context is the editor (FiiNote) or the browser activity, and kinds not listed do nothing.
	 * export is read only for kind 8, which opens it in a WebBrowserDialog.
	 */
	public static void openItem(final Context context, final DownloadResult result, final String export) {				
		switch(result.kind) {		
		// Kind 1: the editor asks whether to add the text file to the current note or import it;
		// the browser imports it straight into the notes using result.charset.
		case 1:	
			if(context instanceof FiiNote) {					    				
				AlertDialog alert = new AlertDialog.Builder(context).setTitle(R.string.insert).setSingleChoiceItems(
						new String[] {
								context.getString(R.string.add_file2current).replace("%s", "*.txt"),
								context.getString(R.string.import_file).replace("%s", "*.txt") }, -1,
						new OpenNoteDialogListener(context, result)).setCancelable(true)
						.create();	
				alert.setCanceledOnTouchOutside(true);
				alert.show();
			}
			else if(context instanceof BrowserActivity) { 
		        FileImporter.importFile(context, result.location, NoteManager.getNotes(), result.charset);
			}
			break;
		// Kind 7: the editor attaches the file only when a current page exists; the browser shares
		// it instead.
		case 7:
			if(context instanceof FiiNote) {
				if(AppSettings.currentHint != null) {
					File aFile = AppUtils.toFile(result.location);
					((FiiNote)context).editor.textInput.attachFile(aFile, aFile.getName());
				}	 			
			}
			else if(context instanceof BrowserActivity) {					 			
				shareFile(context, result.location);		        	
			}
			break;
		case 6:
		case 9:
			shareFile(context, result.location);
			break;								    
		// Kind 5 mirrors kind 1 for images: a choice in the editor, a direct image export in the
		// browser.
		case 5:
			if(context instanceof FiiNote) {
				AlertDialog alert = new AlertDialog.Builder(context).setTitle(R.string.insert).setSingleChoiceItems(
						new String[] {
								context.getString(R.string.add_file2current).replace("%s", "*.jpg"),
								context.getString(R.string.import_file).replace("%s", "*.jpg") }, -1,
						new NoteOpenChoiceListener(context, result)).setCancelable(true)
						.create();					
				alert.setCanceledOnTouchOutside(true);
				alert.show();
			}
			else if(context instanceof BrowserActivity) {							
				ImageExporter.exportImages(context, result.location, NoteManager.getNotes(), -1, false, null);							
			}
			break;
		case 8:
			new WebBrowserDialog(context, export).show();
			break;
		// Kind 2: a newly created note is announced first and opened from the OK button; an
		// existing one opens at once by name.
		case 2:				
			if(result.isNew) {
				new AlertDialog.Builder(context).setTitle(R.string.prompt)
				.setMessage(R.string.prompt_import_ok).setCancelable(false)
				.setNegativeButton(android.R.string.ok, new ShowNoteListener(context, result)).show();						
			}
			else {
				if(context instanceof FiiNote) {						
					((FiiNote)context).openNoteLater(result.noteName, true, true);
				}
				else if(context instanceof BrowserActivity) {
					((BrowserActivity)context).openEditorWithPath(result.noteName);
				}
			}
			break;
		}
	}
	
	/**
	 * Opens the file in this app's ShareIn activity with a file URI and read permission; any
	 * failure to resolve or start it is ignored.
	 */
	private final static void shareFile(final Context context, final String path) {
		try {
			File aFile = AppUtils.toFile(path);
			Intent intent = new Intent(context, ShareIn.class);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.fromFile(aFile));
			context.startActivity(intent);

		} catch (Exception localException) {

		}
	}
	
	/**
	 * onlyWifiSync is passed both to the network test and on to syncNow.
	 */
	void startSync() {
		// ask before syncing when the current network is not allowed for sync
		if(!AppUtils.isNetworkAvailable((ConnectivityManager) note.getSystemService(Context.CONNECTIVITY_SERVICE),
				AppSettings.load((Context) note).onlyWifiSync)) {
			new AlertDialog.Builder(note).setOnCancelListener(new CancelReloadListener(this))
			.setPositiveButton(android.R.string.yes, new ResetListener(this))
			.setNegativeButton(android.R.string.no, new CancelListener2(this)).setCancelable(true)
			.setTitle(R.string.prompt).setMessage(R.string.prompt_sync_now_3g).show();
		}
		else {
			syncNow(AppSettings.load((Context) note).onlyWifiSync);
		}
	}
	
	/**
	 * A new NetworkState is made on each call, so a cancel from an earlier attempt does not carry
	 * over. The progress dialog is built first because its cancel listener holds it, and the task
	 * is attached before show.
	 */
	void requestGroupPage(long sessionId) {
		final ProgressTaskDialog prgDialog = new ProgressTaskDialog(note, R.string.prompt_processing, -1, null);
		final NetworkState task = new NetworkState(note, false);
		prgDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				note.getString(android.R.string.cancel), new ProgressCancelListener(this, task, prgDialog));
		prgDialog.setListener(new ByteSyncTask(this, sessionId, task));
		prgDialog.show();
	}
	
	/**
	 * Same pattern as requestGroupPage; check goes to NetworkState and to the task, which keeps it
	 * for a retry.
	 */
	void syncNow(boolean check) {
		final ProgressTaskDialog prgDialog = new ProgressTaskDialog(note, R.string.prompt_processing, 100, null);
		final NetworkState task = new NetworkState(note, check);
		prgDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				note.getString(android.R.string.cancel), new ConfirmButtonListener(this, task, prgDialog));
		prgDialog.setListener(new LinkSyncTask2(this, prgDialog, task, check));
		prgDialog.show();
	}
	
	/**
	 * Returns true only when a sync key exists and the sync state is not stale. With no key it
	 * shows a toast naming the host suffix in upper case and opens the preferences panel; a stale
	 * state opens the login dialog.
	 */
	boolean checkAccount(String syncKey) {
		boolean ok = false;
		if(syncKey == null) {
			note.showToast(note.getString(R.string.prompt_link).replace("%s", AppSettings.getHostSuffix().toUpperCase()), Toast.LENGTH_LONG);
			note.scrollLayout.showContent(R.layout.nest_menu_set_layout, true, true, null);
			new PreferencesPanel(note);
		}
		// 604800000 ms is one week
		else if(SyncState.getInstance().isStale(604800000L)) {
			AccountLoginDialog.show5(note, 1);
		}
		else {
			ok = true;
		}
		return ok;
	}
	
	/**
	 * Fills %1 with used as a percentage of quota and %2 with quota/1024; any nonzero use under 1%
	 * shows "< 1". With quota 51200, used 300 gives 30000 < 51200, so "< 1" and "50"; used 1024
	 * gives 102400/51200 = "2". quota must be nonzero, which both callers ensure.
	 */
	static final String spaceUsage(Context context, int used, int quota) {		
		return context.getString(R.string.space_usage).replace("%1", used > 0 && (used*100 < quota) ? "< 1" : String.valueOf((used*100) / quota)).replace("%2", String.valueOf(quota/1024));
	}
}
