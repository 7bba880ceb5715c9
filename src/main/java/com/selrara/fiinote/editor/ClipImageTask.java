/*
 * Background work for copying a page selection. It picks an image to share: either the local file
 * behind a single qualifying LinkShape, or a JPEG of the page rendered into
 * tempNoteDir/clip/clip.jpg. It then makes the page the pending clip with copied attachments.
 * onResult puts that image on the clipboard labelled "fiinote" and writes the clip file; isOld
 * picks the copied or cut message.
 */
package com.selrara.fiinote.editor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.core.shape.LinkShape;
import com.selrara.fiinote.core.shape.Page;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.editor.filter.PageImageExporter;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;
import java.util.HashSet;

final class ClipImageTask implements BackgroundTask {
	ClipImageTask(ClipHelper clipHelper,HashSet attachments,String baseDir, Page clip,int fragment,boolean isOld){
		owner=clipHelper;
		this.attachments=attachments;
		this.path=baseDir;
		this.clip=clip;
		this.option=+fragment;
		this.isCopy=isOld;
	}
	final ClipHelper owner;
	private final HashSet attachments;
	private final String path;
	private final Page clip;
	private final int option;
	private final boolean isCopy;
	
	@Override    
	public Object runInBackground() {

		String uriStr=null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager cliper=owner.getClipboard();
			// Old systems cannot hold an image clip. Clearing the clipboard text that matches this
			// app's styled copy lets getClipboardState report the pending page (2).
			if(owner.pendingText!=null ){//判断是否是复制的此窗口中的  才能删除复制
				CharSequence value=ClipHelper.getClipText(cliper);
				if(owner.pendingText.toString().equals(value)){
					cliper.setText(null);
				}
			}
		}else{
			if (clip.size != 0) {
				NoteFile ht=AppSettings.currentHint;
				File sharedFile=null;
				if(ht!=null){
					// Only a lone LinkShape with nonzero colorIndex and lineWidth and a target is
					// shared as a file. The extracted path is tried as given, then under the
					// note's attachment folder.
					if(clip.size==1 && clip.head instanceof LinkShape){
						if(((LinkShape)clip.head).colorIndex!=0 && ((LinkShape)clip.head).lineWidth!=0 && ((LinkShape)clip.head).target!=null){
							String suffix=LinkShape.extractPrefix(((LinkShape)clip.head).target);
							File file=new File(suffix);//发现图片是本地文件  就直接复制文件  而不是压缩成jpg
							if(!file.exists()){
								file=new File(ht.getAttachDir()+suffix);//note独享的
								if(!file.exists())
									file=null;
							}
							sharedFile=file;
						}
					}
				}
				// Otherwise the page is rendered with option. uriStr stays null for an empty page
				// or on old systems, so no image clip is set.
				if(sharedFile==null){//表示要进行的缩略
					sharedFile=new File(AppSettings.load(owner.note).tempNoteDir+"clip/");
					sharedFile.mkdirs();
					uriStr=AppSettings.load(owner.note).tempNoteDir+"clip/clip.jpg";
					PageImageExporter.saveContentImage(owner.note, BrushRegistry.DEFAULT, clip,uriStr, option);
				}else
					uriStr=sharedFile.getAbsolutePath();
			}
		}
		// This runs on every version: the page becomes the pending clip and pendingText is
		// dropped.
		owner.pendingClip=clip;

		owner.attachmentPaths=ClipHelper.copyAttachments(path,attachments);

		owner.pendingText=null;
		
		return uriStr;
	}

	@Override
	public void onResult(Object result) {
		String uriStr=(String) result;
		if (uriStr!=null) {

			Uri uri=Uri.fromFile(AppUtils.toFile(uriStr));
			AppSettings.setClipUrl(uri.toString());
			if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
				ClipData cd=new ClipData("fiinote", new String[]{"image/jpeg"},
								new ClipData.Item(uri));
				ClipboardManager clipboard=(ClipboardManager) owner.getClipboard();
				clipboard.setPrimaryClip(cd);
			}
		}
		// The clip file is written even when no image was set, so the page can still be pasted
		// from the pending state.
		if(!owner.writeFile(AppSettings.load(owner.note).tempNoteDir+"clip/", AppSettings.load(owner.note).tempNoteDir+"clip/clip.ncl","clip"))
			Toast.makeText(owner.note, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
		else{
			owner.note.showToast(isCopy?R.string.copied:R.string.cutted, Toast.LENGTH_LONG);
		}
	}

}
