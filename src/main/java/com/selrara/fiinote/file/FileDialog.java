/*
 * Runs a list-based file or folder picker. navigateTo lists one directory, filters and sorts its
 * entries into a FileEntryAdapter, and rebuilds the path display. List clicks, the parent button,
 * path links and the back key all call navigateTo again. In file mode a tapped file opens a
 * confirmation dialog whose listener returns that path; in folder mode the select button confirms
 * currentPath instead. The result is preset to RESULT_CANCELED, so leaving without confirming
 * reports a cancel.
 */
package com.selrara.fiinote.file;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.Dialogs;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

public class FileDialog extends ListActivity {
	
	private FileEntryAdapter adapter;
	/**
	 * Maps a directory path to the list position tapped in it, so returning to that directory can
	 * restore the scroll.
	 */
	private HashMap scrollPositions = new HashMap();
	/**
	 * Holds one level of back history: the directory shown before the latest navigation. It is
	 * cleared once back has used it.
	 */
	private String parentPath;
	String currentPath;
	private TextView pathView;
	private String[] extensionFilters;
	private String[] excludedFolders;
	/**
	 * True picks a file; false, from the NEED_FILE extra, picks a folder and shows a select button
	 * instead of the clickable path.
	 */
	private boolean needFile = true;
	String promptMessage;
	private String rootPath = "/";
	int titleRes;
	private String pathKey;
	File selectedFile;
	private Button selectButton;

