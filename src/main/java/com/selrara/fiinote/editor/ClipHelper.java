/*
 * Copies and pastes note content through the system clipboard and a private clip file. A copy puts
 * plain text or an image URI on the clipboard under the label "fiinote". It keeps the styled text
 * or copied page, plus copies of linked attachments, in pendingText, pendingClip and
 * attachmentPaths, and saves them to tempNoteDir's clip/clip.ncl through serialize. loadClip
 * restores that state. paste classifies the clipboard with getClipboardState, then inserts the
 * pending state directly or via a background task that first moves attachments into the current
 * note, or hands foreign data to pasteClipData.
 */
package com.selrara.fiinote.editor;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.core.shape.Page;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.FileCache;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;
import com.selrara.fiinote.io.HtmlConverter;
import com.selrara.fiinote.text.LinkSpan;
import com.selrara.fiinote.text.RichTextCodec;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashSet;

public final class ClipHelper extends FileCache {

	public ClipHelper(FiiNoteBase note){
		this.note = note;
	}
	
	final FiiNoteBase note;

	/**
	 * Absolute paths of attachment copies under tempNoteDir/clip/attach/, or null when the clip
	 * has none. Both null and a count of 0 round-trip through serialize and parseContent as null.
	 */
	String[] attachmentPaths;

	// ====== 状态 ======
	FiiSpannableStringBuilder pendingText;
	/**
	 * After a copy, at most one of pendingClip and pendingText is set, because setPendingContent
	 * clears the page and ClipImageTask clears the text.
	 */
	Page pendingClip;

	/**
	 * Attaches the file to the text input under its own name. Like the other insert methods, it
	 * ignores activeTarget -1 and 6.
	 */
	private void insertFile(final File f){
		if(note.activeTarget == -1 || note.activeTarget == 6)
			return;

		note.editor.textInput.attachFile(f, f.getName());
	}
	private void insertImageFile(final File f){
		if(note.activeTarget == -1 || note.activeTarget == 6)
			return;
		// Passes the rotation that AppUtils.getExifRotation reads from the file path along with
		// the file.
		note.editor.drawManager.importFile(f,false, AppUtils.getExifRotation(f.getAbsolutePath()),-1,false,false,null);
	}

	// files in the app's private data folder may only be pasted from the temp note folder
	private boolean isPastableFile(File f){
		try{
			// Canonical paths resolve symlinks and dot segments before the prefix checks. Any
			// failure makes the file unpastable.
			String path=f.getCanonicalPath();
			String dataDir=new File(note.getApplicationInfo().dataDir).getCanonicalPath();
			// Files outside the app data directory are allowed. Files inside it pass only when
			// they sit under tempNoteDir.
			if(!isInsideDir(path, dataDir))
				return true;
			String tempDir=new File(AppSettings.load(note).tempNoteDir).getCanonicalPath();
			return isInsideDir(path, tempDir);
		}catch(Exception e){
			return false;
		}
	}

	/**
	 * True when path equals dir or lies below it. The separator is appended before the prefix
	 * test, so with dir /data/app, /data/app/x passes but /data/app2/x does not.
	 */
	private static boolean isInsideDir(String path, String dir){
		return path.equals(dir) || path.startsWith(dir.endsWith(File.separator)?dir:dir+File.separator);
	}


	/**
	 * Saves pendingClip into the drawing. prefix and sub are the current note's id and storage
	 * after AttachmentCopyTask ran, otherwise both null.
	 */
	final void pasteClipItem(String prefix, String sub){
		if(note.activeTarget == -1 || note.activeTarget == 6)
			return;
		if(pendingClip==null)
			return;

		note.editor.drawManager.saveSelectionAs(pendingClip, prefix, sub);
	}
	@SuppressWarnings("deprecation")
	final ClipboardManager getClipboard(){
		return (ClipboardManager) note.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
	}

	@SuppressWarnings("deprecation")
	static CharSequence getClipText(ClipboardManager cliper){
		try{
			return cliper.getText();
		}catch(Exception ignore){
			return null;
		}
	}
	/**
	 * Returns null when value contains the character 65532 anywhere, otherwise value unchanged.
	 * getClipboardState then falls back to state 0 or 2, and pasteClipData drops the paste.
	 */
	private static CharSequence rejectImageSpan(CharSequence value){
		boolean shouldReject=false;
		for(int i=0;i<value.length();i++){
			final char c=value.charAt(i);
			if(c==65532){
				shouldReject=true;
				break;
			}
		}
		if(shouldReject)
			return null;
		return value;
	}

