/*
 * Routes the results of the pickers, camera, cropper and file dialogs that the editor starts back
 * into the note being edited. Most launch helpers, static or instance, hand a runnable to
 * AppUtils.runWithProgress, and the result later arrives in onActivityResult, which branches on
 * the request code. Some codes carry an index as an offset within a numeric range, and most
 * branches read a RESULT_PATH extra and then import, export, insert or restore. An OK result that
 * arrives while no note is current is kept in one pending slot and replayed by
 * dispatchPendingResult. onActivityResult empties that slot first on every call.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.dialog.CharsetPickerDialog;
import com.selrara.fiinote.dialog.Dialogs;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.dialog.UrlDialog;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.filter.CachedBitmap;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.backup.BackupRestore;
import com.selrara.fiinote.export.ChainUtils;
import com.selrara.fiinote.export.NoteExportDialogs;
import com.selrara.fiinote.export.NoteExporter;
import com.selrara.fiinote.export.PageImageExporter;
import com.selrara.fiinote.export.PdfExporter;
import com.selrara.fiinote.importer.FileImporter;
import com.selrara.fiinote.importer.ImageExporter;
import com.selrara.fiinote.importer.ImageNoteImporter;
import com.selrara.fiinote.importer.ImportPrompt;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.text.LinkSpan;
import com.selrara.fiinote.transfer.DownloadResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileLock;

public final class ActivityResultHandler {

	/**
	 * Activity whose editor, settings holder and toasts every branch works through; the many
	 * FiiNote checks below test its runtime type.
	 */
	final FiiNoteBase host;

	public ActivityResultHandler(FiiNoteBase host) {
		this.host = host;
	}

	/**
	 * Each static run helper hands its runnable to AppUtils.runWithProgress with the same true
	 * flag; only the runnable and its arguments differ.
	 */
	public static void runWithSdStorage(final Activity activity) {
		AppUtils.runWithProgress(activity,new DownloadRunnable(activity),true);
	}

	public static void runWithRequestCode(final Activity activity,final int requestCode){
		AppUtils.runWithProgress(activity,new ActivityPickLauncher(activity,requestCode),true);
	}

	public static void runWithPathOptions(Activity activity,int requestCode,String ext,boolean allowDir,String orderList,String setDir){
		AppUtils.runWithProgress(activity,new FileDialogLauncher(activity,allowDir,orderList,setDir,ext,requestCode),true);
	}

	public static void runWithFlags(Activity activity,int requestCode,boolean video,boolean shortcuts,boolean image){
		AppUtils.runWithProgress(activity,new MediaPickRunnable(video,shortcuts,image,activity,requestCode),true);
	}

	/**
	 * Also used by the import branch for picked .pdf files, so the conversion result comes back
	 * under request code 3.
	 */
	public static void runWithTitle(final Activity activity,final String pdfPath){
		AppUtils.runWithProgress(activity,new Pdf2JpgRunnable(pdfPath,activity),true);
	}

	/**
	 * Adds an image file to the note as a background style. It stops quietly if the path is null,
	 * the file is gone, or the hash rename into AppSettings.backgroundDir gives null. With
	 * titledef, line style 1 is applied first and the style mode is 3; otherwise the mode is 4.
	 * The temp flag is only passed on to renameWithHash.
	 */
	private void insertImageFile(String orig,int ro,boolean titledef,boolean temp){
		if(orig == null){
			return;
		}

		File ori = AppUtils.toFile(orig);
		if(!ori.exists()){
			return;
		}
		File renamed = AppUtils.renameWithHash(ori,AppSettings.backgroundDir,".jpg",temp);
		if(renamed != null) {
			if(titledef){
			   NoteFile.applyLineStyle(host,1);
			}
			NoteFile.applyStyle(host,renamed.getName(),ro,titledef ? 3 : 4);
		}
	}

	/** The folders without null entries, joined by the path separator, for the backup app. */
	static String joinFolders(String[] paths){
		return AppUtils.join(removeNulls(paths), File.pathSeparatorChar);
	}

	/** Returns the given array without its null entries, or the array itself if it has none. */
	static String[] removeNulls(String[] paths){
		int count = 0;
		for(String p : paths){
			if(p != null){
				count++;
			}
		}
		if(count == paths.length){
			return paths;
		}
		String[] result = new String[count];
		int i = 0;
		for(String p : paths){
			if(p != null){
				result[i++] = p;
			}
		}
		return result;
	}
	
	/**
	 * Streams the content behind the intent's data URI into target in 20240-byte chunks and
	 * returns true once the read loop ends. The loop stops at the first read that returns 0 or
	 * less. Any Throwable, including a missing URI or descriptor, turns into false.
	 */
	static boolean copyUriToFile(Context context, File target, Intent data) {
		FileOutputStream out = null;
		InputStream input = null;
	     try {
	    	 input = context.getContentResolver().openAssetFileDescriptor(data.getData(),"r").createInputStream();
	         out = new FileOutputStream(target);
	         byte[] buffer = new byte[20240];
	         int n = 0;
	         while (( n = input.read(buffer)) > 0) {
	        	 out.write(buffer,0,n);
	         }
	         return true;
	     } catch (Throwable e) {
	    	 return false;
	     } finally {
	    	 // Close failures are swallowed so that they never change the returned result.
	    	 try {
	    		 if(input != null)input.close();
	    		 out.close();
	         } catch (Exception e) {
	         }
	     }
	}

	/**
	 * Two choices, default and low, with nothing preselected (-1). Picking one is handled by
	 * ShowDialogListener, and the dialog is dismissed by back or by a touch outside it.
	 */
	public final void showQualityDialog() {
		AlertDialog.Builder text = new AlertDialog.Builder(host);
		String[] qualityOptions = {host.getString(R.string._default),host.getString(R.string.low)};
     	text.setTitle(R.string.quality).setSingleChoiceItems(qualityOptions,-1,new ShowDialogListener(this))
     	.setCancelable(true);
     	AlertDialog dialog = text.create();
     	dialog.setCanceledOnTouchOutside(true);
     	dialog.show();
	}
	
	public final void launchPicker(int requestCode){
		 AppUtils.runWithProgress(host,new BrowserPickLauncher(this,requestCode),true);
	}
	 
	/**
	 * Entry point for every result started through this class. The gates below run in order: trash
	 * folder, no current note, encrypted note not yet loaded. Only then is the request code
	 * matched. Range codes are tested at fixed places in the else-if chain, so a fixed code
	 * checked earlier wins over a range that might contain it.
	 */
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("FreeNote","onActivityResult");
		// Clearing first means a replay from dispatchPendingResult starts with an empty slot, and
		// a new result never reuses an old intent.
		clearPendingResult();
		if(host instanceof FiiNote){
			// On the main FiiNote activity, results are dropped while a trash folder is shown.
			// Other hosts skip this test.
			if(AppSettings.currentPath != null && NoteManager.isTrashFolder(AppSettings.currentPath)){
				return;
			}
		}
		// With no current note, only an OK result is stashed, and it overwrites any earlier one.
		// Cancelled results are dropped.
		if(AppSettings.currentHint == null){
			if(resultCode == Activity.RESULT_OK){
				pendingRequestCode = requestCode;
				pendingIntent = data;
			}
			return;
		}
		// An encrypted note whose source has not been loaded yet takes no results.
		if(AppSettings.currentHint.encrypted && AppSettings.currentHint.pendingSource == null){
			return;
		}
		if(requestCode == 4){
			if(resultCode == Activity.RESULT_OK){
				host.editor.drawManager.handleIntentResult(data,true,-1,44);
			}
		}else if(requestCode >= FiiNoteBase.idleDelayMs && requestCode < FiiNoteBase.autoSaveDelayMs) {
			if(resultCode == Activity.RESULT_OK){
				host.editor.drawManager.handleIntentResult(data,true,requestCode-FiiNoteBase.idleDelayMs,44);
			}
		}else if(41 == requestCode){
			if(resultCode == Activity.RESULT_OK && data != null){
				String oldPath = data.getStringExtra("RESULT_PATH");
				if(oldPath != null){
					 importFileWithOptions(AppUtils.toFile(oldPath),-1,AppUtils.getExifRotation(oldPath),44,null);
				}
			}
		}else if(48 == requestCode){
			if(host instanceof FiiNote){
				if(resultCode == Activity.RESULT_OK && data != null){
					String oldPath = data.getStringExtra("RESULT_PATH");
					if(oldPath != null){
						int rotation = AppUtils.getExifRotation(oldPath);
						if(rotation != 0) {
							Bitmap original = null;
							try {
								original = BitmapFactory.decodeFile(oldPath);
								Matrix mtx = new Matrix();
								mtx.setRotate(rotation);
								// Bakes the rotation into the pixels; the unrotated bitmap is
								// freed right away to keep only one full copy in memory.
								Bitmap rotated = Bitmap.createBitmap(original,0,0,
										original.getWidth(),original.getHeight(), mtx, false);
								original.recycle();
								original = null;
								// Same temporary name as the camera branches 14/15 and the 5/6
								// decode path, so this overwrites any earlier capture there.
								File temp = new File(Environment.getExternalStorageDirectory(),"fiinote_temp.jpg");
								boolean isPng = oldPath.toLowerCase().endsWith(".png");
								// Keeps PNG for .png sources and writes JPEG for everything else.
								// If saving fails, rotation is reset to 0 and the original file is
								// imported.
								boolean saved = BitmapCache.saveBitmap(rotated,temp,isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
								if(saved) {
									oldPath = temp.getAbsolutePath();
								} else {
									rotation = 0;
								}
								rotated.recycle();
							} catch (Throwable e) {
								rotation = 0;
							} finally {
								// original is only still set here when an exception came before
								// its recycle above.
								if(original != null) {
									try { original.recycle(); } catch(Throwable e) { rotation = 0; }
								}
							}
						}
						String folderPath = NoteManager.stripFolder(AppSettings.currentPath);
						String examplepath = AppSettings.currentPath;
						// Outside a notes folder, the current book from settings is used and a
						// matching ##notes/ path is built to find the store.
						if(!NoteManager.isNotesFolder(examplepath)){
							folderPath = AppSettings.load((Context) null).getCurrentBook();

							examplepath = "##notes/" + folderPath;
						}
						NoteIndex store = NoteManager.findStore(examplepath);
						// Falls back to ##unfiled when the target is ##all, a note key, or a
						// category the store does not have.
						if("##all".equals(folderPath) || NoteManager.isNoteKey(folderPath) || !store.hasCategory(folderPath)){
							folderPath = "##unfiled";
						}
						try {
							// The last argument is true only when a rotated copy was written,
							// because every failure above resets rotation to 0.
							String imported = ImageNoteImporter.importImage(host, AppUtils.toFile(oldPath), store,folderPath,System.currentTimeMillis(),rotation != 0);
							if(imported == null){
								Toast.makeText(host, R.string.prompt_restore_err, Toast.LENGTH_LONG).show();
							}else{
								// On success, the OK button's ConfirmOpenListener receives the
								// imported id.
								new AlertDialog.Builder(host).setTitle(R.string.prompt).setMessage(R.string.prompt_import_ok).setCancelable(false)
								.setNegativeButton(android.R.string.ok,new ConfirmOpenListener(this, imported)).show();
							}
						} catch (IOException e) {
							Toast.makeText(host, R.string.prompt_restore_err, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}else if(9 == requestCode){
			if(host instanceof FiiNote){
				if(resultCode == Activity.RESULT_OK && data != null){
					String oldPath = data.getStringExtra("RESULT_PATH");
					if(oldPath != null){
						if(oldPath != null){
								File selected = AppUtils.toFile(oldPath);
								if(selected.exists()){
									// The picked file is processed by FontInstallCallback under a
									// progress dialog, and only if it exists.
									new ProgressTaskDialog(host,R.string.prompt_processing,-1,
											new FontInstallCallback(this,selected)).show();
								}
						}
					}
				}
			}
		}else if(15 == requestCode || 14 == requestCode){
			if(host instanceof FiiNote && resultCode == Activity.RESULT_OK){
				// The camera wrote to this fixed temporary file, so no intent data is needed.
				// Request 14 inserts it with titledef.
				String capturePath = new File(Environment.getExternalStorageDirectory(),"fiinote_temp.jpg").getAbsolutePath();
				insertImageFile(capturePath,AppUtils.getExifRotation(capturePath),14 == requestCode,true);
			}
		}else if(8 == requestCode || 7 == requestCode){
			if(host instanceof FiiNote && resultCode == Activity.RESULT_OK && data != null){
				String imagePath = data.getStringExtra("RESULT_PATH");
				if(imagePath != null){
					// Picked images from the file dialog are inserted with titledef only for
					// request 7; the temp flag is false because the file is the user's own.
					insertImageFile(imagePath,AppUtils.getExifRotation(imagePath),7 == requestCode,false);
				}
			}
		}else if(11 == requestCode){
			if(host instanceof FiiNote && resultCode == Activity.RESULT_OK && data != null){
				String txtpath = data.getStringExtra("RESULT_PATH");
				if(txtpath != null){
					// Opens the picked text file through the size and permission checks in
					// loadTextFile, with no bookmark.
					loadTextFile(txtpath,null);
				}
			}
		}else if(20 == requestCode || 22 == requestCode || 21 == requestCode){
			if(host instanceof FiiNote && resultCode == Activity.RESULT_OK && data != null){
				String path = data.getStringExtra("RESULT_PATH");
				if(path != null){
					AppSettings.setExportDir(path);
					// Maps the three codes to backup modes 1 to 3: 20 gives 1, 21 gives 2, 22
					// gives 3. The chosen folder is also saved as the export directory.
					BackupRestore.showBackupDialog(host,path,requestCode - 20 + 1);
				}
			}
		}else if(23 == requestCode){
		   if(host instanceof FiiNote){
			if(resultCode == Activity.RESULT_OK && data != null){
			  String txtpath = data.getStringExtra("RESULT_PATH");
			  if(txtpath != null){
				  AppSettings.setExportDir(txtpath);
				  // Exports only the current note's storage entry, named after its sanitized
				  // title.
				  NoteExportDialogs.exportToFile(host,txtpath,NoteManager.findStore(AppSettings.currentPath),
						  new String[]{AppSettings.currentHint.storage},AppUtils.sanitizeFileName(AppSettings.currentHint.getTitle(true)),null);
			  }
			}
		   }
		}else if(47 == requestCode){
		   if(host instanceof FiiNote){
			if(resultCode == Activity.RESULT_OK && data != null){
			  String pdfpath = data.getStringExtra("RESULT_PATH");
			  if(pdfpath != null){
				  AppSettings.setExportDir(pdfpath);
				  NoteIndex debugstore = NoteManager.findStore(AppSettings.currentPath);
				  String destfolder;
				  String folderName;
				  // With a page key, the export is rooted at that entry and named after its title;
				  // if the entry is missing, nothing is exported. Without one, the note's own
				  // storage and title are used.
				  if(AppSettings.currentHint.pageKey != null){
					  NoteEntry e = debugstore.findNoteById(AppSettings.currentHint.pageKey);
					  if(e == null){
						  return ;
					  }
					  destfolder = AppSettings.currentHint.pageKey;
					  folderName = e.getTitle(true);
				  }else{
					  destfolder = AppSettings.currentHint.storage;
					  folderName = AppSettings.currentHint.getTitle(true);
				  }
				  NoteExportDialogs.exportToFile(host,pdfpath,debugstore,ChainUtils.resolveChain(debugstore, AppSettings.currentHint.pageKey),AppUtils.sanitizeFileName(folderName), destfolder);
			  }
			}
		   }
		}else if(25 == requestCode){
		   if(host instanceof FiiNote){
			if(resultCode == Activity.RESULT_OK && data != null){
			  String pdfpath = data.getStringExtra("RESULT_PATH");
			  if(pdfpath != null){
				  AppSettings.setExportDir(pdfpath);
				  // Every PDF option (paper index and resolution, background, lines, the inverted
				  // refline flag, reflow) is read from settings at export time.
				  new PdfExporter().exportToPdf(host,pdfpath,AppUtils.sanitizeFileName(AppSettings.currentHint.getTitle(true)),NoteManager.findStore(AppSettings.currentPath), new String[]{AppSettings.currentHint.storage},AppSettings.load(host).paperIndex,
						  AppSettings.load(host).paperResolution,AppSettings.load(host).sharePaperBackground,AppSettings.load(host).sharePaperLine,false,!AppSettings.load(host).showPdfRefline,AppSettings.load(host).textReflow);
			  }
			}
		   }
		}else if(24 == requestCode){
		   if(host instanceof FiiNote){
			if(resultCode == Activity.RESULT_OK && data != null){
			  String txtpath = data.getStringExtra("RESULT_PATH");
			  if(txtpath != null){
				  AppSettings.setExportDir(txtpath);
				  // Exports the current note as text, or as HTML when the exportHtml setting is
				  // on.
				  new NoteExporter().exportNotes(host,txtpath,NoteManager.findStore(AppSettings.currentPath),
						  new String[]{AppSettings.currentHint.storage},AppUtils.sanitizeFileName(AppSettings.currentHint.getTitle(true)),AppSettings.load(host).exportHtml, false);
			  }
			}
		   }
		}else if(26 == requestCode){
		   if(host instanceof FiiNote){
			if(resultCode == Activity.RESULT_OK && data != null){
			  String folder = data.getStringExtra("RESULT_PATH");
			  if(folder != null){
				  AppSettings.setExportDir(folder);
				  // Writes page images into the chosen folder; the format flag is the inverse of
				  // the exportPng setting, and size comes from the preview width and height
				  // settings.
				  new PageImageExporter().exportToDirectory(host, folder,
						  AppUtils.sanitizeFileName(AppSettings.currentHint.getTitle(true)),
						  NoteManager.findStore(AppSettings.currentPath), new String[]{AppSettings.currentHint.storage},
						  AppSettings.load(host).sharePaperBackground,AppSettings.load(host).sharePaperLine,!AppSettings.load(host).exportPng,false,
						  AppSettings.load(host).previewWidth, AppSettings.load(host).previewHeight);
			  }
			}
		   }
		}else if(19 == requestCode){
			if(host instanceof FiiNote){
				  if(resultCode == Activity.RESULT_OK && data != null){
					  String path = data.getStringExtra("RESULT_PATH");
					  if(path != null){
						  BackupRestore.restoreFromFile(host,path);
					  }
				  }
			}
		}else if(52 == requestCode){
			if(resultCode == Activity.RESULT_OK && data != null){
				String path = data.getStringExtra("RESULT_PATH");
				if(path != null){
					// Opens the picked item as a download result; any failure is shown as a toast
					// with the exception text.
					DownloadResult result = DownloadResult.fromName(path);
					try {
						UrlDialog.openItem(host, result, null);
					} catch (Exception e) {
						Toast.makeText(host, e.toString(), Toast.LENGTH_LONG).show();
					}
				}
			}
		}else if(30 == requestCode || 49 == requestCode || 31 == requestCode || 33 == requestCode || 32 == requestCode){
		   // Shared import branch. An existing file is first routed by lower-cased extension
		   // regardless of the request code: .pdf to conversion, .txt to text import, .notz or
		   // .fpt to the import prompt, and the four image patterns to image import.
		   if(host instanceof FiiNote){
			if(resultCode == Activity.RESULT_OK  && data != null){
			  String txtpath = data.getStringExtra("RESULT_PATH");
			  if(txtpath != null){
				  File input = AppUtils.toFile(txtpath);
				  if(input.isFile()){
					  String lowerPath = txtpath.toLowerCase();
					  if(lowerPath.endsWith(".pdf")){
						  runWithTitle(host,txtpath);
						  return ;
					  }else if(lowerPath.endsWith(".txt")){
						  FileImporter.importFile(host, txtpath, NoteManager.findStore(AppSettings.currentPath),null);
						  return ;
					  }else if(lowerPath.endsWith(".notz") || lowerPath.endsWith(".fpt")){
							ImportPrompt.show(host, txtpath, NoteManager.findStore(AppSettings.currentPath));
							return ;
					  }else if(AppUtils.endsWithAny(lowerPath, "*.jpg;*.png;*.gif;*.bmp".split(";"))){
							ImageExporter.exportImages(host, txtpath, NoteManager.findStore(AppSettings.currentPath),-1,false,null);
							return ;
					  }
				  }
				  // Reached when the path is not a regular file or has no known extension; the
				  // request code then picks the importer.
				  if(32 == requestCode)FileImporter.importFile(host, txtpath, NoteManager.findStore(AppSettings.currentPath),null);
				  else if(33 == requestCode)ImageExporter.exportImages(host, txtpath, NoteManager.findStore(AppSettings.currentPath),-1,false,null);
				  else if(31 == requestCode)runWithTitle(host,txtpath);
				  else if(30 == requestCode){
					  ImportPrompt.show(host, txtpath, NoteManager.findStore(AppSettings.currentPath));
				  }else if(49 == requestCode){
					  NoteManager.findStore(AppSettings.currentPath);
				  }
			  }
			}
		   }
		}else if(3 == requestCode){
			if(host instanceof FiiNote){
				if(resultCode == Activity.RESULT_OK  && data != null){
					// Result of the PDF-to-image conversion. The target folder is derived from the
					// source PDF path, and the images are imported only when the list is not
					// empty.
					String pdfPath = data.getStringExtra("PDF_PATH");
					NoteIndex store = NoteManager.findStore(AppSettings.currentPath);
					String folderPath = NoteManager.folderPath(host, store, pdfPath);
					String[] images = data.getStringArrayExtra("PDF2JPGS_PATH");
					if(images.length > 0){
						ImageNoteImporter.importImages(host,images,store,folderPath);
					}
				}
			}
		}else if(13 == requestCode){
			if(host instanceof FiiNote){
				if(resultCode == Activity.RESULT_OK && data != null){
					String path = data.getStringExtra("RESULT_PATH");
					if(path != null){
					   File file = AppUtils.toFile(path);
					   // Remembers the attachment's folder so the next attach dialog can start
					   // there.
					   AppSettings.setAttachPath(file.getParentFile().getAbsolutePath());
					   host.editor.textInput.attachFile(file, file.getName());
					}
				}
			}
		}else if(requestCode == 38){
			if(host instanceof FiiNote){
				if(resultCode == Activity.RESULT_OK){
					String title = data.getStringExtra("CONTACT_NAME");
					if(title != null){
						Uri uri = data.getData();
						if(uri != null){
							host.showKeyboardForMode();
							// Inserts the contact name as a link to the returned contact URI,
							// replacing the current selection.
							host.editor.textInput.replaceSelectionStyled(LinkSpan.appendLink(new FiiSpannableStringBuilder(title),uri.toString(), 3, 7), true, false);
						}
					}

				}
			}
		}else if(requestCode == 39) {
			if(host instanceof FiiNote){
				if(resultCode == Activity.RESULT_OK){
					Uri uri = data.getData();
					if(uri != null){
						// Links the staged text to the returned URI.
						host.editor.textInput.applyStagedFileLink(uri.toString());
					}
				}
			}
		}else if(requestCode == 40 || requestCode == 28){
			if(host instanceof FiiNote && resultCode == Activity.RESULT_OK){
				// Builds the link target from the bookmark page, adding "+index" when an index was
				// returned. For example, page p with index 3 gives p+3. Request 28 shows the
				// keyboard first and passes true for its flag.
				String page = data.getStringExtra("BOOKMARK_PAGE");
				if(page != null){
					if(requestCode == 28){
						host.showKeyboardForMode();
					}
					int index = data.getIntExtra("BOOKMARK_INDEX", -1);
					if(index == -1){
						host.editor.textInput.applyStagedLink(page, requestCode == 28);
					}else{
						host.editor.textInput.applyStagedLink(page + "+" + index, requestCode == 28);
					}
				}
			}
		}else if(requestCode == 27 || requestCode == 29){
			if(host instanceof FiiNote && resultCode == Activity.RESULT_OK){
				String page = data.getStringExtra("BOOKMARK_PAGE");
				if(page != null){
					if(requestCode == 29){
						host.showKeyboardForMode();
					}
					// Same as the branch above but never adds an index. Only 29 shows the keyboard
					// and passes true.
					host.editor.textInput.applyStagedLink(page, requestCode == 29);
				}
			}
		}else if(requestCode >= 801 && requestCode < 1001){
			if(host instanceof FiiNote && resultCode == Activity.RESULT_OK){
				String page = data.getStringExtra("BOOKMARK_PAGE");
				if(page != null){
					// Renames the item whose index is the distance from 801; for example, 805
					// renames item 4. Codes up to 1000 are accepted.
					host.editor.renameItem(requestCode - 801, page);
				}
			}
		}else if(44 == requestCode){
			if(resultCode == Activity.RESULT_OK && data != null){
				String cropResult = data.getStringExtra("CROP_RESULT_PATH");
				int customInt = data.getIntExtra("CUSTOM_INT", -1);
				String cropPath = data.getStringExtra("CROP_PATH");
				String cropUrl = data.getStringExtra("CROP_URL");
				int cropRotation = data.getIntExtra("CROP_ROTATION", 0);
				if(cropResult != null){
					// Imports the cropped file. The second argument is true when the crop produced
					// a file other than its source, and the returned rotation, index and URL are
					// passed through.
					host.editor.drawManager.importFile(AppUtils.toFile(cropResult),!cropResult.equals(cropPath),cropRotation,customInt,false,false,cropUrl);
				}
			}
		}else if((6 == requestCode || 5 == requestCode || 12 == requestCode || 10 == requestCode
				|| requestCode >= FiiNoteBase.toastLongDelayMs && requestCode < FiiNoteBase.promptDelayMs) && resultCode == Activity.RESULT_OK){
			Uri dataUri = null;
			if(data != null){
				dataUri = data.getData();
			}
			// The picked URI is turned into a file path when possible; each sub-branch has its own
			// fallback for a null path.
			String path = AppUtils.getFilePath(host, dataUri);
			if(12 == requestCode){
				if(path != null){
					// The MIME type comes from the file extension. Video is imported directly,
					// images go through the crop launcher, and any other type is ignored.
					String mimeType = host.settingsHolder.getTypeForExt(AppUtils.getExtension(path));
					if(mimeType != null && mimeType.startsWith("video")){
						host.editor.drawManager.importFile(AppUtils.toFile(path),false,0,-1,true,false,null);
					}else if(mimeType != null && mimeType.startsWith("image")){
						importFileWithOptions(AppUtils.toFile(path),-1,AppUtils.getImageRotation(host, path),44,null);
					}
				}else{
					host.editor.drawManager.handleIntentResult(data,false,-1,44);
				}
			}else if(6 != requestCode && 5 != requestCode){
				// Same handling as request 12, but with the index taken as the offset from
				// toastLongDelayMs.
				if(requestCode >= FiiNoteBase.toastLongDelayMs && requestCode < FiiNoteBase.promptDelayMs){
					if(path != null){
						String mimeType = host.settingsHolder.getTypeForExt(AppUtils.getExtension(path));
						if(mimeType != null && mimeType.startsWith("video")){
							host.editor.drawManager.importFile(AppUtils.toFile(path),false,0,requestCode - FiiNoteBase.toastLongDelayMs,true,false,null);
						}else if(mimeType != null && mimeType.startsWith("image")){
							importFileWithOptions(AppUtils.toFile(path),requestCode - FiiNoteBase.toastLongDelayMs,AppUtils.getImageRotation(host, path),44,null);
						}
					}else{
						host.editor.drawManager.handleIntentResult(data,false,requestCode - FiiNoteBase.toastLongDelayMs,44);
					}
				}else if(path != null){
					// Request 10: a resolved path is imported with the fourth flag set. Otherwise
					// the intent's content is processed into a temporary mp4 by ImportCallback.
					host.editor.drawManager.importFile(AppUtils.toFile(path),true,0,-1,true,false,null);
				}else{
					File capture = new File(Environment.getExternalStorageDirectory(),"fiinote_temp.mp4");
					new ProgressTaskDialog(host, R.string.prompt_processing,-1,new ImportCallback(this,capture,data)).show();
				}
			}else{
				boolean addCaptureApp;
				// Requests 5 and 6 without a file path: the image in the intent is decoded into
				// the temporary jpg. The decoded bitmap is freed at once because only the written
				// file is used, and a null decode aborts the insert.
				if(path == null){
					File capture = new File(Environment.getExternalStorageDirectory(),"fiinote_temp.jpg");
					CachedBitmap decoded = BitmapCache.instance.decodeIntent(host, data, capture.getAbsolutePath(), null);
					if(decoded == null){
						return;
					}
					decoded.bitmap.recycle();
					path = capture.getAbsolutePath();
					addCaptureApp = true;
				}else{
					addCaptureApp = false;
				}
				// Request 5 inserts with titledef. The temp flag is true only when the image came
				// from the decoded temporary file.
				insertImageFile(path,AppUtils.getImageRotation(host, path),5 == requestCode,addCaptureApp);
			}
		}
	}
	 

	public final void insertAttachment(int requestCode,String mode){
		 // Opens the file dialog with directories allowed, no order list and no start directory.
		 runWithPathOptions(host,requestCode,mode,true,null,null);
	}
	
	public final void launchCapture(final int requestCode,final boolean orderList){
		AppUtils.runWithProgress(host, new CameraCaptureRunnable(orderList,host,requestCode), true);
	}
	
	public final void insertAttachmentWithFlags(int requestCode,boolean video,boolean shortcuts,boolean image){
		  runWithFlags(host,requestCode,video,shortcuts,image);
	}
	
	public final void importFile(File txt){
	    AppUtils.runWithProgress(host, new OpenFileRunnable(this,txt),true);
	}
	
	
	/**
	 * Callers in this class pass the image rotation as the third argument and 44 as the offset.
	 * The arguments reach CropLauncher in a different order than they are declared here.
	 */
	public final void importFileWithOptions(File in,int orientation,int titledef,int offset,String noteid){
		AppUtils.runWithProgress(host, new CropLauncher(this,in,titledef,orientation,noteid,offset),true);
	}
	
	public final void openFile(String orig){
		AppUtils.runWithProgress(host, new OpenFileRunnable2(this,orig),true);
	}
	
	/**
	 * Reads the whole file and lets the user choose its charset. Empty files do nothing, files
	 * over 1048576 bytes get a size toast, and unreadable files get a permission toast. Any
	 * Throwable while reading is swallowed, so failures show nothing.
	 */
	public final void loadTextFile(String path,String bookmark){
		try {
			File file = AppUtils.toFile(path);
			int len = (int) file.length();
			if(len == 0){
				;
			}else if(len > 1048576){
				host.showToast(R.string.prompt_txt_file_max, Toast.LENGTH_LONG);
			} else if(!file.canRead()){
				Toast.makeText(host,R.string.prompt_nofilepermission,Toast.LENGTH_LONG).show();
			}else {
			  byte[] data = AppUtils.readAll((InputStream) new FileInputStream(file),(FileLock) null);
			  if(data != null){
				new CharsetPickerDialog(host, data, bookmark,null).show();
			  }
			}
		}catch(Throwable et){
			
		}
	}
	
	public final void showInsertMenu(){
		AppUtils.runWithProgress(host, new ContactPickTask(this), true);
	}
	
	public final void showQualityPicker(int requestCode){
	    runWithRequestCode(host,requestCode);
	}
	
	public final void openDocumentPicker(){
		AppUtils.runWithProgress(host, new PickContactRunnable(this),true);
	}
	
	/**
	 * Request code 0 means that no result is pending; pendingIntent is the intent stored with it.
	 */
	private int pendingRequestCode;
	private Intent pendingIntent;

	/**
	 * Starts the activity for the given action as a new task kept out of recents, and marks
	 * startup done only if that call succeeds. If it throws, the readme is shown, but only when
	 * lowkey is set.
	 */
	public static void launchKeyAction(Activity ac,boolean lowkey){
	 	try{
			Intent item = new Intent("com.selrara.key.fiinote.Action");
			item.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
			ac.startActivity(item);
			AppSettings.startupDone = true;
		}catch(Exception ee){
			if(lowkey)Dialogs.showReadme(ac);
		}
	 }
	
	public static void runWithPaths(final Activity activity,String[] uris){
	 	 AppUtils.runWithProgress(activity, new BackupIntentTask(uris,activity), true);
	}

	/**
	 * Replays the stored result with -1, the value of Activity.RESULT_OK, through all the gates of
	 * onActivityResult. If there is still no current note, the result is stashed again. The return
	 * value is true whenever a result was stored, whether or not a branch handled it.
	 */
	public final boolean dispatchPendingResult() {
		if (pendingRequestCode != 0) {
			onActivityResult(pendingRequestCode, -1, pendingIntent);
			return true;
		}
		return false;
	}

	public final void clearPendingResult() {
		pendingRequestCode = 0;
		pendingIntent = null;
	}
}
