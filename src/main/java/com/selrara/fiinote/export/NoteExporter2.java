/*
 * Renders notes for sharing. A note that is not text only becomes a JPEG. A text-only note becomes
 * an HTML file plus inline body text, or body text alone when it is the only note. URIs, titles,
 * body text and image size build up in fields that ExportShareCallback reads afterwards.
 * exportWithProgress starts the preview (ExportPrepareCallback → buildPreview, which resets the
 * fields and renders only the first usable note). onApply then runs exportNotes on a fresh
 * instance over all notes. contentWidth must be set from the screen before writeNote runs, since
 * it caps the image width.
 */
package com.selrara.fiinote.export;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.android.SpanEditableFactory;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.filter.CachedBitmap;
import com.selrara.fiinote.editor.filter.PageImageExporter;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.HtmlConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

public final class NoteExporter2 implements ExportHandler {

	/**
	 * Set once any note is saved as a JPEG. It picks the share MIME type and the preview dialog's
	 * argument.
	 */
	boolean hasImages;
	SpannableStringBuilder bodyText;
	/**
	 * Uri objects for the written files, in the order they were written.
	 */
	ArrayList attachments = new ArrayList();
	StringBuilder attachmentNames = new StringBuilder();
	/**
	 * Maximum image width in pixels, set from the display width by exportWithProgress and
	 * exportNotes.
	 */
	int contentWidth;
	private NoteIndex noteStore;
	private String[] noteNames;
	/**
	 * Padding on each side of rendered content: 5 density-scaled pixels.
	 */
	private final float margin = 5 * AppSettings.scale;
	/**
	 * A set, so an attachment used by several notes is shared only once.
	 */
	HashSet filePaths = new HashSet();
	private Context context;
	private boolean asFile;
	/**
	 * Size of the last saved image in full pixels, or the fixed size passed into buildPreview.
	 */
	int imageWidth;
	int imageHeight;

