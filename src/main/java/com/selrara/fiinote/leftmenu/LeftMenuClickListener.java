/*
 * Dispatches every left-menu tap by view id. Each branch first resets the activity's scroll
 * container with showContent. In the editor (FiiNote) it then exports the open note; in the
 * browser (BrowserActivity) it passes the same id to performBatchAction. Editor exports take the
 * note from AppSettings.currentHint and its store from currentPath, skip the export when
 * currentHint is null, and read the paper options from AppSettings.load for each argument.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.dialog.UrlDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.export.PageImageExporter;
import com.selrara.fiinote.export.NoteExportDialogs;
import com.selrara.fiinote.export.NoteExporter;
import com.selrara.fiinote.export.NoteExporter2;
import com.selrara.fiinote.export.PdfExporter;
import com.selrara.fiinote.io.AppUtils;

/**
 * Keeps only its binder and reads owner.activity on each tap instead of holding its own activity
 * reference.
 */
final class LeftMenuClickListener implements View.OnClickListener
{
	final LeftMenuBinder owner;
	
	LeftMenuClickListener(final LeftMenuBinder owner)
	{
		super();
		this.owner=owner;
	}
	
	@Override
	public final void onClick(View v) {
				// Runs for every tap, before the id is checked, including ids that no branch below
				// matches.
				AppSettings.setString2(null);
				int	viewId=v.getId();
				// Back shows nest_menu_layout in the editor and rebinds its toolbar; in the
				// browser it only shows content 0.
				if (viewId == R.id.goback) {
					if(this.owner.activity instanceof FiiNote){
						((FiiNote)this.owner.activity).scrollLayout.showContent(R.layout.nest_menu_layout,false,true,null);
						// No field keeps this instance, so its work happens in its constructor,
						// after showContent has run.
						new ToolbarButtonBinder((FiiNote)this.owner.activity);
					}
					else if(this.owner.activity instanceof BrowserActivity)
						((BrowserActivity)this.owner.activity).scrollFrame.showContent(0,false,false,null);
				}
				else if (viewId == R.id.iv_jpg) {
					if(this.owner.activity instanceof FiiNote){
						((FiiNote)this.owner.activity).scrollLayout.showContent(0,false,false,null);
						if (AppSettings.currentHint != null) {
							// The open page's storage goes in as a one-element array, and
							// exportPng is negated: with exportPng true, the exporter gets false.
							new PageImageExporter().startExport(this.owner.activity, NoteManager.findStore(AppSettings.currentPath), new String[]{AppSettings.currentHint.storage},
								AppSettings.load(this.owner.activity).sharePaperBackground,AppSettings.load(owner.activity).sharePaperLine,!AppSettings.load(owner.activity).exportPng);
						}
					}
					else if(this.owner.activity instanceof BrowserActivity){
						((BrowserActivity)this.owner.activity).scrollFrame.showContent(0,false,false,null);
						((BrowserActivity)this.owner.activity).performBatchAction(viewId);
					}
				}
				else if (viewId == R.id.iv_notz) {
					if(this.owner.activity instanceof FiiNote){
						((FiiNote)this.owner.activity).scrollLayout.showContent(0,false,false,null);
						if (AppSettings.currentHint != null) {
							// Offers the export-mode dialog, using the open note's title made
							// file-name safe by sanitizeFileName as the suggested name.
							NoteExportDialogs.showExportModeDialog(this.owner.activity,AppUtils.sanitizeFileName(AppSettings.currentHint.getTitle(true)), false);
						}
					}
					else if(this.owner.activity instanceof BrowserActivity){
						((BrowserActivity)this.owner.activity).scrollFrame.showContent(0,false,false,null);
						((BrowserActivity)this.owner.activity).performBatchAction(viewId);
					}
				}
				else if (viewId == R.id.iv_pdf) {
					if(this.owner.activity instanceof FiiNote){
						((FiiNote)this.owner.activity).scrollLayout.showContent(0,false,false,null);
						// showPdfRefline is negated as well, so a true setting sends false to the
						// exporter.
						if (AppSettings.currentHint != null) {
							// PDF and print both use PdfExporter. The only difference is the boolean
							// after the line setting: false here, true for print.
							new PdfExporter().exportNotes(this.owner.activity, NoteManager.findStore(AppSettings.currentPath), new String[]{AppSettings.currentHint.storage}, AppSettings.load(this.owner.activity).paperIndex,AppSettings.load(this.owner.activity).paperResolution,AppSettings.load(this.owner.activity).sharePaperBackground,AppSettings.load(owner.activity).sharePaperLine, false,false,!AppSettings.load(this.owner.activity).showPdfRefline,AppSettings.load(this.owner.activity).textReflow);
						}
					}
					else if(this.owner.activity instanceof BrowserActivity){
						((BrowserActivity)this.owner.activity).scrollFrame.showContent(0,false,false,null);
						((BrowserActivity)this.owner.activity).performBatchAction(viewId);
					}
				}
				else if (viewId == R.id.print) {
					if(this.owner.activity instanceof FiiNote){
						((FiiNote)this.owner.activity).scrollLayout.showContent(0,false,false,null);
						if (AppSettings.currentHint != null) {
							new PdfExporter().exportNotes(this.owner.activity, NoteManager.findStore(AppSettings.currentPath), new String[]{AppSettings.currentHint.storage}, AppSettings.load(this.owner.activity).paperIndex,AppSettings.load(this.owner.activity).paperResolution,AppSettings.load(this.owner.activity).sharePaperBackground,AppSettings.load(owner.activity).sharePaperLine, true,false,!AppSettings.load(this.owner.activity).showPdfRefline,AppSettings.load(this.owner.activity).textReflow);
						}
					}
					else if(this.owner.activity instanceof BrowserActivity){
						((BrowserActivity)this.owner.activity).scrollFrame.showContent(0,false,false,null);
						((BrowserActivity)this.owner.activity).performBatchAction(viewId);
					}
				}
				else if (viewId == R.id.mail) {
					if(this.owner.activity instanceof FiiNote){
						((FiiNote)this.owner.activity).scrollLayout.showContent(0,false,false,null);
						if (AppSettings.currentHint != null) {
							new NoteExporter2().exportWithProgress(this.owner.activity, NoteManager.findStore(AppSettings.currentPath), new String[]{AppSettings.currentHint.storage},AppSettings.load(this.owner.activity).sharePaperBackground,AppSettings.load(owner.activity).sharePaperLine,false);
						}
					}else if(this.owner.activity instanceof BrowserActivity){
						((BrowserActivity)this.owner.activity).scrollFrame.showContent(0,false,false,null);
						// Unlike the other browser branches, mail runs only when at least one note
						// is selected; with nothing selected the tap only resets the scroll
						// container.
						if(((BrowserActivity)this.owner.activity).currentAdapter.getSelectedPaths().length>0)
							((BrowserActivity)this.owner.activity).performBatchAction(viewId);
					}
				}
				else if (viewId == R.id.iv_txt) {
					if(this.owner.activity instanceof FiiNote){
						((FiiNote)this.owner.activity).scrollLayout.showContent(0,false,false,null);
						// The text export takes no paper settings, only the store and the open
						// note's storage.
						if(AppSettings.currentHint!=null)
							new NoteExporter().exportSelected(this.owner.activity, NoteManager.findStore(AppSettings.currentPath), new String[]{AppSettings.currentHint.storage});
					}else if(this.owner.activity instanceof BrowserActivity){
						((BrowserActivity)this.owner.activity).scrollFrame.showContent(0,false,false,null);
						((BrowserActivity)this.owner.activity).performBatchAction(viewId);
					}
				}
				else if (viewId == R.id.url) {
					// The open page shared as a web link: its title, then the upload and the link.
					((FiiNote)this.owner.activity).scrollLayout.showContent(0,false,false,null);
					// LeftMenuBinder shows this view only in FiiNote. With no open note, the tap
					// only resets the scroll container.
					if (AppSettings.currentHint != null)
						new UrlDialog((FiiNote)this.owner.activity, null).show8();
				}
	}
}
