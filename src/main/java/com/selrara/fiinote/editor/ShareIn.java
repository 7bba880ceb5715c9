/*
 * Receives content sent with ACTION_SEND or ACTION_VIEW and routes it into an import path.
 * onCreate resolves the shared URI to a file path and branches: a .note opens the matching note,
 * .notz and .fpt go to an import prompt, a .b.zip asks to restore, and other files show a menu of
 * import, open, share and association actions; text alone, or an inline base64 image, takes the
 * text or image path. openImportedFile chooses by MIME type and size. Results for request codes 3,
 * 44, 45 and 46 return to onActivityResult, which hands off or finishes.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.crop.Crop;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.FileAssocDb;
import com.selrara.fiinote.fileops.IntentStack;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.importer.FileImporter;
import com.selrara.fiinote.importer.ImageExporter;
import com.selrara.fiinote.importer.ImageNoteImporter;
import com.selrara.fiinote.importer.ImportPrompt;
import com.selrara.fiinote.importer.ShareImporter;
import com.selrara.fiinote.dialog.Dialogs;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;

public class ShareIn extends Activity
{
	public FileAssocDb fileHandler;
	/**
	 * Static, so shared by every instance; onActivityResult reads them for request codes 45 and
	 * 46.
	 */
	static String bookmarkPath, bookmarkName, bookmarkExtra;
	static boolean bookmarkFlag;
	static int bookmarkIndex;
	static CharSequence bookmarkTitle,bookmarkNote;
	static File bookmarkFile;
	/**
	 * sharedUri holds the path from AppUtils.getFilePath, or the temp file path for an inline
	 * image; mimeType comes from the file association or the data URI and may be null.
	 */
	String sharedUri, mimeType,intentType;
	/**
	 * When set, a request 3 result that is not OK leaves the activity open instead of finishing.
	 */
	public boolean keepOpen;
	CharSequence sharedSubject,sharedText;
	File sharedFile;
	
	/**
	 * Code 3 brings image paths from a PDF conversion, 44 the cropped image and its rotation, 45
	 * and 46 a chosen page for the stored bookmark data. A handled case hands off and returns,
	 * otherwise the activity finishes; an unknown request code returns without finishing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data)
	{
		if(3==requestCode)
		{
			if(resultCode == RESULT_OK && data != null)
			{
				String path=data.getStringExtra("PDF_PATH"),folder;
				NoteIndex store=NoteManager.getNotes();
				// The target folder is derived from the PDF's own path.
				folder=NoteManager.folderPath(this, store, path);
				String imgs[]=data.getStringArrayExtra("PDF2JPGS_PATH");
				// With no images the activity just finishes.
				if(imgs.length>0)
				{
					ImageNoteImporter.importImages(this,imgs, store, folder);
					return;
				}
				finish();
				return;
			}
			if(keepOpen)
				return;
		}
		else if(44==requestCode)
		{
			if(resultCode == RESULT_OK && data != null)
			{
				String path=data.getStringExtra("CROP_RESULT_PATH");
				if(path!=null)
				{
					showMediaImportDialog(path,data.getIntExtra("CROP_ROTATION",0),false);
					return;
				}
			}
		}
		else if(45==requestCode)
		{
			if(resultCode == RESULT_OK && data != null)
			{
				String page=data.getStringExtra("BOOKMARK_PAGE");
				// Both a page and a bookmark path are needed; otherwise the activity finishes.
				if(page!=null && bookmarkPath!=null)
				{
					ImageExporter.exportImage(this, bookmarkPath, NoteManager.getNotes(),
							 bookmarkIndex,page,bookmarkFlag);
					return;
				}
			}
		}
		else if(46==requestCode)
		{
			if(resultCode == RESULT_OK && data != null)
			{
				String page=data.getStringExtra("BOOKMARK_PAGE");
				// At least one of note, title or file must be present.
				if(page!=null && (bookmarkNote!=null||bookmarkTitle!=null||bookmarkFile!=null))
				{
					ShareImporter.shareNoteToFolder(this, bookmarkFile,bookmarkTitle, bookmarkNote,
							bookmarkName,bookmarkExtra, NoteManager.getNotes(), page);
					return;
				}
			}
		}
		else
		{
			return;
		}
		finish();
	}
	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new View(this));
		// A nonzero result aborts with an alert; the activity is not finished here.
		if(NoteManager.prepare(this, false)!=0)
		{
			Dialogs.showAlert(this, getString(R.string.prompt_sd_fail),getString(R.string.run_app_once));
			return;
		}
		Intent intent=getIntent();
		String action=intent.getAction();
		if(Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action))
		{
			Uri uri=null;
			// VIEW reads the data URI first and SEND the EXTRA_STREAM; each falls back to the
			// other source when the first is null.
			if(Intent.ACTION_VIEW.equals(action))
				uri=intent.getData();
			else
				uri= intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if(uri==null)
			{
				if(Intent.ACTION_VIEW.equals(action))
					uri= intent.getParcelableExtra(Intent.EXTRA_STREAM);
				else uri=intent.getData();
			}
			Log.d("FreeNote", "ShareIn uri:"+uri);
			if(uri!=null)
			{
				sharedUri=AppUtils.getFilePath(this, uri);
			}
			else sharedUri=null;
			// The note is looked up by file name without its five-character ".note" suffix, so
			// abc.note looks up abc. A match becomes the current page and FiiNote starts in a
			// fresh task; in every case this activity finishes.
			if(sharedUri!=null && sharedUri.endsWith(".note"))
			{
				String noteName=AppUtils.toFile(sharedUri).getName();
				NoteEntry noteEntry=NoteManager.findNote(
						noteName.substring(0, noteName.length()-5),
						(NoteIndex)null);
				if(noteEntry!=null)
				{ 
					AppSettings.setCurrentPage(noteEntry.fileName);
					IntentStack.pendingCount=1;
					IntentStack.clearStack();
					Intent i=new Intent(this,FiiNote.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP
							|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
							|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
					finish();
				}
				else
				{
					finish();
				}
				return;
			}
			sharedFile=null;
			// A missing or unreadable file ends the activity with a toast; a directory is treated
			// as if no file was shared.
			if(sharedUri!=null)
			{
				sharedFile=AppUtils.toFile(sharedUri);
				if(!sharedFile.exists() ||!sharedFile.canRead())
				{
					Log.d("FreeNote", "ShareIn cannot read:"+sharedUri);
					Toast.makeText(this, R.string.prompt_nofilepermission, Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				else if(sharedFile.isDirectory())
				{
					Log.d("FreeNote", "ShareIn directory");
					sharedUri=null;
					sharedFile=null;
				}
			}
			sharedText =intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
			sharedSubject =intent.getCharSequenceExtra(Intent.EXTRA_SUBJECT);
			intentType=intent.getType();
			// Without a file, text or subject goes to the text import dialog, unless the text is
			// an image data URI.
			if(sharedUri==null)
			{
				if(sharedText ==null&& sharedSubject ==null)
				{
					Log.d("FreeNote", "ShareIn all=null");
					finish();
				}
				else
				{
					if(sharedText !=null)
					{
						String txt=sharedText.toString();
						// shared text may carry an inline base64 image as a data URI
						if(txt.startsWith("data:"))
						{
							// For "data:image/png;base64,..." pos is 14, mimeType becomes
							// "image/png" and the payload starts at pos+8, past ";base64,".
							int pos=txt.indexOf(";base64,",5);
							if(pos!=-1)
							{
								mimeType=txt.substring(5, pos).toLowerCase();
								if(mimeType.startsWith("image/"))
								{
									File parent=new File(AppSettings.load((Context)null).tempNoteDir);
									parent.mkdirs();
									try 
									{
										// The payload goes to a temp .jpg under tempNoteDir and
										// then through openImportedFile like a shared file; any
										// failure deletes the temp file and falls back to the text
										// dialog.
										sharedFile=File.createTempFile("tmp",".jpg", parent);
										byte[] payload=Base64.decode(txt.substring(pos+8),Base64.DEFAULT);
										FileOutputStream tmp= new FileOutputStream(sharedFile);
										AppUtils.writeAndSync(tmp,payload);
										sharedUri=sharedFile.getAbsolutePath();
										Log.d("FreeNote", "ShareIn try import");
										openImportedFile(true);
										return;
									}
									catch(Exception ex)
									{
										if(sharedFile!=null)
											sharedFile.delete();
									}
								}
							}
						}
					}
					showFileImportDialog(null, sharedSubject, sharedText,null,intentType);
				}
			}
			else if(sharedUri.endsWith(".notz") || sharedUri.endsWith(".fpt"))
			{
				// Packaged note files go to the import prompt against the note index.
				ImportPrompt.show(this, sharedUri,NoteManager.getNotes());
			}
			else if(sharedUri.endsWith(".b.zip"))
			{
				// A .b.zip archive asks for confirmation before the listener restores from it.
				Dialogs.showConfirmDialog(this, R.string.prompt,
					getString(R.string.prompt_restore_from).replace("%s", sharedFile.getName()), android.R.string.ok,
					new ShareOpenListener(this,sharedUri));	
			}
			else
			{
				// Any other file gets the association database and the options menu.
				fileHandler=new FileAssocDb(this);
				showImportOptions();
			}
		}
		else
		{
			finish();
		}
	}

	/**
	 * The four entries are listed in a fixed order, and the clicked position reaches
	 * ShareChoiceListener along with the file extension. The import label adds the soft link note
	 * for files over 10 MiB (10485760 bytes) unless the type is PDF or image; the open label names
	 * the MIME type or unknown.
	 */
	final void showImportOptions()
	{
		String type=AppUtils.getExtension(sharedFile.getName());
		mimeType=fileHandler.getTypeForExt(type);
		String actions[]=new String[4];
		actions[0]=( mimeType!=null && (mimeType.equals("application/pdf") ||
                                                    mimeType.startsWith("image")) )?
				getString(R.string.import_into_fiinote):
				(sharedFile.length()>(1024*1024*10)?(
						getString(R.string.import_into_fiinote)+"\n"+getString(R.string.prompt_soft_link)):
						getString(R.string.import_into_fiinote));
		actions[1]=getString(R.string.open_as_).replace("%s",
				mimeType==null?getString(R.string.unknown):mimeType);
		actions[2]=getString(R.string.share_to);
		actions[3]=getString(R.string.edit_file_association);
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,actions);
		new AlertDialog.Builder(this).setTitle(sharedUri).setAdapter(
				adapter, new ShareChoiceListener(this,type)).setCancelable(true).
				setOnCancelListener(new ShareExitListener(this)).
				setNegativeButton(android.R.string.cancel, new ShareCancelButtonListener(this)).show();
	}

	/**
	 * Offers import as a file or into a specified page; the label reads TXT when no file is
	 * passed. The title is the subject, or the text when there is no subject; the sharedFile
	 * parameter shadows the field.
	 */
	private void showFileImportDialog(File sharedFile,
			CharSequence shareSubject, CharSequence shareText, String mimeType,String intentType) 
	{
		String actions[]=new String[2];
		actions[0]=getString(R.string.import_file).replace("%s",sharedFile==null?"TXT":getString(R.string.file));
		actions[1]=getString(R.string.specified_page);
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,actions);
		new AlertDialog.Builder(this).setTitle(
				shareSubject==null?shareText:shareSubject).
				setAdapter(adapter, new ShareFileListener(this, sharedFile, shareSubject,
						shareText, mimeType,intentType)).
				setCancelable(true).setOnCancelListener(new ShareCloseListener(this)).
				setNegativeButton(android.R.string.cancel, new ShareNeutralListener(this)).show();
	}
	/**
	 * Same two choices for a cropped image (JPG) or a video (MP4); the listener receives the path,
	 * rotation and video flag.
	 */
	private void showMediaImportDialog(String sharedPath,int rotation,boolean video)
	{
		String actions[]=new String[2];
		String label;
		if(video)
			label="MP4";
		else
			label="JPG";
		actions[0]=getString(R.string.import_file).replace("%s",label);
		actions[1]=getString(R.string.specified_page);
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,actions);
		new AlertDialog.Builder(this).setTitle(sharedUri).
				setAdapter(adapter, new ShareOptionListener(this, sharedPath, rotation,video)).setCancelable(true).setOnCancelListener(new ShareAbortListener(this)).
				setNegativeButton(android.R.string.cancel, new ShareDismissButtonListener(this)).show();
	}
	/**
	 * PDF with enableShare asks a yes/no question that cannot be cancelled; images go to Crop with
	 * request code 44; videos up to 10 MiB get the media dialog. Anything else is imported
	 * directly only if it is at most 1 MiB, not video, audio or application, and reads without
	 * error; otherwise the file import dialog is shown.
	 */
	final void openImportedFile(boolean enableShare)
	{
		if(enableShare && mimeType!=null && mimeType.equals("application/pdf"))
		{
			new AlertDialog.Builder(this).setPositiveButton(android.R.string.yes,
					new ShareSendListener(this)).
					setNegativeButton(android.R.string.no,
							new ShareSaveListener(this)).setCancelable(false).setTitle(R.string.prompt).
							setMessage(R.string.pdf_jpg).show();
		}
		else if(mimeType!=null && mimeType.startsWith("image"))
		{
			Intent cropIntent=new Intent(this,Crop.class);
			cropIntent.putExtra("CROP_PATH", sharedFile.getAbsolutePath());
			// The rotation read from the source is sent with the crop request.
			cropIntent.putExtra("CROP_ROTATION",AppUtils.getImageRotation(this,sharedUri));
			startActivityForResult(cropIntent,44);
		}
		else if(mimeType!=null && mimeType.startsWith("video")
				&& AppUtils.toFile(sharedUri).length()<=1024*1024*10)
		{
			showMediaImportDialog(sharedUri,0,true);
		}
		else
		{
			if( sharedFile.length()>(1024*1024) || (mimeType!=null && 
					(mimeType.startsWith("video") || 
					 mimeType.startsWith("audio") ||
					 mimeType.startsWith("application")))) {
				showFileImportDialog(sharedFile, sharedSubject, sharedText,mimeType,intentType);
			} else {
				byte[] buf;
				try {
					// The read only tests readability; the bytes are not used further.
					buf=AppUtils.readAll(new FileInputStream(sharedFile),(FileLock)null);
				} catch (Throwable e) {
					buf=null;
				}
				if(buf==null) {
					showFileImportDialog(sharedFile, sharedSubject, sharedText,mimeType,intentType);
				} else {
					FileImporter.importFile(this, sharedUri, NoteManager.getNotes(),null);
				}
			}
		}
	}	
	
	/**
	 * Opens the file through a chooser with ACTION_VIEW, a FiiNote extra and read permission; the
	 * type is set only when known. Any exception shows a toast and returns false.
	 */
	final boolean openWithOtherApp()
	{
		boolean result;
		try 
		{
			Intent intent=new Intent(Intent.ACTION_VIEW);
			intent.putExtra("FiiNote",true);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			String type=mimeType;
			if(type!=null)
			{
				intent.setDataAndType(Uri.fromFile(sharedFile), type);
			}
			else
			{
				intent.setData(Uri.fromFile(sharedFile));
			}
			startActivity(Intent.createChooser(intent, getString(R.string.choose_app)));
			result=true;
		}
		catch (Exception ex) 
		{
			Toast.makeText(this, R.string.prompt_err_open, Toast.LENGTH_LONG).show();
			result=false;
		}
		return result;
	}
	/**
	 * For an incoming SEND the activity finishes and the original intent is sent on with its
	 * component cleared, so it resolves implicitly by action and type, returning true. Otherwise a
	 * new SEND chooser carries the file as EXTRA_STREAM; on failure it shows a toast, stays open
	 * and returns false.
	 */
	final boolean shareWithOtherApp()
	{
		boolean result=true;
		if(Intent.ACTION_SEND.equals(getIntent().getAction()))
		{
			final Intent intent=getIntent();
			finish();
			if(mimeType!=null)
				intent.setType(mimeType);
			intent.setComponent(null);
			startActivity(intent);
		}
		else
		{
			final Intent intent=new Intent(Intent.ACTION_SEND);
			intent.putExtra("FiiNote",true);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharedFile));
			if(mimeType!=null)
				intent.setType(mimeType);
			try 
			{
				startActivity(Intent.createChooser(intent, getString(R.string.choose_app)));
				finish();
			}
			catch(Exception ex)
			{
				Toast.makeText(this,R.string.prompt_err_use,Toast.LENGTH_LONG).show();
				result=false;
			}
		}
		return result;
	}
}