	/**
	 * Shows the directory at path. It must run after onCreate has set pathView, currentPath and,
	 * in folder mode, selectButton, because it reads currentPath before replacing it.
	 */
	final void navigateTo(final String path) {
		parentPath = currentPath;
		// A shorter path counts as moving up, which is the only case where the saved scroll
		// position is restored; going from /a/b to /a gives back = true.
		boolean back = path.length() < currentPath.length();
		Integer pos = (Integer) scrollPositions.get(path);
		String[] segments = path.split("/");
		String joined = "";
		SpannableStringBuilder link = new SpannableStringBuilder("/");
		// For /sd/notes, joined becomes /sd and then /sd/notes, and the text becomes "/ sd / notes
		// /". Each name links to its own prefix, and empty segments from leading or doubled
		// slashes are skipped.
		for (String s : segments) {
		    if (s.length() > 0) {
		    	joined += "/" + s;
		        link.append(" " + s + " /");
		        // After " s /" is appended, the name sits just before the trailing " /", so its
		        // span ends at length-2 and starts s.length() earlier.
		        if(needFile)
		        	link.setSpan(new PathSpan(this,joined), link.length() - 2 - s.length(), link.length() -2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    }
		}
		if(needFile)
			pathView.setText(link);
		else
			selectButton.setText(link.toString());
		currentPath = path;
		// In folder mode the select button is enabled, with its check icon, only when storage is
		// mounted and the directory exists.
		if(!needFile){
			if(!AppUtils.isStorageMounted()){
				selectButton.setCompoundDrawables(null, null, null, null);
				selectButton.setEnabled(false);
			}else if(!new File(currentPath).exists()){
				selectButton.setEnabled(false);
				selectButton.setCompoundDrawables(null, null, null, null);
			}else{
				selectButton.setEnabled(true);
				Drawable d = getResources().getDrawable(R.drawable.gou);
				// Bounds must be set because setCompoundDrawables draws nothing without them,
				// unlike the intrinsic-bounds variant.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				selectButton.setCompoundDrawables(null, null, d, null);
		    }			
		}
		// listFiles returns null when the path is not a readable directory, and that case falls
		// through to an empty list below.
		File[] fileList = AppUtils.toFile(path).listFiles();

		// Entries are counted first so the array is sized exactly. Both passes must apply the same
		// filter, or the array would hold nulls or overflow.
		if (fileList != null) {
			int files = 0;
			for (File file : fileList) {
				if (file.isDirectory()) {
					if (!isExcludedFolder(file.getAbsolutePath()))
						files++;
				} else {
				    // Folder mode lists every file; file mode lists only names matching the
				    // extension filters.
				    if(!needFile || matchesExtension(file.getName()))
				    	files++;
				}
			}
			FileEntry dirs[] = new FileEntry[files];
			int n = 0;
			for (File file : fileList) {
				String filename = file.getName();
				if (file.isDirectory()) {
					if (!isExcludedFolder(file.getAbsolutePath()))
						dirs[n++] = new FileEntry(true, filename, file.getPath());
				} else {
					if(!needFile || matchesExtension(filename))
						dirs[n++] = new FileEntry(false, filename, file.getPath());
				}
			}
			Arrays.sort(dirs,new EntryNameComparator(this));
			adapter = new FileEntryAdapter(this, this, dirs);
			setListAdapter(adapter);
		}else{
			adapter = new FileEntryAdapter(this, this, new FileEntry[0]);
			setListAdapter(adapter);
		}
		// Restores the scroll only when going up to a directory that was left by tapping into a
		// subfolder.
		if (pos != null && back) {
			getListView().setSelection(pos);
		}
	}

	private boolean matchesExtension(String fileName) {
		// extensionFilters is the semicolon-split EXTENSION extra and stays null when no extension
		// was given.
		return AppUtils.endsWithAny(fileName, extensionFilters);
	}

	/**
	 * A folder is excluded only when its absolute path exactly matches a non-empty EXCLUDE_FOLDERS
	 * entry, so empty entries from a trailing ';' are ignored.
	 */
	private boolean isExcludedFolder(String filename) {
		if (excludedFolders != null) {
			for (int i=0;i<excludedFolders.length;i++) {
		    	if (excludedFolders[i].length() > 0 && filename.equals(excludedFolders[i])) {
		        	return true;
		      	}
		    }
		    return false;
	  }
	  return false;
	}

	@Override 
	public void onBackPressed() {
		// Back goes up at most one directory; with no remembered parent it closes the activity,
		// which keeps the cancel result.
		if (parentPath == null) {
			super.onBackPressed();
		} else {
			navigateTo(parentPath); 
			// Cleared after navigateTo, because navigateTo sets it to the directory being left.
			parentPath = null;
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Presets a cancel result, so leaving by back or any other way reports no selection.
		setResult(RESULT_CANCELED, getIntent());

		View v = LayoutInflater.from(this).inflate(R.layout.file_dialog_main,null);
		v.setBackgroundColor(Color.WHITE);
		setContentView(v);
		pathView = (TextView) findViewById(R.id.path);
		pathView.setMovementMethod(LinkMovementMethod.getInstance());
		
		String extension = getIntent().getStringExtra("EXTENSION");
		if (extension != null) {
			setTitle(getString(R.string.select_file) + "(" + extension + ")");
			// EXTENSION is a semicolon-separated list; for example ".txt;.md" gives two filters.
			extensionFilters = extension.split(";");
		} else {
			setTitle(getString(R.string.select_file));
		}
		String ef = getIntent().getStringExtra("EXCLUDE_FOLDERS");
		if (ef != null) {
			excludedFolders = ef.split(";");
		}
		// The TITLE and MSG extras choose the confirmation dialog's title and prompt; when MSG is
		// 0, a default is chosen by mode.
		titleRes = getIntent().getIntExtra("TITLE",R.string.prompt);
		needFile = getIntent().getBooleanExtra("NEED_FILE",true);
	    if(!needFile){
	    	pathView.setVisibility(View.GONE);
	    	setTitle(R.string.select_folder);
	    	selectButton = (Button) findViewById(R.id.file_select);
	    	selectButton.setVisibility(View.VISIBLE);
	    	selectButton.setOnClickListener(new SelectClickListener(this));
	    	View button = findViewById(R.id.button_bar);
	    	// Removing and re-adding the button bar moves it to the end of its parent; any failure
	    	// here is ignored.
	    	try{
	    		ViewGroup vg = (ViewGroup) button.getParent();
	    		vg.removeView(button);
	    		vg.addView(button);
	    		button.setBackgroundColor(Color.WHITE);
	    	}catch(Exception ex2){}
	    }else
	    	findViewById(R.id.button_bar).setBackgroundColor(0xFFA0A0A0);
	    int msg = getIntent().getIntExtra("MSG", 0);
	    // The prompt's %s is later replaced with the chosen path.
	    if(msg == 0)
	    	promptMessage = getString(needFile ? R.string.prompt_select_file : R.string.prompt_select_folder);
	    else
	    	promptMessage = getString(msg);
	    
		// currentPath needs a value before the first navigateTo, which compares lengths against
		// it.
		currentPath = rootPath;
		String startPath = getIntent().getStringExtra("START_PATH");
		if(startPath != null){
			File f = AppUtils.toFile(startPath);
			// A missing start folder is created; if creating it fails, the root is shown instead.
			if(f.exists() || f.mkdirs())
				navigateTo(startPath);
			else
				navigateTo(rootPath);
		}else
			navigateTo(rootPath);

	    // The first navigation set parentPath to the root, so it is cleared here to make back
	    // close the picker from the start folder.
	    parentPath = null;
	    
		findViewById(R.id.file_return).setOnClickListener(new ParentDirListener(this));		
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		FileEntry o;
		// Returns quietly when the position has no item.
		try{
			o = (FileEntry) adapter.getItem(position);
		}catch(Exception ex){
			return;
		}

		selectedFile = AppUtils.toFile(o.path);

		if (selectedFile.isDirectory()) {
			if(selectedFile.canRead()){
				// Saves the tapped position under the current directory before leaving it, so it
				// can be restored on the way back.
				scrollPositions.put(currentPath, position);
				navigateTo(o.path);
			}else{
				// An unreadable folder only shows a notice, and the current listing stays.
				new AlertDialog.Builder(this)
				.setTitle(R.string.prompt)
				.setMessage("[" + selectedFile.getName()+"] " + getString(R.string.cant_read_folder))
				.setPositiveButton("OK", new NoOpClickListener(this))
				.show();	
			}
		}else if(needFile && selectedFile != null){		
			// In file mode a tapped file asks for confirmation; in folder mode taps on files do
			// nothing.
			Dialogs.showConfirmDialog(this, titleRes, promptMessage.replace("%s", selectedFile.getPath()),android.R.string.ok,new ConfirmFileListener(this)); 
		}
	}
}
