/*
 * Holds one note in memory (its style overrides, rich text and drawing page) and moves it to and
 * from a binary .note file inside the note's .notz directory. Most style fields keep a sentinel (0
 * or -1) that means "use the value from getCurrentSettings". Each setter turns a value equal to
 * that header value back into the sentinel and sets dirty only when the stored value changes.
 * Loading takes a shared file lock, then parseBytes reads a fixed header followed by either
 * encrypted hex strings or UTF-8 span text and page data. Saving writes through writeBody into a
 * temp file that replaces the .note file, then updates the note index and the thumbnail, while the
 * static apply* methods push template values into AppSettings.currentHint and refresh the editor.
 */
package com.selrara.fiinote.fileops;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.draw.ElementResolver;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.GroupElement;
import com.selrara.fiinote.core.shape.Page;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.filter.PageImageExporter;
import com.selrara.fiinote.fileops.cache.LoadRequest;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteHeader;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;
import com.selrara.fiinote.io.HexEncoder;
import com.selrara.fiinote.io.StringList;
import com.selrara.fiinote.sync.SyncPayload;
import com.selrara.fiinote.text.DotMarkerSpan;
import com.selrara.fiinote.text.LineStyleSpan;
import com.selrara.fiinote.text.LinkSpan;
import com.selrara.fiinote.text.MarkerSpan;
import com.selrara.fiinote.text.NumberedListSpan;
import com.selrara.fiinote.text.RichTextCodec;
import com.selrara.fiinote.text.SerializableSpan;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Setters and disk reads and writes synchronize on lock. save and saveAndIndex take the SyncState
 * lock first and lock inside it, and they update the index under NoteManager.lock, so new code
 * should keep this order. The dirty flags themselves are plain fields.
 */
public final class NoteFile {
	/**
	 * Modification time of the .note file, cut to whole seconds, as seen at the last load or save;
	 * 0 when there is no file or the read failed. isUpToDate checks it together with fileLength.
	 */
	protected long lastModified;
	protected long fileLength;
	public String themeId;
	public int titleStyle;
	public FiiSpannableStringBuilder text;
	public String fontName;
	public String templateName;
	/**
	 * A null noteId marks the single temporary note under tempNoteDir. storage names both the
	 * .notz directory and the .note file, and the constructor creates it with NoteEntry.newId when
	 * none is given.
	 */
	public transient String noteId,storage;
	/**
	 * save sets textTime and attachTime to the new modifiedTime only when textDirty or
	 * document.dirty is set. Files below format version 2 do not store them, so parseBytes copies
	 * modifiedTime into both.
	 */
	public long createdTime,modifiedTime,textTime,attachTime;
	/**
	 * A zoomPercent of 0 means the header's pageWidth field applies (see calcZoomPercent and
	 * setZoom).
	 */
	public int zoomPercent,lineColor,textColor,fontStyle;
	/**
	 * -1 means the header's scrollX applies; getLayoutMode also returns 0 whenever the page has a
	 * background.
	 */
	public int layoutMode = -1;
	/**
	 * -1 means the header's alignment applies. It is packed into two bits as value+1, so only -1
	 * to 2 survive a round trip.
	 */
	public int lineSpacingIndex = -1;
	/**
	 * 0 means both the header's lineSpacing and its fileSize (used as the line colour) apply;
	 * setLineStyle resets colour and style together.
	 */
	public int lineStyle = 0;
	/**
	 * 0 means the header's font settings apply. getTextColor and getFontName also test fontSize,
	 * not their own fields. It is written as a single byte.
	 */
	public int fontSize = 0;
	public boolean rtl = false;
	public boolean encrypted = false;
	public int darkMode = 0;
	/**
	 * -1 defers both this and isBold to the header's fontSize and locked. It is written as its low
	 * byte and read back through a (byte) cast, so -1 round-trips as 0xff.
	 */
	public int backgroundIndex = -1;
	/**
	 * 0 means the header's style applies; the value sits in the top two bits of the flags byte, so
	 * only 0 to 3 are stored.
	 */
	public int alignMode = 0;
	/**
	 * -1 means the header's tabIndex applies. It is written as pageWidth+1 in an unsigned short,
	 * so -1 is stored as 0.
	 */
	public int pageWidth = -1;
	public boolean autoWrap = true;
	public boolean isBold;
	public String title;
	/**
	 * Never null: the constructor makes an empty Page when none is passed in.
	 */
	public final Page document;

	/**
	 * dirty tracks settings, textDirty tracks the text, and the page keeps its own document.dirty;
	 * save writes when any of the three is set and clears all three. thumbnailStale asks save to
	 * rebuild thumbnail.jpg and mark unused attachments.
	 */
	public transient boolean dirty, textDirty, inUse, thumbnailStale;
	/** Set while the text is over the 50,000-character split limit; SpanUtils.saveChunked clears it. */
	public transient boolean needsSplit;

	/**
	 * First byte of the last parsed file. A value of 0 changes how calcZoomPercent scales to a
	 * background, and a full parse raises it to 2 once the page has been read.
	 */
	private transient int formatVersion;

	/**
	 * Guards the setters and the file reads and writes; parseBytes in edit mode also locks
	 * loadQueue while parsing spans.
	 */
	protected final Object lock=new Object();
	
	/**
	 * Hex strings of the encrypted exported text and page. writeBody stores them instead of text
	 * and document whenever encrypted is set.
	 */
	public String encodedText, encodedDraft;
	/**
	 * Both are filled by encryptContent and stored only in encrypted files, so attachments and
	 * note links stay listed while the content is locked.
	 */
	public String[] spanKeys;
	public String[] attachFiles;
	public String pageKey;
	/**
	 * Password that last decrypted the content. While it is non-null, collectAttachments walks the
	 * live text and page, and save re-encrypts. setTextSource and setDraftSource clear it when
	 * they replace the encrypted strings.
	 */
	public transient String pendingSource;
	/** Editor scroll position kept with the page while another page is shown. */
	private transient int viewScrollY;

	/**
	 * saveFrom and loadInto pair up: store the vertical scroll before another page is shown, then
	 * restore it later while keeping the current horizontal scroll.
	 */
	public void saveFrom(View editor) {
		viewScrollY = editor.getScrollY();
	}
	public void loadInto(View editor) {
		editor.scrollTo(editor.getScrollX(), viewScrollY);
	}

	/**
	 * loadQueue is filled by RichTextCodec.parseSpans when parseBytes runs in edit mode.
	 * scheduleSave posts loadStarter, and cancelDelayedSave and ensureLoaded cancel the running
	 * task.
	 */
	transient SpanLoadTask loadTask;
	public final transient LinkedList loadQueue = new LinkedList();
	final Runnable loadStarter = new SpanLoadStarter(this);