	void insertText(CharSequence value){
		if(value==null)
			return;
		if(note.activeTarget == -1 || note.activeTarget == 6)
			return;

		// The keyboard is shown before the selection is replaced with value.
		note.showKeyboardForMode();
		note.editor.textInput.replaceSelectionStyled(value, true, true);
	}
	private void insertHtml(CharSequence value){
		if(value==null)
			return;
		if(note.activeTarget == -1 || note.activeTarget == 6)
			return;

		note.showKeyboardForMode();

		// Same as insertText, except value is parsed as HTML through HtmlConverter first.
		note.editor.textInput.replaceSelectionStyled(HtmlConverter.parseHtml(value.toString()), true, true);
	}

	// 0: nothing to paste, 1: plain text, 2: copied objects, 3: styled text, 4: other clip data
	public final int getClipboardState(boolean isNoneWrapMode) {
		int r;
		// Honeycomb and later inspect the primary clip. Older systems only see clipboard text, so
		// that branch never returns 4.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager clipboard=(android.content.ClipboardManager) getClipboard();
			if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				// Screenshot auto-paste offers the newest .jpg, .png or .bmp in
				// Pictures/Screenshots once. A shot taken 90 s ago gives now-lastModified = 90000
				// < 120000 and is put on the clipboard as an image URI. At 3 minutes (180000) it
				// is skipped. Recording its time in lastScreenshot keeps the same shot from being
				// offered again.
				File screenShotFolder=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"Screenshots");
				if(screenShotFolder.exists()){
					File last=null;
					long lastModified=0;
					File[] files=screenShotFolder.listFiles();
					if(files!=null && files.length>0){
						long now=System.currentTimeMillis();
						for(File file:files){
							if(file.isFile()){
								String name=file.getName().toLowerCase();
								if(name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".bmp")){
									long modified=file.lastModified();
									// Files dated after now are skipped, so such a file cannot
									// stay the newest forever.
									if(modified> lastModified&& modified<= now){
										last=file;
										lastModified=modified;
									}
								}
							}
						}
						if(last!= null && AppSettings.load(null).lastScreenshot!= lastModified){
							if(now-lastModified<1000*60*2){//最近2分钟才截屏
								AppSettings.setLastScreenshot(lastModified);
								//auto paste it
								Uri uri=Uri.fromFile(last);
								// The empty label differs from "fiinote", so this clip is reported
								// below as foreign data (4).
								ClipData cd=new ClipData("", new String[]{"image/jpeg"}, new ClipData.Item(uri));
								AppSettings.setClipUrl(uri.toString());
								clipboard.setPrimaryClip(cd);
							}
						}
					}
				}
			}
			//auto paste end
			if (!clipboard.hasPrimaryClip()) {
				r= 0;
			}else {
				ClipDescription c=clipboard.getPrimaryClipDescription();
				
				CharSequence label=c==null?null:c.getLabel();
				// A clip labelled "fiinote" came from copyStyledText or ClipImageTask, so the
				// pending state describes it. Any other label counts as foreign (4), unless the
				// clip text equals the URI of tempNoteDir/clip/clip.jpg, the image ClipImageTask
				// renders. That case is still treated as this app's clip.
				if(!"fiinote".equals(label)){
					CharSequence chars=getClipText(getClipboard());
					Uri shot=Uri.fromFile(new File(AppSettings.load(note).tempNoteDir+"clip/clip.jpg"));
					
					String targetString=shot.toString();
					if(!targetString.equals(chars))
						return 4;
					Log.d("FreeNote", "why sumsung change the label: "+c);
				}
				// For the app's own clip a page wins over styled text. With neither loaded, state
				// 4 lets pasteClipData handle the clip.
				if (pendingClip != null)  
					r= 2;
				else if(pendingText != null)
					r= 3;
				else
					r= 4;
			}
		} else {
			// paste passes true here when activeTarget is 0, 3 or 4. In that case a pending page
			// is pasted without reading the clipboard text.
			if (isNoneWrapMode && pendingClip != null) {

				r= 2;
			} else {
				CharSequence chars=getClipText(getClipboard());
				if(chars==null || chars.length()==0){
					// An empty clipboard drops pendingText, since it can no longer match the
					// clipboard.
					pendingText=null;
					if(pendingClip != null)  
						r= 2;
					else
						r= 0;
				}else {
					// With no styled copy pending, the text is plain (1) unless it contains
					// character 65532. Then only a pending page can be pasted.
					if(pendingText==null) {
						if(rejectImageSpan(chars)==null){
							if(pendingClip != null)  
								r= 2;
							else
								r= 0;
						}else
							r= 1;
					}else{
						// Text equal to pendingText is this app's copy and keeps its styles (3).
						// Any other text discards pendingText and is judged as plain text.
						if(chars.toString().equals(pendingText.toString()))//如果是fiinote应用复制粘贴
							r= 3;
						else{
							pendingText=null;
							if(rejectImageSpan(chars)==null){
								if(pendingClip != null)  
									r= 2;
								else
									r= 0;
							}else
								r= 1;
						}
					}
				}
			}
		}

		return r;
	}

	/**
	 * Runs only with a drawable target, a current note and isBackAllowed. States 2 and 3 with
	 * attachments run their task under a progress dialog, so the files reach the note's attachment
	 * folder before the paste. Without attachments, the pending state is pasted directly with null
	 * prefix and sub.
	 */
	public final void paste() {
		if (note.activeTarget == -1 || note.activeTarget == 6)
			return;
		if(AppSettings.currentHint ==null)
			return;
		
		if(!note.isBackAllowed())
			return;

		int state=getClipboardState(note.activeTarget==3 ||note.activeTarget==4 || note.activeTarget==0);
		if (state == 0) {
			// nothing to paste
		}else if (state == 2) {
			if(attachmentPaths!=null ){
				new ProgressTaskDialog(note,R.string.prompt_processing,-1,new AttachmentCopyTask(this)).show();
			}else	
				pasteClipItem(null, null);
		}else if (state == 3) {
			if(attachmentPaths!=null){
				new ProgressTaskDialog(note,R.string.prompt_processing,-1,new AttachmentPasteTask(this)).show();
			}else{

				insertText(buildSpannedText(null, null));
			}
		}else if (state == 1) {
			// State 1 reads the clipboard text again and inserts it unstyled.
			insertText(getClipText(getClipboard()));
		}else
			pasteClipData(((android.content.ClipboardManager) getClipboard()).getPrimaryClip(),((android.content.ClipboardManager) getClipboard()).getPrimaryClipDescription() );
	}

	/**
	 * Uses only the first item and tries, in order: the URI as an image stream, the URI as text or
	 * HTML, the URI as a local file, the item text as a file path, the item text itself, then the
	 * URI or the item's intent as a link. Each step that succeeds returns, so later steps only see
	 * what earlier ones could not use.
	 */
	public final void pasteClipData(ClipData data, ClipDescription typeDescription) {

		if(data==null || typeDescription==null)
			return;
		if(!note.isBackAllowed())
			return;
		
		//////////////////////Full Image
		android.content.ClipData.Item item=data.getItemAt(0);
		FileInputStream inputStream=null;

		Uri uri = item.getUri();
		if(uri!=null){
			try{
				// Any failure, including a null descriptor, leaves inputStream null and moves on
				// to the text attempt.
				inputStream=note.getContentResolver().openTypedAssetFileDescriptor (uri, "image/*", null).createInputStream();
			}catch(Exception ignore){
			}
			if(inputStream!=null){

				// The stream goes to importStream when a drawable target is active. Otherwise it
				// is closed here.
				if (note.activeTarget != -1 && note.activeTarget != 6)
					note.editor.drawManager.importStream(inputStream);
				else
					try{inputStream.close();}catch(Exception ignore){}
			
				return;
			}
			try{
				// Reads the whole text as UTF-8 in 8192-char chunks. filterMimeTypes returns null
				// when no text/html type is listed, which selects plain insertion.
				inputStream=note.getContentResolver().openTypedAssetFileDescriptor (uri, "text/*", null).createInputStream();
				
				InputStreamReader r=new InputStreamReader(inputStream, "UTF-8");
				StringBuilder sb=new StringBuilder(128);
				char[] headic=new char[8192];
				while(true){
					int cnt=r.read(headic);
					if(cnt<=0)
						break;
					sb.append(headic,0,cnt);
				}
				if(typeDescription.filterMimeTypes("text/html")==null){
					insertText(sb.toString());
				}else
					insertHtml(sb.toString());
				
				return;
			}catch(Exception ignore){
			}finally{
				// The stream is closed whether insertion succeeded or threw. A failure falls
				// through to the file check below.
				if(inputStream!=null)
					try{inputStream.close();}catch(Exception ignore){}
			}
			// With neither stream opened, the URI is tried as a local file, allowed only by
			// isPastableFile. The MIME type for its extension chooses between image import and
			// file attachment.
			File file=AppUtils.toFile(uri.toString());
			if(file.exists() && isPastableFile(file)){

				String mime=note.settingsHolder.getTypeForExt(AppUtils.getExtension(file.getName()));
				if (mime!=null &&mime.startsWith("image"))
					insertImageFile(file);
				else
					insertFile(file);
				return;
			}
		}
		/////////////////Full String
		CharSequence chars=item.getText();
		if(chars!=null){
			String path=chars.toString();
			try{
				File file=AppUtils.toFile(path);
				if(file.exists() && isPastableFile(file)){
					String mime=note.settingsHolder.getTypeForExt(AppUtils.getExtension(path));
					if (mime!=null &&mime.startsWith("image"))
						insertImageFile(file);
					else
						insertFile(file);
					return;
				}
			}catch(Exception ignore){//路径非法  则当成一般文本处理
			}
			// Text that is not an existing pastable file is inserted as text, unless it contains
			// character 65532.
			chars=rejectImageSpan(chars);
			if(chars==null)
				return;
			if(typeDescription.filterMimeTypes("text/html")==null)
				insertText(chars);
			else
				insertHtml(chars);
		}else if(uri!=null){
			// With no item text, the URI string itself is inserted as linked text.
			insertText(LinkSpan.appendLink(new FiiSpannableStringBuilder(uri.toString()),uri.toString(), 3, 7));
		}else{
			Intent intent=item.getIntent();
			if(intent!=null){
				// The last fallback inserts the item's intent, written in intent URI form, as
				// linked text.
				String path=intent.toUri(Intent.URI_INTENT_SCHEME);
				insertText(LinkSpan.appendLink(new FiiSpannableStringBuilder(path),path, 3, 7));
			}
		}
	}

	/**
	 * Puts plain text on the clipboard and records it as the clip URL. The pending state and the
	 * clip file are not touched.
	 */
	public final void copyText(String text){
		getClipboard().setText(text);
		AppSettings.setClipUrl(text);
		note.showToast(R.string.copied, Toast.LENGTH_LONG);
	}
	/**
	 * Collects the files the page refers to and passes them, with the page and fragment, to
	 * ClipImageTask, which does the image, attachment and file work in the background.
	 */
	public final void copyClip(String siteDir,Page page,int fragment, boolean isOld){
		HashSet files=new HashSet();
		page.collectFiles(files, false, null,true);

		new ProgressTaskDialog(note,R.string.prompt_processing,-1,new ClipImageTask(this,files,siteDir,page,fragment,isOld)).show();
	}
	/**
	 * Text longer than 50000 chars is refused. The plain string goes on the clipboard labelled
	 * "fiinote", while the styled builder and copies of linked files become the pending state
	 * saved to clip/clip.ncl. Without linked files this runs on the calling thread; otherwise
	 * ClipTextTask does it in the background.
	 */
	public final void copyStyledText(String siteDir,FiiSpannableStringBuilder builder, boolean isCopy){
		if(builder.length()>50000){
			note.showToast(R.string.copy_failed_too_long, Toast.LENGTH_LONG);
			return;
		}
		AppSettings.setClipUrl(builder.toString());
		HashSet files=new HashSet();
		RichTextCodec.collectLinks(builder, files, false, null);
		if(Build.VERSION.SDK_INT< Build.VERSION_CODES.HONEYCOMB)
			getClipboard().setText(builder.toString());
		else
			((android.content.ClipboardManager) getClipboard()).setPrimaryClip(new ClipData("fiinote", new String[]{"text/plain"}, new ClipData.Item(builder.toString())));
		if(files.isEmpty()){
			setPendingContent(files, siteDir, builder);
			if(!writeFile(AppSettings.load(note).tempNoteDir+"clip/", AppSettings.load(note).tempNoteDir+"clip/clip.ncl","clip"))
				Toast.makeText(note, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
			else
				note.showToast(isCopy?R.string.copied:R.string.cutted, Toast.LENGTH_LONG);
		}else{
			new ProgressTaskDialog(note,R.string.prompt_processing,-1,new ClipTextTask(this,files,siteDir,builder,isCopy)).show();
		}
	}
	/**
	 * Reads the layout serialize writes, field by field: a version byte that must be 0, an
	 * unsigned short attachment count and that many strings, a page flag byte, then UTF-8 data
	 * holding the spans and, when the flag is 1, the page.
	 */
	@Override
	protected final void parseContent(byte[] c)throws IOException{
		byte[] tmpShort=new byte[8];

		ByteArrayInputStream input=new ByteArrayInputStream(c);
		int formatVersion=input.read();
		if(formatVersion!=0)
			throw new IOException();
		int attachCount=AppUtils.readUnsignedShort(input,tmpShort);
		if(attachCount==0)
			attachmentPaths=null;
		else{
			attachmentPaths=new String[attachCount];
			for(int i=0;i<attachmentPaths.length;i++){
				attachmentPaths[i]=AppUtils.readShortString(input,tmpShort);

			}
		}
		boolean hasPage=input.read()==1;
		BufferedReader reader=new BufferedReader(new InputStreamReader(input, "UTF-8"), 8192);
		DataReader dr=new DataReader(reader);
		// Spans are read before the page because both come from the same DataReader, in the order
		// serialize wrote them.
		pendingText=RichTextCodec.parseSpans(null, null, dr,100, null, 0, null,null);

		
		if(hasPage){
			pendingClip=new Page();
			pendingClip.read(null, null, dr,100,false,null,0,null);
		}else
			pendingClip=null;
	}
	/**
	 * Loads the pending state from tempNoteDir/clip/clip.ncl. When loadIfChanged reports false,
	 * all pending state is cleared and false is returned.
	 */
	public final boolean loadClip(Context context){
		File clipFile=new File(AppSettings.load(context).tempNoteDir+"clip/clip.ncl");
		if(!loadIfChanged(context, clipFile)){
			reset(context);
			return false;
		}
		return true;
	}

	@Override
	protected final void reset(Context context){
		attachmentPaths=null;
		pendingText=null;
		pendingClip=null;
	}

	/**
	 * Copies each relative path from attachments, resolved under baseDir, into
	 * tempNoteDir/clip/attach/ and returns the copies' absolute paths. Missing sources and failed
	 * copies are skipped, and the array is trimmed: with three attachments and one missing, count
	 * ends at 2 and a length-2 array is returned. Returns null for an empty set or when nothing
	 * was copied.
	 */
	static  String[] copyAttachments(String baseDir,final HashSet attachments){
		if (!attachments.isEmpty()) {			
			File temp=new File(AppSettings.load(null).tempNoteDir+"clip/attach/");
			// Emptying the folder first leaves only the current clip's files in it.
			AppUtils.deleteRecursive(temp);
			temp.mkdirs();
			String[] clipAtPas=new String[attachments.size()];
			int count=0;
			for(Object f:attachments){

				File source=new File(baseDir+(String)f);
				if(source.exists()){
					File dest=new File(temp,(String)f);
					try {
						AppUtils.copyFile(source,dest,true);
					} catch (Exception e) {
						continue;
					}
					clipAtPas[count++]= dest.getAbsolutePath();
				}
			}
			if(count==0)
				return null;
			if(count<clipAtPas.length)
				clipAtPas=Arrays.copyOf(clipAtPas, count);
			return clipAtPas;
		}
		return null;
	}

	/**
	 * Calls copyAttachments, which does file copying, so ClipTextTask calls this in the background
	 * when there are files.
	 */
	void setPendingContent(final HashSet attachments,String baseDir,final FiiSpannableStringBuilder builder){
		pendingText=builder;

		attachmentPaths=copyAttachments(baseDir,attachments);
		pendingClip=null;
	}
	/**
	 * Copies pendingText with its spans through SpanUtils.copySpans, passing prefix and sub on.
	 * pendingText must be non-null, which state 3 guarantees.
	 */
	Spanned buildSpannedText(String prefix, String sub){
		FiiSpannableStringBuilder text=pendingText;
		return SpanUtils.copySpans(text, 0, pendingText.length(), prefix, sub);
	}
	@Override
	protected final byte[] serialize(){
		ByteArrayOutputStream output=new ByteArrayOutputStream(1024);
		output.write(0);
		byte[] tmpShort=new byte[8];
		try{
			if(attachmentPaths==null)
				AppUtils.writeShort(output, 0,tmpShort);
			else{
				AppUtils.writeShort(output, attachmentPaths.length,tmpShort);
				for(int i=0;i<attachmentPaths.length;i++){
					AppUtils.writeString(output, attachmentPaths[i],tmpShort);
				}
			}

			// The page flag is written before the text, so parseContent knows whether a page
			// follows the spans.
			output.write(pendingClip!=null?1:0);
			DataWriter dw=new DataWriter(new BufferedWriter(new OutputStreamWriter(output, "UTF-8"), 8192));

			RichTextCodec.writeSpansWithLength(dw, pendingText);
			if(pendingClip!=null){
				pendingClip.write(dw);
			}
			dw.close();
		}catch(Exception e){

		}
		return output.toByteArray();
	}
}