	/**
	 * Adds one note to the output fields. It returns false only when no bitmap buffer can be
	 * allocated; notes with nothing to draw or write return true without adding a file. mW and mH
	 * of zero make it size the image from the content. When both are nonzero, mW becomes the width
	 * and mH the height.
	 */
	boolean writeNote(Context context, NoteFile note, NoteEntry noteInfo, boolean exportSingleHtml, boolean paperBackground, boolean paperLine, int mW, int mH) {
		File mailDir = new File(AppSettings.load(null).tempNoteDir + "mail/");
		mailDir.mkdirs();
		// Attachment paths are gathered before either branch, so text and image notes both
		// contribute them.
		note.collectAttachments(filePaths, true, note.getAttachDir(), false);
		if (!note.isTextOnly()) { // 导出为 JPEG 图片
			CachedBitmap bitmapBuffer = null;
			try {
				float scale = note.getScale(0);
				float editMargin = 29.2f * scale * AppSettings.scale;
				TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
				tp.linkColor = AppSettings.load(null).linkColor;
				tp.setColor(note.isDarkMode() ? AppSettings.load(null).whiteColor : 0xff000000);
				// Text size and the edit margin scale with both the note's own scale and screen
				// density.
				tp.setTextSize(22.0f * scale * AppSettings.scale);
				tp.setTypeface(AppSettings.getTypeface(note.getTypefaceName()));
				StaticLayout layout = null;
				int contentW = 0, contentH = 0;
				// In auto sizing, the text is first laid out at full width only to measure
				// contentH. The text-only sizing below uses it as a height estimate.
				if (mW == 0 || mH == 0) {
					if (note.text != null) {
						note.text.setLineHeight(SpanEditableFactory.lineHeightSpan);
						int W = (int) (contentWidth - margin * 2 - note.getLayoutMode() * scale * AppSettings.scale);
						layout = MyStaticLayout.newStaticLayout(note.text, tp, W, Layout.Alignment.ALIGN_NORMAL, AppSettings.lineScales[note.getLineSpacingIndex()], 0, true, note.rtl);
						contentH = layout.getHeight();
					}
				}
				int hotLoc = 0;
				// Unregistered installs compute hotLoc, two lines of 16-scaled-px text plus 10
				// scaled px. contentW is the wider of the app name and the server host plus 10
				// scaled px, and later serves as the minimum width.
				if (!AppSettings.isRegistered(context)) {
					TextPaint hotPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
					String appName = context.getString(R.string.fiinote_tool), serverUrl = AppSettings.serverHost;
					hotPaint.setTextSize(16.0f * AppSettings.scale);
					Paint.FontMetrics fm = hotPaint.getFontMetrics();
					hotLoc = (int) ((fm.descent - fm.ascent) * 2 + AppSettings.scale * 10);
					contentW = (int) Math.max(hotPaint.measureText(appName), hotPaint.measureText(serverUrl) + AppSettings.scale * 10);
				}
				// With a fixed size, the text is laid out again at width mW and hotLoc is reset to
				// 0.
				if (mW != 0 && mH != 0) {
					contentWidth = mW;
					if (note.text != null) {
						note.text.setLineHeight(SpanEditableFactory.lineHeightSpan);
						int W = (int) (contentWidth - margin * 2 - note.getLayoutMode() * scale * AppSettings.scale);
						layout = MyStaticLayout.newStaticLayout(note.text, tp, W, Layout.Alignment.ALIGN_NORMAL, AppSettings.lineScales[note.getLineSpacingIndex()], 0, true, note.rtl);
						layout.getHeight();
					}
					hotLoc = 0;
				} else if (note.document.isEmpty()) {
					if (note.text == null || note.text.length() == 0) {
						return true;
					}
					// Example: contentH 400, w 900, line scale 1 and density 1 give h = max(601,
					// 300) = 601. So mW = min(contentWidth, 601).
					int w = (int) StaticLayout.getDesiredWidth(note.text, tp) + 1, h = Math.max((int) (Math.sqrt(contentH * w) * AppSettings.lineScales[note.getLineSpacingIndex()]) + 1, (int) (300 * AppSettings.scale));
					mW = Math.min(contentWidth, Math.min(w, h));
					if (mW < contentW) {
						mW = contentW;
					}
					contentWidth = mW;
					layout = MyStaticLayout.newStaticLayout(note.text, tp, (int) ((contentWidth - margin * 2)), Layout.Alignment.ALIGN_NORMAL, AppSettings.lineScales[note.getLineSpacingIndex()], 0, true, note.rtl);
					contentH = layout.getHeight();
					mH = (int) (contentH + editMargin);
				} else {
					// No text: the image is the document's bounds times the note scale, plus
					// margins on both sides.
					if (note.text == null || note.text.length() == 0) {
						mW = (int) ((note.document.maxX - note.document.minX) * scale + margin * 2);
						mH = (int) ((note.document.maxY - note.document.minY) * scale + margin * 2);
						if (mW < contentW) {
							mW = contentW;
						}
					} else {
						// Text and document: width fits the text, capped at contentWidth, then
						// widens to reach the document's right edge. Height is the greater of the
						// document's bottom and the text height, plus editMargin.
						mW = Math.min(contentWidth, (int) StaticLayout.getDesiredWidth(note.text, tp) + 1);
						float _W = (note.document.maxX + note.getLayoutMode() * AppSettings.scale) * scale + margin * 2;
						if (mW < _W) {
							mW = (int) _W;
						}
						float h = note.document.maxY * scale;
						if (!(h > contentH)) {
							h = contentH;
						}
						h += editMargin;
						mH = (int) h;
					}
				}
				// A zero or negative size produces no image but still counts as success.
				if (mW <= 0 || mH <= 0) {
					return true;
				}
				bitmapBuffer = BitmapCache.allocate(mW, mH, 0, 0, 0, hotLoc);
				if (bitmapBuffer != null) {
					File imageFile = AppUtils.uniqueFile(mailDir.getAbsolutePath(), AppUtils.sanitizeFileName(noteInfo.getTitle(true)), ".jpg");
					String imagePath = PageImageExporter.saveImage(context, note, imageFile, bitmapBuffer.bitmap, margin, layout, 1f / bitmapBuffer.scale, editMargin / 2, paperBackground, paperLine, true);
					if (imagePath != null) {
						// The buffer can hold a scaled-down bitmap, so its size is multiplied
						// back. Example: 500 px at scale 2 is recorded as 1000.
						imageWidth = bitmapBuffer.bitmap.getWidth() * bitmapBuffer.scale;
						imageHeight = bitmapBuffer.bitmap.getHeight() * bitmapBuffer.scale;
						if (attachmentNames.length() != 0) {
							attachmentNames.append(";");
						}
						attachmentNames.append(note.getTitle(true));
						attachments.add(Uri.fromFile(new File(imagePath)));
						hasImages = true;
					}
				} else {
					return false;
				}
			} finally {
				// Recycling in finally frees the bitmap on every exit, including early returns and
				// exceptions.
				if (bitmapBuffer != null) {
					bitmapBuffer.bitmap.recycle();
				}
			}
		} else {
			if (note.text == null) {
				return true;
			}
			// True when only one note is exported. The text becomes the whole share body and no
			// file is written.
			if (exportSingleHtml) { // 直接作为纯文本发送
				attachmentNames.append(note.getTitle(true));
				bodyText = SpanUtils.toPlatformSpans(note.text);
				SpanUtils.trimTrailingWhitespace(null, bodyText);
				SpanUtils.trimLeadingWhitespace(bodyText);
				return true;
			}
			File attachName = AppUtils.uniqueFile(mailDir.getAbsolutePath(), AppUtils.sanitizeFileName(noteInfo.getTitle(true)), ".html");
			// Notes are appended to the body only while it is null or under 3000 chars. Later
			// notes are sent only as HTML files. Each appended section starts with its file name,
			// shown white on blue.
			if (bodyText == null || bodyText.length() < 3000) {
				SpannableStringBuilder s = SpanUtils.toPlatformSpans(note.text);
				SpanUtils.trimTrailingWhitespace(null, s);
				SpanUtils.trimLeadingWhitespace(s);
				if (s.length() > 0) {
					if (bodyText == null) {
						bodyText = new SpannableStringBuilder();
					} else {
						bodyText.append("\n\n");
					}
					bodyText.append(attachName.getName());
					bodyText.setSpan(new BackgroundColorSpan(0xff33b3e2), bodyText.length() - attachName.getName().length(), bodyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					bodyText.setSpan(new ForegroundColorSpan(0xffffffff), bodyText.length() - attachName.getName().length(), bodyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					bodyText.append("\n\n").append(s);
				}
			}
			String html = HtmlConverter.wrapHtml(HtmlConverter.toHtml(note.text), "UTF-8");
			try {
				AppUtils.writeAndSync(new FileOutputStream(attachName), html.getBytes("UTF-8"));
				if (attachName.exists()) {
					// setReadable exists from API level 9. With ownerOnly false, every app can
					// read the file through its file URI.
					if (Build.VERSION.SDK_INT >= 9) {
						attachName.setReadable(true, false);
					}
					if (attachmentNames.length() != 0) {
						attachmentNames.append(";");
					}
					attachmentNames.append(note.getTitle(true));
					attachments.add(Uri.fromFile(attachName));
				}
			} catch (Exception ex) {
			}
		}

		return true;
	}

	/**
	 * Keeps what onApply needs later. showQRCode is stored in asFile and later arrives at
	 * exportNotes as its sortByDate flag.
	 */
	public final void exportWithProgress(Context context, NoteIndex noteStore, String[] noteNames, boolean exportAsFile, boolean exportAll, boolean showQRCode) {
		this.context = context;
		this.noteStore = noteStore;
		this.noteNames = noteNames;
		this.asFile = showQRCode;
		// Example: width 1080 at density 3 gives margin 15 and 14*3-15 = 27, so contentWidth =
		// 1080 - 54 = 1026.
		contentWidth = (int) (context.getResources().getDisplayMetrics().widthPixels - 2 * (14 * AppSettings.scale - margin));
		new ProgressTaskDialog(context, R.string.prompt_processing, -1, new ExportPrepareCallback(this, exportAll, exportAsFile, context, noteStore, noteNames, showQRCode)).show();
	}

	/**
	 * exportAll reaches writeNote as paperBackground and exportAsFile as paperLine. imageW or
	 * imageH of zero lets each note size itself.
	 */
	public final void exportNotes(Context context, NoteIndex noteStore, String[] noteNames, boolean exportAll, boolean exportAsFile, boolean sortByDate, int imageW, int imageH) {
		contentWidth = (int) (context.getResources().getDisplayMetrics().widthPixels - 2 * (14 * AppSettings.scale - margin));
		// The bar is determinate only for several notes. The callback needs pd to advance it, so
		// it is attached after construction.
		ProgressTaskDialog pd = new ProgressTaskDialog(context, R.string.prompt_processing, noteNames.length > 1 ? noteNames.length : -1, null);
		pd.setListener(new ExportShareCallback(this, noteNames, noteStore, pd, sortByDate, context, exportAll, exportAsFile, imageW, imageH));
		pd.show();
	}

	@Override
	public final void onCancel() {
	}

	@Override
	public final PreviewResult buildPreview(boolean trimToPhoto, boolean paperLine, boolean paperBackground, boolean jpg, int paperSize, int paperResolution, String charset, boolean exportHtml, boolean pdfOutputFirst, boolean pdfOutputLast, int maxWidth, int maxHeight) {
		// Resets all output state so each preview starts from nothing.
		attachments.clear();
		hasImages = false;
		bodyText = null;
		attachmentNames.setLength(0);
		filePaths.clear();
		imageWidth = maxWidth;
		imageHeight = maxHeight;
		// Only the first note that opens and is not encrypted is rendered; the break ends the loop
		// after it.
		for (String noteId : noteNames) {
			NoteEntry noteInfo = noteStore.findNoteById(noteId);
			if (noteInfo != null) {
				NoteFile note = NoteFile.openNote(noteInfo, -1, false, false);
				if (note != null && !note.encrypted) {
					if (note.text != null) {
						SpanUtils.trimTrailingWhitespace(null, note.text);
						if (note.text.length() == 0) {
							note.text = null;
						}
					}
					if (!writeNote(context, note, noteInfo, noteNames.length == 1, paperBackground, paperLine, imageWidth, imageHeight)) {
						return null;
					}
					break;
				}
			}
		}
		PreviewResult result;
		// null tells ExportPrepareCallback to share directly without a preview.
		if (attachments.size() == 0) {
			result = null;
		} else {
			if (noteNames.length > 1) {
				// A height of 0 makes the later share pass auto-size every note, since fixed
				// sizing needs both values nonzero.
				imageHeight = 0;
			}
			result = new PreviewResult(((Uri) attachments.get(0)).getPath(), imageWidth, imageHeight);
		}
		return result;
	}

	@Override
	public final void onApply() {
		// Shares on a fresh exporter with the saved paper settings. Of the preview's state, only
		// the image size carries over.
		new NoteExporter2().exportNotes(context, noteStore, noteNames, AppSettings.load(context).sharePaperBackground, AppSettings.load(context).sharePaperLine, asFile, imageWidth, imageHeight);
	}
}