	/**
	 * A null storeName gets a fresh id from NoteEntry.newId, and a null doc gets an empty Page.
	 */
	public NoteFile(String ID, String storeName, String templateId, Page doc) {
		this.document = (doc != null ? doc : new Page());
		this.noteId = ID;
		this.storage = storeName == null ? NoteEntry.newId() : storeName;
		this.templateName = templateId;
	}
	/**
	 * Returns a directory path that always ends in '/': for a stored note, appDir +
	 * rootDir(noteId) + storage + ".notz/"; for the temporary note, tempNoteDir + "invoke.notz/".
	 * buildDirPath builds the same path from explicit arguments.
	 */
	public String getStorageDir() {
		return noteId == null ? new StringBuilder().append(AppSettings.load((Context) null).tempNoteDir).append("invoke.notz").append('/').toString()
				:new StringBuilder().append(AppSettings.load((Context) null).appDir).append(NoteManager.rootDir(noteId)).append(storage).append(".notz").append('/').toString();
	}
	public static String buildDirPath(String noteId, String noteName) {
		return noteId == null ? new StringBuilder().append(AppSettings.load((Context) null).tempNoteDir).append("invoke.notz").append('/').toString()
				:new StringBuilder().append(AppSettings.load((Context) null).appDir).append(NoteManager.rootDir(noteId)).append(noteName).append(".notz").append('/').toString();
	}
	/**
	 * Attachments sit in an "attach/" subfolder of the storage directory. allAttachmentsExist and
	 * markUnusedFiles look files up here by plain name.
	 */
	public String getAttachDir() {
		return new StringBuilder().append(getStorageDir()).append("attach").append('/').toString();
	}
	public static String buildAttachDirPath(String noteId, String noteName) {
		return new StringBuilder().append(buildDirPath(noteId,noteName)).append("attach").append('/').toString();
	}
	/**
	 * A stored note resolves to <dir><storage>.note. The temporary note always resolves to
	 * invoke.note inside invoke.notz, so there is only ever one of them.
	 */
	public String getFilePath() {
		return noteId == null?new StringBuilder().append(AppSettings.load((Context) null).tempNoteDir).append("invoke.notz").append('/').append("invoke.note").toString()
				:new StringBuilder().append(buildDirPath(noteId,storage)).append(storage).append(".note").toString();
	}
	public static String buildFilePath(String noteId, String noteName) {
		return noteId == null?new StringBuilder().append(AppSettings.load((Context) null).tempNoteDir).append("invoke.notz").append('/').append("invoke.note").toString()
				:new StringBuilder().append(buildDirPath(noteId,noteName)).append(noteName).append(".note").toString();
	}
	/**
	 * Serializes the spanned text into a char buffer. An IOException is swallowed and whatever was
	 * written so far is returned. withLength picks the length-prefixed form.
	 */
	private String exportText(boolean withLength) {
		if(text == null) {
			return null;
		}
		CharArrayWriter b = new CharArrayWriter(8192);
		DataWriter w = new DataWriter(b);
		try {
			if(withLength) RichTextCodec.writeSpansWithLength(w, text);
			else RichTextCodec.writeSpans(w, text);
			w.close();
		}catch(IOException e) {
		}
		return b.toString();
	}
	/**
	 * Returns null for an empty page so that callers can skip it; otherwise returns the page's own
	 * serialization.
	 */
	private String encodeContent() {
		if(document.isEmpty()) {
			return null;
		}
		CharArrayWriter b = new CharArrayWriter(8192);
		DataWriter w = new DataWriter(b);
		try {
			document.write(w);
			w.close();
		}catch(IOException e) {
		}
		return b.toString();
	}
	/**
	 * Builds font metrics from the display scale and parses at zoom 100 with no load queue. On an
	 * IOException the trace is printed and text keeps its previous value, because the assignment
	 * only happens when parsing succeeds. A null string clears the text.
	 */
	private void parseText(String str,boolean isEdit) {
		if(str == null) {
			text = null;
			return;
		}
		Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
		Paint tp = new Paint();
		tp.setTextSize(22 * AppSettings.scale);
		tp.getFontMetricsInt(fm);
		fm.top=(int)(0.5f + (-23.24f * AppSettings.scale));
		fm.bottom = (int) (0.5f + (29.2f * AppSettings.scale)) + fm.top;

		char[] ch = str.toCharArray();
		DataReader r=new DataReader(new CharArrayReader(ch));
		try {
			if(isEdit) text = RichTextCodec.parseSpans(storage, noteId, r, 100, null, -1, fm, null);
			else text = RichTextCodec.parseSpans(ch.length, storage, noteId, r, 100, null, -1, fm, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The page counterpart of parseText: null clears the page, and anything else is read at zoom
	 * 100 with the same scaled metrics. Read errors are printed, not thrown.
	 */
	private void loadTextContent(String str) {
		if(str == null) {
			document.clear();
			return;
		}
		Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
		Paint tp = new Paint();
		tp.setTextSize(22 * AppSettings.scale);
		tp.getFontMetricsInt(fm);
		fm.top=(int)(-23.24f * AppSettings.scale + 0.5f);
		fm.bottom = (int) (29.2f * AppSettings.scale + 0.5f) + fm.top;
		DataReader r = new DataReader(new CharArrayReader(str.toCharArray()));
		try {
			document.read(storage, noteId, r, 100, false, null, -1, fm);
		}catch(IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * When the font and colour match the header, and the size matches too (or the font is null),
	 * all four values drop to 0 so the header applies. For example, with header subtitle "A",
	 * cursorPos 5 and indent 12, the call ("A",5,0,12) stores zeros.
	 */
	private boolean updateFontSettings(String font, int color, int style, int size) {
		synchronized (lock) {
			NoteHeader nt = getCurrentSettings();
			if((font == nt.subtitle || (font != null && font.equals(nt.subtitle))) && color == nt.cursorPos && (size == nt.indent || font == null)) {
				font = null;
				size = 0;
				style = 0;
				color = 0;
			}
			// A change is reported when the size differs (for a non-null font), the colour differs
			// or the font name differs; fontStyle is stored only together with such a change.
			if(this.fontSize != size && font != null || this.textColor != color || this.fontName != font && (font == null || !font.equals(this.fontName))) {
				this.fontName = font;
				this.textColor = color;
				this.fontSize = size;
				this.fontStyle = style;
				dirty = true;
				return true;
			}
			return false;
		}
	}
	/**
	 * Storing -1 when the width equals the header's tabIndex keeps the note following the header
	 * if the header changes later.
	 */
	public boolean setPageWidth(int width) {
		synchronized (lock) {
			if(getCurrentSettings().tabIndex == width)
				width = -1;
			if(this.pageWidth == width) {
				return false;
			}
			this.pageWidth = width;
			dirty = true;
			return true;
		}
	}
	/**
	 * A page with a background returns 0, which makes calcZoomPercent and calcScale take the
	 * background branch or fall back.
	 */
	public int getPageWidth() {
		return document.background != null ? 0 : this.pageWidth < 0 ? getCurrentSettings().tabIndex : this.pageWidth;
	}
	/**
	 * The reset to -1 needs both index and bold to match the header. Once the index is -1, a
	 * difference in bold alone no longer counts as a change.
	 */
	public boolean setBackgroundIndex(int index, boolean bold) {
		synchronized (lock) {
			NoteHeader nt = getCurrentSettings();
			if(index == nt.fontSize && bold == nt.locked)
				index = -1;
			if(index == backgroundIndex && (index == -1 || bold == isBold)) {
				return false;
			}
			backgroundIndex = index;
			isBold = bold;
			dirty = true;
			return true;
		}
	}
	public int getLineStyle() {
		return lineStyle==0 ? getCurrentSettings().lineSpacing:lineStyle;
	}
	/**
	 * Uses the header's fileSize as the colour while lineStyle is 0; a resolved value of 0 yields
	 * defColor.
	 */
	public int getLineColorOr(int defColor) {
		int x = lineStyle == 0 ? getCurrentSettings().fileSize : this.lineColor;
		if(x==0) return defColor;
		return x;
	}
	/**
	 * Both layout checks resolve lineStyle the same way: an explicit value wins, and 0 defers to
	 * the header's lineSpacing (2 for special, 3 for split).
	 */
	public boolean isSpecialLayout() {
		return lineStyle==2 || lineStyle==0 && getCurrentSettings().lineSpacing==2;
	}
	public boolean isSplitLayout() {
		return lineStyle==3 || lineStyle==0 && getCurrentSettings().lineSpacing==3;
	}
	public int getBackgroundIndex() {
		return backgroundIndex==-1?getCurrentSettings().fontSize:backgroundIndex;
	}
	public boolean isBoldEnabled() {
		return backgroundIndex==-1?getCurrentSettings().locked:isBold;
	}
	/**
	 * Resolves alignMode against the header's style, and only the value 1 counts as centred.
	 */
	public boolean isCentered() {
		return (alignMode==0?getCurrentSettings().style:alignMode)==1;
	}
	public boolean setAlignMode(int mode) {
		synchronized (lock) {
			if(mode == getCurrentSettings().style)
				mode = 0;
			if(this.alignMode != mode) {
				this.alignMode = mode;
				dirty = true;
				return true;
			}
			return false;
		}
	}
	private boolean setTemplateName(String name) {
		synchronized (lock) {
			if(name != templateName && (name == null || !name.equals(templateName))) {
				templateName = name;
				dirty = true;
				return true;
			}
			return false;
		}
	}
	/**
	 * Colour and style reset to 0 together only when both equal the header's fileSize and
	 * lineSpacing.
	 */
	private boolean setLineStyle(int color, int style) {
		synchronized (lock) {
			NoteHeader nt = getCurrentSettings();
			if(color == nt.fileSize && style == nt.lineSpacing) {
				style = 0;
				color = 0;
			}
			if(this.lineColor != color || this.lineStyle != style) {
				this.lineColor = color;
				this.lineStyle = style;
				dirty = true;
				return true;
			}
			return false;
		}
	}
	/**
	 * Keeps the effective line style and replaces only the colour; applyDarkMode passes 0 here.
	 */
	public boolean setLineColor(int color) {
		return setLineStyle(color, getLineStyle());
	}
	/**
	 * applyDarkMode passes 1 for dark and 2 for light. A value equal to the header's priority is
	 * stored as 0, and isDarkMode treats a resolved 1 as dark.
	 */
	private boolean setDarkMode(int mode) {
		synchronized (lock) {
			if(mode == getCurrentSettings().priority)
				mode = 0;
			if(this.darkMode != mode) {
				this.darkMode = mode;
				dirty = true;
				return true;
			}
			return false;
		}
	}
	public int getFontSize() {
		return fontSize==0?getCurrentSettings().indent:fontSize;
	}
	/**
	 * A null themeId defers to the header's nameText, while the stored value "0" means no typeface
	 * and returns null.
	 */
	public String getTypefaceName() {
		return themeId==null?getCurrentSettings().nameText:themeId.equals("0")?null:themeId;
	}
	public int getTextColor() {
		return fontSize==0?getCurrentSettings().cursorPos:textColor;
	}
	public String getFontName() {
		return fontSize==0?getCurrentSettings().subtitle:fontName;
	}
	public int getLayoutMode() {
		if(document.background != null) return 0;
		return this.layoutMode < 0 ? getCurrentSettings().scrollX : this.layoutMode;
	}
	public int getLineSpacingIndex() {
		return lineSpacingIndex < 0 ? getCurrentSettings().alignment : lineSpacingIndex;
	}
	/**
	 * The temporary note takes its template by name, or DEFAULT_TEMPLATE when TemplateManager has
	 * no instance. A stored note uses its entry in the index of its store.
	 */
	public NoteHeader getCurrentSettings() {
		if(noteId==null) {
			TemplateManager tm = TemplateManager.getInstance();
			return tm == null ? TemplateManager.DEFAULT_TEMPLATE : tm.findTemplate(templateName, null);
		}
		NoteIndex mf=NoteManager.findStore(noteId);
		return mf.getNoteInfo(NoteManager.stripFolder(noteId));
	}
	/**
	 * Finds the template by name and by the note's category tag. isTemplateDefault compares this
	 * result with getCurrentSettings by reference, not by content.
	 */
	public NoteHeader getSettings() {
		return TemplateManager.getInstance().findTemplate(templateName, NoteManager.findStore(noteId).getCategoryTag(NoteManager.stripFolder(noteId)));
	}
	public boolean isTemplateDefault() {
		return templateName == null || getSettings() == getCurrentSettings();
	}
	public boolean differsFromTemplate() {
		return differsFrom(getSettings());
	}
	/**
	 * Without a stored title it falls back to the creation date, formatted with titleStyle.
	 */
	public String getTitle(boolean useDefault) {
		if(useDefault && title == null) {
			AppSettings.load((Context) null);
			return AppSettings.formatDate(createdTime, titleStyle);
		}
		return title;
	}
	/**
	 * A zoomed editor is first reset to zoom 1 and moved back to the origin, so the page offset is
	 * applied to an unzoomed view.
	 */
	public static void updateTextSize(FiiNote editor, int size) {
		if(editor.editor.zoom != 1) {
			editor.editor.zoom = 1;
			editor.editor.move(0, 0, true);
		}
		editor.applyPageOffset(size);
		editor.editor.invalidate();
	}
	/**
	 * Copies each template value into AppSettings.currentHint through its setter and refreshes the
	 * editor only when something changed or force is set. backgroundIndex is assigned directly,
	 * without marking dirty, and templateName is set last.
	 */
	public static void applyStoredSettings(FiiNote activity, String name,boolean force) {
		NoteHeader tpl = TemplateManager.getInstance().findTemplate(name, NoteManager.findStore(AppSettings.currentHint.noteId).getCategoryTag(NoteManager.stripFolder(AppSettings.currentHint.noteId)));
		int color = tpl.fileSize;
		int style = tpl.lineSpacing;
		if(AppSettings.currentHint.setLineStyle(color, style) || force) {
			activity.editor.layoutCache.setMode(0);
			activity.editor.invalidate();
		}
		applyDarkMode(activity, tpl.priority == 1, force);
		AppSettings.currentHint.setAlignMode(tpl.style);
		applyStyle(activity, tpl.subtitle, tpl.cursorPos, tpl.position, tpl.indent, force);
		applyRtl(activity, tpl.isItalic);
		updateTextSize(activity, tpl.pageWidth);
		applyPadding(activity, tpl.scrollX, force);
		int width = tpl.tabIndex;
		if(AppSettings.currentHint.setPageWidth(width) || force) {
			activity.editor.invalidate();
		}
		applyLineSpacing(activity, tpl.alignment, force);
		applyTheme((FiiNoteBase) activity, tpl.nameText, force);
		AppSettings.currentHint.backgroundIndex=-1;
		AppSettings.currentHint.setTemplateName(name);
	}
	/**
	 * A font or colour change also resets dark mode, based on whether the new text colour counts
	 * as dark.
	 */
	public static void applyStyle(FiiNote activity, String fontID, int textColor, int fontStyle, int fontSize, boolean force) {
		if(AppSettings.currentHint.updateFontSettings(fontID, textColor, fontStyle, fontSize) || force) {
			activity.backgroundView.applyBackground(textColor, fontID, fontStyle, fontSize);
			applyDarkMode(activity, AppUtils.isDark(textColor), force);
		}
	}
	/**
	 * Keeps the current effective text colour and applies only the font, style and size, without a
	 * force option and without touching dark mode.
	 */
	public static void applyStyle(FiiNoteBase activity, String fontID, int fontStyle, int fontSize) {
		int color = AppSettings.currentHint.getTextColor();
		if(AppSettings.currentHint.updateFontSettings(fontID, color, fontStyle, fontSize)) {
			activity.backgroundView.applyBackground(color, fontID, fontStyle, fontSize);
		}
	}
	/**
	 * The left padding is (mode × getScale(0) + 14) × scale. For example, mode 2, a zoom of 100
	 * (scale factor 1.0) and a display scale of 2 give (2 + 14) × 2 = 32 pixels. The right padding
	 * is a fixed 14 × scale.
	 */
	public static void applyPadding(FiiNote activity, int level, boolean force) {
		if(AppSettings.currentHint.setLayoutMode(level) || force) {
			int mode = AppSettings.currentHint.getLayoutMode();
			activity.editor.setPadding((int) ((mode * AppSettings.currentHint.getScale(0) + 14f) * AppSettings.scale), (int) (0 * AppSettings.scale), (int) (AppSettings.scale * 14), 0);
			activity.editor.layoutCache.setMode(0);
			activity.editor.invalidate();
		}
	}
	public static void applyLineStyle(FiiNoteBase activity, int style) {
		NoteFile note = AppSettings.currentHint;
		if(note.setLineStyle(note.getLineColorOr(0), style)) {
			activity.editor.layoutCache.setMode(0);
			activity.editor.invalidate();
		}
	}
	/**
	 * Switches the shared paint theme, rehooks the editor layout and resets the stored line colour
	 * to 0 so the new theme's colour applies.
	 */
	public static void applyDarkMode(FiiNote activity, boolean dark, boolean force) {
		if(AppSettings.currentHint.setDarkMode(dark ? 1:2) || force) {
			PaintPool.applyTheme(dark);
			activity.editor.hookStaticLayout();
			AppSettings.currentHint.setLineColor(0);
			activity.toolbarMenu.updateToolState(false, dark);
			activity.editor.layoutCache.setMode(0);
			activity.editor.invalidate();
		}
	}
	/**
	 * setThemeId stores the name, or null when it matches the header, and the editor then gets the
	 * typeface resolved through getTypefaceName.
	 */
	public static void applyTheme(FiiNoteBase activity, String typefaceName, boolean force) {
		if(AppSettings.currentHint.setThemeId(typefaceName) || force) {
			activity.applyTypeface(AppSettings.getTypeface(AppSettings.currentHint.getTypefaceName()));
			activity.editor.layoutCache.setMode(0);
			activity.editor.invalidate();
		}
	}
	/**
	 * Only acts when the stored index changes or force is set; the body editor and the text box
	 * get the same line scale.
	 */
	public static void applyLineSpacing(FiiNote activity, int index, boolean force) {
		if(AppSettings.currentHint.setLineSpacingIndex(index) || force) {
			// The index is used directly, so it must be a valid position in lineScales.
			activity.editor.setLineSpacing(0, AppSettings.lineScales[index]);
			activity.editor.textBoxManager.textBox.setLineSpacing(0, AppSettings.lineScales[index]);
			activity.editor.layoutCache.setMode(0);
			activity.editor.invalidate();
		}
	}
	/**
	 * rtl is assigned directly, so this step does not mark the note dirty. The editor and text box
	 * both get the new direction, and horizontal scrolling is switched on and then off again.
	 */
	public static void applyRtl(FiiNote activity, boolean rtl) {
		if(AppSettings.currentHint.rtl != rtl) {
			AppSettings.currentHint.rtl = rtl;
			activity.toolbarMenu.updateToolState(false, AppSettings.currentHint.isDarkMode());
			activity.editor.layoutCache.setMode(0);
			activity.editor.setRTL(AppSettings.currentHint.rtl);
			activity.editor.textBoxManager.textBox.setRTL(AppSettings.currentHint.rtl);
			activity.editor.setHorizontallyScrolling(true);
			activity.editor.setHorizontallyScrolling(false);
		}
	}
	/**
	 * Same normalization as setPageWidth: a value equal to the header's alignment is stored as -1.
	 */
	private boolean setLineSpacingIndex(int index) {
		synchronized (lock) {
			if(getCurrentSettings().alignment == index)
				index = -1;
			if(this.lineSpacingIndex == index) {
				return false;
			}
			this.lineSpacingIndex = index;
			dirty = true;
			return true;
		}
	}
	/**
	 * A value equal to the header's scrollX is stored as -1.
	 */
	private boolean setLayoutMode(int mode) {
		synchronized (lock) {
			if(getCurrentSettings().scrollX == mode)
				mode = -1;
			if(this.layoutMode == mode) {
				return false;
			}
			this.layoutMode = mode;
			dirty = true;
			return true;
		}
	}
	/**
	 * "0" with a header nameText of null also becomes null, because both already mean no typeface.
	 */
	private boolean setThemeId(String themeName) {
		synchronized (lock) {
			if(themeName != null) {
				NoteHeader nt = getCurrentSettings();
				if(themeName.equals(nt.nameText)) {
					themeName = null;
				} else if(themeName.equals("0") && nt.nameText == null) {
					themeName = null;
				}
			}
			if(this.themeId == themeName || (themeName != null && themeName.equals(this.themeId))) {
				return false;
			}
			this.themeId = themeName;
			dirty = true;
			return true;
		}
	}
	/**
	 * Reads the file under lock. strict marks the loaded content as needing a save, and templateId
	 * (set only on the restore path) allows the failure handler to rebuild from the template.
	 */
	private boolean loadFromDisk(LoadRequest request, boolean strict, String templateId, int imageWidth) {
		File f = new File(getFilePath());
		synchronized (lock) {
			// With strict, a missing file marks any content already in memory as dirty. When
			// nothing is dirty, it tries to seed the note from its template through loadOrRestore.
			if(!f.exists()) {
				lastModified = 0;
				if(!strict) {
					return false;
				}
				if(!document.isEmpty() || document.marks.count!=0) document.dirty=true;
				if(text!=null) textDirty = true;
				if(!dirty && !textDirty && !document.dirty) return loadOrRestore(request, f, false, imageWidth);
				return true;
			}
			if(!f.canRead() || !f.isFile()) {
				lastModified = 0;
				return false;
			}
			try {
				FileInputStream fi=new FileInputStream(f);
				FileChannel ch = fi.getChannel();
				FileLock l = null;
				boolean overlapped = false;
				int tries = 0;
				// wait up to six seconds for a shared lock unless the request is cancelled
				while(tries<6) {
					try {
						l = ch.tryLock(0,Long.MAX_VALUE, true);
					}catch(OverlappingFileLockException e) {
						overlapped = true;
						break;
					}catch(Exception e) {
					}
					if(l != null || (request != null && !request.active)) break;
					Thread.sleep(1000);
					tries++;
				}
				if(!overlapped && l == null) {
					try {fi.close();}catch(Exception ee) {}
					lastModified=0;
					return false;
				}
				// isEdit is true here, so the marker spans being parsed are queued in loadQueue
				// for the background count.
				parseBytes(AppUtils.readAll(fi, l), request, imageWidth, false, true, false);
				if(strict) {
					if(templateId != null)
						templateName = templateId;
					encrypted = false;
					dirty = true;
					if(!document.isEmpty() || document.marks.count!=0) document.dirty=true;
					if(text!=null) textDirty = true;
				}
				// Cutting to whole seconds matches isUpToDate: for example, 1234567 ms is stored
				// as 1234000.
				lastModified = 1000 * (f.lastModified() / 1000);
				fileLength = f.length();
				return true;
			}catch(Throwable e) {
				if(templateId != null) {
					AppUtils.deleteRecursive(new File(getStorageDir()));
					lastModified=0;
					document.clear();
					text = null;
					encrypted = false;
					return loadOrRestore(request, f, true, imageWidth);
				}
				lastModified=0;
				return false;
			}
		}
	}
	public boolean load(LoadRequest request, boolean strict) {
		return loadFromDisk(request, strict, null,0);
	}
	/**
	 * A starred template that has a note file replaces the storage directory with a copy of that
	 * file. The copied name loses its last five characters and gets ".note", and the result is
	 * renamed to the note's file before a strict reload.
	 */
	private boolean loadOrRestore(LoadRequest request, File f, boolean forced,int imageWidth) {
		NoteHeader tpl = TemplateManager.getInstance().findTemplate(templateName, NoteManager.findStore(noteId).getCategoryTag(NoteManager.stripFolder(noteId)));
		if(!forced && tpl.isStarred) {
			File x = tpl.findNoteFile();
			if(x != null) {
				File dir = new File(getStorageDir());
				AppUtils.deleteRecursive(dir);
				dir.mkdirs();
				try {
					AppUtils.copyFile(x, dir, true);
					String nm = x.getName();
					File target = new File(dir, nm.substring(0, nm.length() - 5) + ".note");
					if(!target.exists() || !target.renameTo(f)) {
						throw new Exception();
					}
					return loadFromDisk(request, true, templateName, imageWidth);
				}catch (Exception e) {
					AppUtils.deleteRecursive(dir);
				}
			}
		}
		// Any template other than the default is applied through the setters, which normalize
		// against the note's current header. dirty is then cleared, because these are defaults,
		// not user edits.
		if(tpl!=TemplateManager.DEFAULT_TEMPLATE) {
			setLineStyle(tpl.fileSize, tpl.lineSpacing);
			setDarkMode(tpl.priority);
			setAlignMode(tpl.style);
			updateFontSettings(tpl.subtitle, tpl.cursorPos, tpl.position, tpl.indent);
			rtl = tpl.isItalic;
			setZoom(tpl.pageWidth);
			setLayoutMode(tpl.scrollX);
			setPageWidth(tpl.tabIndex);
			setLineSpacingIndex(tpl.alignment);
			setThemeId(tpl.nameText);
			dirty=false;
		}
		return true;
	}
	/**
	 * Reads without a file lock and falls back to the template in the same way as loadOrRestore.
	 * The finally block sets dirty even after a successful read, so the next save always writes
	 * the file.
	 */
	public void loadOrRecover(NoteHeader tpl) {
		File f = new File(getFilePath());
		try {
			byte[] b = AppUtils.readAll((InputStream) new FileInputStream(f), (FileLock) null);
			if(b == null) return;
			parseBytes(b, null, 0, false, false,false);
			return;
		}catch(Throwable e) {
			if(tpl.isStarred) {
				File x = tpl.findNoteFile();
				if(x != null) {
					File dir = new File(getStorageDir());
					AppUtils.deleteRecursive(dir);
					dir.mkdirs();
					try {
						AppUtils.copyFile(x, dir, true);
						String nm = x.getName();
						File target = new File(dir, nm.substring(0, nm.length() - 5) + ".note");
						if(!target.exists() || !target.renameTo(f)) {
							throw new Exception();
						}
						byte[] b = AppUtils.readAll((InputStream) new FileInputStream(f), (FileLock) null);
						if(b == null) return;
						parseBytes(b, null, 0, false, false,false);
						return;
					}catch (Exception e2) {
						AppUtils.deleteRecursive(dir);
					}
				}
			}
			if(tpl!=TemplateManager.DEFAULT_TEMPLATE) {
				setLineStyle(tpl.fileSize, tpl.lineSpacing);
				setDarkMode(tpl.priority);
				setAlignMode(tpl.style);
				updateFontSettings(tpl.subtitle, tpl.cursorPos, tpl.position, tpl.indent);
				rtl = tpl.isItalic;
				setZoom(tpl.pageWidth);
				setLayoutMode(tpl.scrollX);
				setPageWidth(tpl.tabIndex);
				setLineSpacingIndex(tpl.alignment);
				setThemeId(tpl.nameText);
			}
		}finally{
			dirty = true;
		}
	}
	/**
	 * Unlike the other setters it returns nothing; a value equal to the header's pageWidth is
	 * stored as 0.
	 */
	public void setZoom(int newZoom) {
		synchronized (lock) {
			if(newZoom == getCurrentSettings().pageWidth)
				newZoom = 0;
			if(this.zoomPercent != newZoom) {
				this.zoomPercent = newZoom;
				dirty = true;
			}
		}
	}
	/**
	 * Uses integer division. With a background 1000 wide and width 500, a version-0 file gives 500
	 * × 100 / 1000 = 50, and otherwise an effective zoom of 100 gives 100 × 500 / 1000 = 50.
	 * Without a background, zoom 120, width 720 and page width 360 give 240. A page width or width
	 * of 0 returns the effective zoom unchanged.
	 */
	public int calcZoomPercent(int width) {
		if(document.background!=null && width > 0) {
			return formatVersion == 0 ? width*100/document.background.width: (this.zoomPercent == 0 ? getCurrentSettings().pageWidth : this.zoomPercent)*width/document.background.width;
		}
		int y=getPageWidth();
		return (y==0 || width==0)?(this.zoomPercent == 0 ? getCurrentSettings().pageWidth : this.zoomPercent):	(this.zoomPercent == 0 ? getCurrentSettings().pageWidth : this.zoomPercent)*width/y;
	}
	/**
	 * Ratio of the view width to the background width or page width, and 1 when either is zero or
	 * unknown.
	 */
	public float calcScale(int width) {
		if(document.background!=null && width > 0) {
			return width/((float)document.background.width);
		}
		int y=getPageWidth();
		return (y==0 || width==0)?1:width/((float)y);
	}

	/**
	 * calcZoomPercent divided by 100, so a zoom of 150 gives 1.5.
	 */
	public float getScale(int width) {
		return calcZoomPercent(width) / 100.0f;
	}
	/**
	 * The field order and widths must match parseBytes exactly. For an encrypted note the hex
	 * strings must already be current, which save ensures by calling encryptContent first.
	 */
	private void writeBody(OutputStream out, byte[] buffer) throws IOException {
		// header fields, then either the encrypted payload or the plain text and page data
		out.write(2);
		AppUtils.writeLong(out, this.createdTime, buffer);
		AppUtils.writeLong(out, this.modifiedTime, buffer);
		AppUtils.writeString(out, this.title, buffer);
		AppUtils.writeShortString(out, templateName);
		AppUtils.writeShort(out, this.zoomPercent, buffer);
		AppUtils.writeShort(out, (short) this.layoutMode, buffer);
		AppUtils.writeShort(out, this.pageWidth + 1, buffer);
		out.write(this.lineStyle);
		out.write(this.darkMode);
		AppUtils.writeInt(out, this.lineColor, buffer);
		out.write(this.fontSize);
		AppUtils.writeInt(out, this.textColor, buffer);
		AppUtils.writeShort(out, this.fontStyle, buffer);
		AppUtils.writeString(out, this.fontName, buffer);
		out.write(this.backgroundIndex&0xff);
		// The flag byte holds bits 0 to 3 for rtl, autoWrap, bold and encrypted, bits 4 and 5 for
		// lineSpacingIndex+1, and bits 6 and 7 for alignMode. For example, autoWrap only, an index
		// of -1 and alignMode 1 give 2 | 0 | 64 = 66.
		int flags = 0;
		if(this.rtl) flags = 1;
		if(this.autoWrap) flags |= 2;
		if(this.isBold) flags |= 4;
		out.write((this.encrypted ? flags | 8 : flags) | ((this.lineSpacingIndex+1)<<4) | (this.alignMode<<6));

		AppUtils.writeString(out, this.themeId, buffer);
		AppUtils.writeLong(out, this.textTime, buffer);
		AppUtils.writeLong(out, this.attachTime, buffer);
		if(this.encrypted) {
			AppUtils.writeString(out, this.pageKey, buffer);
			AppUtils.writeLongString(out, this.encodedText, buffer);
			AppUtils.writeLongString(out, this.encodedDraft, buffer);
			new StringList(spanKeys).writeTo(out, buffer);
			new StringList(attachFiles).writeTo(out, buffer);
		}else {
			DataWriter w = new DataWriter(new BufferedWriter(new OutputStreamWriter(out, "UTF-8"), 8192));
			RichTextCodec.writeSpansWithLength(w, text);
			document.write(w);
			// The writer is flushed, not closed, so the caller's stream stays open for the caller
			// to sync and close.
			w.flush();
		}
	}
	/**
	 * When the effective text colour disagrees with dark mode, it returns opaque black in dark
	 * mode and opaque white otherwise; the thumbnail uses the result as its fill colour.
	 */
	public int resolveTextColor() {
		int t=this.getTextColor();
		boolean dark=isDarkMode();
		if(AppUtils.isDark(t)!=dark){
			return dark?0xff000000:0xffffffff;
		}
		return t;
	}
	/**
	 * Collects packed attachment names and the targets of internal links (linkType 1) before
	 * encrypting, so both stay listed in the locked file. A "0_" prefix is stripped, so "0_abc"
	 * becomes "abc".
	 */
	public void encryptContent(String password) {
		HashSet s2=new HashSet();
		collectAttachments(s2, false, null, true);
		attachFiles=s2.isEmpty()?null:(String[]) s2.toArray(new String[0]);

		StringList sx=new StringList();
		FiiSpannableStringBuilder sb = text;
		if(sb!=null) {
			SerializableSpan[] spa = (SerializableSpan[]) sb.getSpans(0, sb.length(), SerializableSpan.class);
			if(spa.length>0) {
				for(int i=0;i<spa.length;i++) {
					// internal links to other notes
					if(spa[i] instanceof LinkSpan && ((LinkSpan)spa[i]).linkType == 1) {
						String fp = (String)((LinkSpan)spa[i]).text;
						if(fp != null && fp.startsWith("0_")) {
							fp=fp.substring(2);
						}
						sx.add(fp);
					}
				}
			}
		}
		
		spanKeys=sx.count==0 ? null:sx.toArray();
		// Text is exported with its length and later parsed back with parseSpans in
		// decryptContent. The lengthless form pairs with parseSpans(int, ...) in setTextSource.
		String txt = exportText(true);
		String draft= encodeContent();
		encodedText=null;
		encodedDraft = null;
		// An encryption error is printed and leaves the field null, which means that part is
		// written as absent.
		if(txt!=null) try {
			encodedText=HexEncoder.encode(AppUtils.encrypt(password, txt.getBytes("UTF-8")));
		}catch(Exception e) {e.printStackTrace();}
		if(draft!=null) try {
			encodedDraft=HexEncoder.encode(AppUtils.encrypt(password, draft.getBytes("UTF-8")));
		}catch(Exception e) {e.printStackTrace();}
	}
	
	/**
	 * The first eight bytes of each decrypted array are skipped before it is decoded as UTF-8.
	 * Keeping the password in pendingSource lets the next save encrypt again.
	 */
	public void decryptContent(String password) throws UnsupportedEncodingException {
		String draft=null;
		String str;
		if(encodedText!=null) {
			byte[] text2 = AppUtils.decrypt(password, HexEncoder.decode(encodedText));
			str=new String(text2,8,text2.length-8,"UTF-8");
		}else {
			str=null;
		}
		parseText(str,true);
		if(encodedDraft!=null) {
			byte[] textDraft = AppUtils.decrypt(password, HexEncoder.decode(encodedDraft));
			draft=new String(textDraft,8, textDraft.length-8,"UTF-8");
		}
		loadTextContent(draft);
		pendingSource = password;
	}
	/**
	 * While an encrypted note is still locked only attachFiles can be used. A name containing a
	 * slash or backslash is added only in categorized mode. A plain name is added as it is when
	 * not categorized, or as "Work/img1.png" for the name "img1.png" and category "Work".
	 */
	public void collectAttachments(HashSet b, boolean categorized, String categoryName, boolean packed) {
		if(this.encrypted && pendingSource==null) {
			if(this.attachFiles!=null) {
				for(String i : this.attachFiles) {
					if(i.indexOf('/')!=-1 || i.indexOf('\\')!=-1) {
						if(categorized) b.add(i);
					}else {
						if(categorized) {
							if(categoryName!=null) {
								b.add(new StringBuilder().append(categoryName).append("/").append(i).toString());
							}
						}else
							b.add(i);
					}
				}
			}
		}else {
			document.collectFiles(b, categorized, categoryName, packed);
			RichTextCodec.collectLinks(text, b, categorized, categoryName);
		}
	}
	/**
	 * Formats above version 2 are rejected. With loadVersion only the header is filled in, and
	 * with justText the page data is not read.
	 */
	public void parseBytes(byte[] b, LoadRequest request, int imageWidth, boolean justText, boolean isEdit,boolean loadVersion) throws IOException {
		byte[] buffer = new byte[8];
		ByteArrayInputStream in = new ByteArrayInputStream(b);
		this.formatVersion = in.read();
		if(this.formatVersion > 2)
			throw new IOException();
		this.createdTime = AppUtils.readLong(in, buffer);
		this.modifiedTime = AppUtils.readLong(in, buffer);
		this.title = AppUtils.readShortString(in, buffer);
		this.templateName = AppUtils.readString(in);
		this.zoomPercent = AppUtils.readUnsignedShort(in, buffer);
		this.layoutMode = AppUtils.readShort(in, buffer);
		if(this.formatVersion > 0) {
			this.pageWidth = AppUtils.readUnsignedShort(in, buffer) - 1;
		}else
			this.pageWidth=-1;
		this.lineStyle = AppUtils.readByte(in);
		this.darkMode = AppUtils.readByte(in);
		this.lineColor = AppUtils.readInt(in, buffer);
		this.fontSize=AppUtils.readByte(in);
		this.textColor = AppUtils.readInt(in, buffer);
		this.fontStyle = AppUtils.readUnsignedShort(in, buffer);
		this.fontName = AppUtils.readShortString(in, buffer);
		// The (byte) cast restores negative values, so a stored 255 becomes -1.
		this.backgroundIndex = (byte)AppUtils.readByte(in);
		int flags = AppUtils.readByte(in);
		this.rtl = (flags & 1) == 1;
		this.autoWrap = (flags & 2) == 2;
		this.isBold = (flags & 4) == 4;
		this.encrypted = (flags & 8) == 8;
		// Flags 66 decode as (66 >> 4) & 3 = 0, giving index -1, and (66 >> 6) & 3 = 1, giving
		// alignMode 1.
		this.lineSpacingIndex = ((flags >> 4) & 0x3)-1;
		this.alignMode = (flags >> 6) & 0x3;
		this.themeId = AppUtils.readShortString(in, buffer);
		if(this.formatVersion > 1) {
			this.textTime = AppUtils.readLong(in, buffer);
			this.attachTime = AppUtils.readLong(in, buffer);
		}else
			this.attachTime = textTime =modifiedTime;
		if(loadVersion) return;
		if(this.encrypted) {
			this.pageKey = AppUtils.readShortString(in, buffer);
			this.encodedText=AppUtils.readLongString(in, buffer);
			this.encodedDraft=AppUtils.readLongString(in, buffer);
			{
				StringList sb=new StringList();
				sb.readFrom(in, buffer);
				this.spanKeys = sb.toArray();
			}
			{
				StringList sb=new StringList();
				sb.readFrom(in, buffer);
				this.attachFiles = sb.toArray();
			}
		}else{
			Paint.FontMetricsInt fm = null;
			// Metrics are built only when imageWidth is -1; they are scaled by the zoom for the
			// request's width, or width 0 when there is no request.
			if(imageWidth == -1) {
				fm = new Paint.FontMetricsInt();
				Paint tp = new Paint();
				float sc = getScale(request==null ? 0:request.width);
				tp.setTextSize(22 * AppSettings.scale * sc);
				tp.getFontMetricsInt(fm);
				fm.top = (int)(0.5f + (-23.24f * AppSettings.scale) * sc);
				fm.bottom = (int) (0.5f + (29.2f * AppSettings.scale) * sc) + fm.top;
			}
			DataReader sb = new DataReader(new BufferedReader(new InputStreamReader(in, "UTF-8"), 8192));
			
			// In edit mode the spans are parsed while loadQueue is locked, because the parser adds
			// to that queue.
			if(isEdit) {
				synchronized (this.loadQueue) {
					int zoom = calcZoomPercent(request==null ? 0:request.width);
					isDarkMode();
					text = RichTextCodec.parseSpans(this.storage, this.noteId, sb, zoom, request, imageWidth, fm, this.loadQueue);
				}
			}else {
				int zoom = calcZoomPercent(request==null ? 0:request.width);
				isDarkMode();
				text = RichTextCodec.parseSpans(this.storage, this.noteId, sb, zoom, request, imageWidth, fm, null);
			}
			
			if(!justText) {
				document.read(this.storage, this.noteId, sb, calcZoomPercent(request==null ? 0:request.width),isDarkMode(), request, imageWidth, fm);
				// files of the first format version get a zoom matching the background
				if(formatVersion==0){
					if(document.background!=null) this.zoomPercent=getCurrentSettings().pageWidth==100?0:100;
					formatVersion=2;
				}
			}
		}
	}
	/**
	 * Removes the pending starter from the view's queue and cancels any running task without
	 * interrupting it.
	 */
	public void cancelDelayedSave(View view) {
		view.removeCallbacks(loadStarter);
		if(this.loadTask != null) {
			this.loadTask.cancel(false);
			this.loadTask = null;
		}
	}
	/**
	 * Called before spans are copied (undo steps): stops a running background count of the queued
	 * marker spans so that it cannot change them meanwhile. The queue is kept for the next count.
	 */
	public void ensureLoaded() {
		if(this.loadTask != null) {
			this.loadTask.cancel(false);
			this.loadTask = null;
		}
	}
	/**
	 * Each call restarts the 500 ms delay. It is posted only when a current path is set, text
	 * exists and spans are queued.
	 */
	public void scheduleSave(View view) {
		cancelDelayedSave(view);
		if(AppSettings.currentPath!=null && !this.loadQueue.isEmpty() && text!=null) {
			view.postDelayed(this.loadStarter, 500);
		}
	}
	public boolean isDarkMode() {
		return (darkMode == 0 ? getCurrentSettings().priority : darkMode) == 1;
	}
	/**
	 * Uses the entry's folder as noteId and its fileName as storage; onlyHeader stops parsing
	 * after the header fields.
	 */
	public static NoteFile openNote(NoteEntry note, int imageWidth, boolean skipStyles, boolean onlyHeader) {
		return loadFromFile(note.folder, note.fileName, new File(buildFilePath(note.folder, note.fileName)), imageWidth, skipStyles, onlyHeader);
	}
	/**
	 * Any failure, including a missing file or a parse error, returns null instead of throwing.
	 */
	public static NoteFile loadFromFile(String name, String filename,File f, int imageWidth, boolean skipStyles,boolean loadVersion) {
		try {
			byte[] b = AppUtils.readAll((InputStream) new FileInputStream(f), (FileLock) null);
			if(b==null) return null;
			NoteFile doc=new NoteFile(name,filename,null,null);
			doc.parseBytes(b, null, imageWidth,skipStyles,false,loadVersion);
			return doc;
		}catch(Throwable t) {
		}
		return null;
	}
	/**
	 * Writes straight into f without a temp file and syncs to disk before closing; any exception
	 * returns false.
	 */
	public boolean writeToFile(File f) {
		byte[] buffer = new byte[8];
		OutputStream out=null;
		try {
			FileOutputStream fo;
			out = new BufferedOutputStream(fo=new FileOutputStream(f));
			writeBody(out, buffer);
			fo.getFD().sync();
		}catch(Exception e) {
			return false;
		}finally{
			try {
				if(out!=null)
					out.close();
			} catch (Exception e) {
			}
		}
		return true;
	}
	/**
	 * A field counts only when it holds an override (not its sentinel) that differs from the
	 * header. The font group is compared only while fontSize is non-zero, and rtl is always
	 * compared.
	 */
	public boolean differsFrom(NoteHeader nt) {
		return (this.fontSize != 0 && (
				this.textColor != nt.cursorPos ||
				(this.fontName != null && !this.fontName.equals(nt.subtitle)) ||
				this.fontSize != nt.indent))
				|| (this.darkMode != 0 && this.darkMode != nt.priority)
				|| (this.alignMode!=0 && this.alignMode!=nt.style)
				|| (this.lineStyle != 0 && (this.lineStyle != nt.lineSpacing || this.lineColor != nt.fileSize))
				|| (this.rtl != nt.isItalic)
				|| (this.themeId != null && !this.themeId.equals(nt.nameText))
				|| (this.backgroundIndex != -1 && (this.backgroundIndex != nt.fontSize || this.isBold != nt.locked))
				|| (this.zoomPercent != 0 && this.zoomPercent != nt.pageWidth)
				|| (this.layoutMode != -1 && this.layoutMode != nt.scrollX)
				|| (this.pageWidth != -1 && this.pageWidth != nt.tabIndex)
				|| (this.lineSpacingIndex != -1 && this.lineSpacingIndex != nt.alignment);
	}
	/**
	 * Writes to a temp file in the note directory, replaces the .note file, and then adds or
	 * updates the index entry. Tags come from newSettings (A for the main notes store, B
	 * otherwise), and the stamps and changed flag are updated only when newSettings is null.
	 */
	public boolean saveAndIndex(SyncPayload newSettings, SyncState stateRef, int sortIndex, boolean complete) {
		synchronized(stateRef.lock) {
			File dir=new File(getStorageDir());
			dir.mkdirs();
			String fp = getFilePath();
			synchronized (lock) {
				byte[] buffer = new byte[8];
				OutputStream out=null;
				File ff=null;
				try {
					FileOutputStream fo;
					out = new BufferedOutputStream(fo=new FileOutputStream(ff=File.createTempFile("note", null, dir)));
					writeBody(out, buffer);
					fo.getFD().sync();
				}catch(Exception e) {
					return false;
				}finally{
					try {
						if(out!=null)
							out.close();
					} catch (Exception e) {
					}
				}
				File f=new File(fp);
				if(f.exists()) f.delete();
				// The old file is already deleted at this point, so a failed rename removes the
				// temp file only if a file exists at the target path again.
				if(!ff.renameTo(f)) {
					if(f.exists()) ff.delete();
					return false;
				}
				lastModified = 1000 * (f.lastModified() / 1000);
				fileLength = f.length();
			}
			
			NoteIndex mfile = NoteManager.findStore(noteId);
			synchronized (NoteManager.lock) {
				NoteEntry hint = mfile.findNoteById(storage);
				if(hint ==null) {
					hint=new NoteEntry(this, complete);
					hint.sortIndex = sortIndex;
					if(mfile.putNote(newSettings==null ? null:(mfile==NoteManager.getNotes()?newSettings.noteTagsA:newSettings.noteTagsB), hint) && newSettings==null) {
						if(mfile==NoteManager.getNotes()) stateRef.tagsStamp = System.currentTimeMillis();
						else stateRef.notesStamp = System.currentTimeMillis();
						stateRef.changed = true;
					}
				}else {
					hint.folder=noteId;
					hint.sortIndex = sortIndex;
					hint.sortTime = this.createdTime;
					hint.loadFrom(this, complete);
					if(mfile.insertNote(newSettings==null ? null:(mfile==NoteManager.getNotes()?newSettings.noteTagsA:newSettings.noteTagsB), hint) && newSettings==null) {
						if(mfile==NoteManager.getNotes()) stateRef.tagsStamp = System.currentTimeMillis();
						else stateRef.notesStamp = System.currentTimeMillis();
						stateRef.changed = true;
					}
				}
				mfile.setCategoryInfo(NoteManager.stripFolder(noteId),0,null,false);
				mfile.normalizeNoteOrder(hint);
				mfile.saveIndex(null);
			}
			return true;
		}
	}
	/**
	 * The temporary note is only written to disk, with no index update, encryption or thumbnail.
	 */
	public boolean save(Context activity, boolean updateFiles, boolean verbose, boolean updateIndex) {
		if(noteId == null) {
			if(dirty || textDirty || document.dirty) {
				modifiedTime = System.currentTimeMillis();
				if(textDirty) textTime = modifiedTime;
				if(document.dirty) attachTime = modifiedTime;
				File dir=new File(getStorageDir());
				dir.mkdirs();
				String fp = getFilePath();
				synchronized (lock) {
					byte[] buffer = new byte[8];
					OutputStream out=null;
					File ff=null;
					try {
						FileOutputStream fo;
						out = new BufferedOutputStream(fo=new FileOutputStream(ff=File.createTempFile("note", null, dir)));
						writeBody(out, buffer);
						fo.getFD().sync();
					}catch(Exception e) {
						return false;
					}finally{
						try {
							if(out!=null)
								out.close();
						} catch (Exception e) {
						}
					}
					File f=new File(fp);
					if(f.exists()) f.delete();
					if(!ff.renameTo(f)) {
						if(f.exists()) ff.delete();
						return false;
					}
				}
				document.dirty = false;
				textDirty = false;
				dirty = false;
			}
			return true;
		}
		if(dirty || textDirty || document.dirty) {
			SyncState stateRef = SyncState.getInstance();
			if(stateRef==null) return false;
			// The password comes from AppSettings.versionName. When it is null, encryption is
			// switched off and the note is saved in plain form. An encrypted note with a decrypted
			// password is encrypted again.
			if(!encrypted || pendingSource!=null) {
				String password = AppSettings.versionName;
				if(password==null) {
					encrypted = false;
					pageKey = null;
					pendingSource = null;
				}else if(encrypted) {
					encryptContent(password);
				}
			}
			thumbnailStale = true;
			synchronized (stateRef.lock) {
				modifiedTime = System.currentTimeMillis();
				if(textDirty) textTime = modifiedTime;
				if(document.dirty) attachTime = modifiedTime;
				NoteManager.loadNoteMeta(this);
				File dir=new File(getStorageDir());
				dir.mkdirs();
				String fp = getFilePath();
				synchronized (lock) {
					byte[] buffer = new byte[8];
					OutputStream out=null;
					File ff=null;
					try {
						FileOutputStream fo;
						out = new BufferedOutputStream(fo=new FileOutputStream(ff=File.createTempFile("note", null, dir)));
						writeBody(out, buffer);
						fo.getFD().sync();
					}catch(Exception e) {
						if(verbose) Toast.makeText(activity, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
						return false;
					}finally{
						try {
							if(out!=null)
								out.close();
						} catch (Exception e) {
						}
					}
					File f=new File(fp);
					if(f.exists()) f.delete();
					if(!ff.renameTo(f)) {
						if(f.exists()) ff.delete();
						if(verbose) Toast.makeText(activity, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
						return false;
					}
					lastModified = 1000 * (f.lastModified() / 1000);
					fileLength = f.length();
				}
				boolean saved = true;
				// complete records whether every attachment file exists. A new entry counts as a
				// store change only when its store is not the one for AppSettings.currentPath.
				if(updateIndex) {
					boolean complete = allAttachmentsExist();
					NoteIndex mfile = NoteManager.findStore(noteId);
					synchronized (stateRef.lock) {
						synchronized (NoteManager.lock) {
							NoteEntry hint = mfile.findNoteById(storage);
							if(hint ==null) {
								hint=new NoteEntry(this, complete);
								if(mfile.putNote((HashMap) null, hint) && mfile != NoteManager.findStore(AppSettings.currentPath)) {
									if(mfile==NoteManager.getNotes()) stateRef.tagsStamp = System.currentTimeMillis();
									else stateRef.notesStamp = System.currentTimeMillis();
									stateRef.changed = true;
								}
							}else {
								hint.loadFrom(this, complete);
							}
							mfile.normalizeNoteOrder(hint);
							saved = mfile.saveIndexFor(activity, hint);
						}
					}
				}
				if(!saved) {
					if(verbose) Toast.makeText(activity, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
					return false;
				}
				if(verbose && activity instanceof FiiNote) {
					((FiiNote)activity).showToast(R.string.saved,0);
				}
				// The dirty flags are cleared only after both the file and the index are saved, so
				// a failure leaves them set and a later save tries again.
				document.dirty = false;
				textDirty = false;
				dirty = false;
				AppSettings.pageChanged = true;
			}
		}
		// Rebuilds the thumbnail when it is stale, or when the note's emptiness disagrees with
		// whether thumbnail.jpg exists. Encrypted and empty notes get no thumbnail.
		if(updateFiles) {
			if(thumbnailStale) {
				HashSet sio=new HashSet();
				collectAttachments(sio, false, null, true);
				markUnusedFiles(getAttachDir(), sio, true);
			}
			File fb=new File(getStorageDir()+"thumbnail.jpg");
			if(thumbnailStale || isEmptyNote()!=!fb.exists()) {
				thumbnailStale = false;
				if(encrypted || isEmptyNote()) {
					fb.delete();
					return true;
				}
				Bitmap original;
				boolean user;
				// The open editor's cache bitmap is reused and drawn with the page background. It
				// belongs to the view, so it is not recycled. Once onScrollSettled has released it,
				// a bitmap is made as for a page that is not open.
				if(activity instanceof FiiNote && AppSettings.currentHint == this && ((FiiNote)activity).editor.cacheBitmap != null) {
					original=((FiiNote)activity).editor.cacheBitmap;
					original.eraseColor(0x00000000);
					BrushRegistry.DEFAULT.textStyleBrush.strokePaint3.setColor(getTextColor());
					user = true;
				}else{
					try{
						// A thumbnail for a page that is not open is a square 198 × scale pixels
						// on each side, filled with the resolved text colour. A failed allocation
						// skips the thumbnail but still reports success.
						original = Bitmap.createBitmap((int) (198 * AppSettings.scale), (int) (198 * AppSettings.scale), Bitmap.Config.ARGB_8888);
						int color = 0xff000000 | resolveTextColor();
						original.eraseColor(color);
						BrushRegistry.DEFAULT.textStyleBrush.strokePaint3.setColor(color);
						user = false;
					}catch(Throwable t){
						return true;
					}
				}
				try{
					Canvas canvas=new Canvas(original);
					if(user){
						((FiiNote)activity).backgroundView.backgroundPainter.draw(canvas, ((FiiNote)activity).backgroundView.getWidth(), ((FiiNote)activity).backgroundView.getHeight());
					}
					PageImageExporter.drawPreview(activity,this, canvas, true);
					BitmapCache.saveBitmap(original, fb, null);
				}finally{
					if(!user) original.recycle();
				}
			}
		}
		return true;
	}
	/**
	 * Adds up the sizes of files not listed in refs and, when the total is positive, creates an
	 * empty marker named after it: unused files of 100 and 250 bytes give "350.nouse". Without
	 * purge the scan stops at the first marker found, and with purge any empty marker is deleted.
	 */
	public static void markUnusedFiles(String imgDir,HashSet refs,boolean purge) {
		long size=0;
		File imgdirf=new File(imgDir);
		String[] imgFrames=imgdirf.list();
		if(imgFrames!=null){
			for(String i : imgFrames) {
				if(i.endsWith(".nouse")){
					if(!purge){
						return;
					}
					File nuf=new File(imgdirf,i);
					if(nuf.length()==0){
						nuf.delete();
						continue;
					}
				}
				if(!refs.contains(i)) {
					File ffx=new File(imgdirf,i);
					size+=ffx.length();
				}
			}
			if(size>0){
				try {
					new File(imgdirf,new StringBuilder(String.valueOf(size)).append(".nouse").toString()).createNewFile();
				} catch (Exception e) {
				}
			}
		}
	}
	/**
	 * The file is current when its second-rounded time matches and, for a known file, its length
	 * matches too.
	 */
	public boolean isUpToDate() {
		File f=new File(getFilePath());
		synchronized (lock) {
			return lastModified == f.lastModified() / 1000 * 1000 && (lastModified == 0 || fileLength == f.length());
		}
	}
	/**
	 * An encrypted note never counts as empty, because its content cannot be inspected.
	 */
	public boolean isEmptyNote() {
		return !encrypted && document.isEmpty() && document.marks.count == 0 && (text==null || text.length()==0);
	}
	/**
	 * With includeImages, a stale thumbnail, or a mismatch between emptiness and thumbnail
	 * presence, also requires a save.
	 */
	public boolean needsSave(boolean includeImages) {
		if(dirty || textDirty || document.dirty) return true;
		if(!includeImages) return false;
		if(thumbnailStale) return true;
		if(!encrypted){
			boolean empty = isEmptyNote();
			File fb=new File(getStorageDir()+"thumbnail.jpg");
			if(empty != !fb.exists()) return true;
		}
		return false;
	}
	/**
	 * Checks every collected name under the attach directory, without stopping at the first
	 * missing one.
	 */
	public boolean allAttachmentsExist() {
		HashSet f=new HashSet();
		String attachRoot=getAttachDir();
		collectAttachments(f, false, null, true);
		boolean attachOK=true;
		for(Iterator i = f.iterator();i.hasNext();){
			if(!new File(attachRoot+i.next()).exists()){
				attachOK=false;
			}
		}
		return attachOK;
	}
	/**
	 * An encrypted note returns its hex string as stored; otherwise the text is exported without
	 * length, in the form setTextSource parses.
	 */
	public String getTextSource() {
		return encrypted ? encodedText : exportText(false);
	}
	public String getDraftSource() {
		return encrypted ? encodedDraft : encodeContent();
	}
	/**
	 * For an encrypted note only the hex string is replaced, and the in-memory text is not parsed
	 * from it.
	 */
	public void setTextSource(String source) {
		if(encrypted) {
			encodedText = source;
			pendingSource = null;
		} else
			parseText(source,false);
	}
	public void setDraftSource(String source) {
		if(encrypted) {
			encodedDraft = source;
			pendingSource = null;
		} else
			loadTextContent(source);
	}
	/**
	 * Checks the top-level elements and one level of group children for anything ElementResolver
	 * resolves.
	 */
	public boolean hasElementResources() {
		for(Element el = (Element) document.head; el != null; el = (Element) el.next) {
			if(ElementResolver.resolve(el) != null) {
				return true;
			}
			// type 60 is a group; check its children too
			if(el.type == 60) {
				Iterator it = ((GroupElement) el).children.iterator();
				while(it.hasNext()) {
					if(ElementResolver.resolve((Element) it.next()) != null) {
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * A page with any elements is not text only. Object-replacement characters count only when
	 * they come from spans other than the four list and marker span types.
	 */
	public boolean isTextOnly() {
		if(!document.isEmpty()) {
			return false;
		}
		if(text != null && TextUtils.indexOf(text, '\ufffc') != -1) {
			for(ReplacementSpan span : (ReplacementSpan[]) text.getSpans(0, text.length(), ReplacementSpan.class)) {
				if(!(span instanceof DotMarkerSpan)
						&& !(span instanceof LineStyleSpan)
						&& !(span instanceof MarkerSpan)
						&& !(span instanceof NumberedListSpan)) {
					return false;
				}
			}
		}
		return true;
	}
}
