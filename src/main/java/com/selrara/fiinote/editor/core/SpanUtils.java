/*
 * Rich-text editing operations for the note editor's active text buffer and its embedded text
 * elements. Most instance methods start with loadSelection, which caches the active edit text, its
 * FiiSpannableStringBuilder and an ordered selection in fields. They then record the change on
 * noteBase.toolHandler for undo, edit through replaceText or span calls, mark the note text or
 * element document dirty, and ask historyHolder to schedule a save. Style commands share one
 * pattern: collect the SerializableSpans in the range, record, cut the old spans out with
 * removeSpanRange, and add one fresh span over the whole range when turning a style on. Static
 * helpers convert between platform and app span types, copy span ranges, fold case for search, and
 * split oversized texts into extra elements or notes, while applyParagraphFormat and
 * updateStyleState keep inserted text and the toolbar flags in AppSettings in step.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.GetChars;
import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ParagraphStyle;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.core.shape.TextBox2;
import com.selrara.fiinote.dialog.ProgressTaskDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.action.CompositeAction;
import com.selrara.fiinote.editor.action.EditRecorder;
import com.selrara.fiinote.editor.action.RangeAction;
import com.selrara.fiinote.editor.action.TextRemoveAction;
import com.selrara.fiinote.editor.action.TextReplaceAction;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.leftmenu.SearchPanel;
import com.selrara.fiinote.leftmenu.WebPagePopup;
import com.selrara.fiinote.text.BackgroundSpan;
import com.selrara.fiinote.text.BoldItalicSpan;
import com.selrara.fiinote.text.BoldStyleSpan;
import com.selrara.fiinote.text.CharDataBlock;
import com.selrara.fiinote.text.CheckboxSpan;
import com.selrara.fiinote.text.Clickable;
import com.selrara.fiinote.text.ColorSpan;
import com.selrara.fiinote.text.DotMarkerSpan;
import com.selrara.fiinote.text.Editable2;
import com.selrara.fiinote.text.FiiAlignmentSpan;
import com.selrara.fiinote.text.FiiStrikethroughSpan;
import com.selrara.fiinote.text.FiiUnderlineSpan;
import com.selrara.fiinote.text.ImageAttachmentSpan;
import com.selrara.fiinote.text.LineStyleSpan;
import com.selrara.fiinote.text.LinkSpan;
import com.selrara.fiinote.text.NumberedListSpan;
import com.selrara.fiinote.text.ScaleSpan;
import com.selrara.fiinote.text.ScriptSpan;
import com.selrara.fiinote.text.SerializableSpan;
import com.selrara.fiinote.text.SpanMarker;
import com.selrara.fiinote.text.SpanProvider;
import com.selrara.fiinote.text.TextEffectSpan;
import com.selrara.fiinote.text.Transformable;

import java.io.File;

public final class SpanUtils
{
	/**
	 * Owning note screen: supplies the active edit text, the undo recorder (toolHandler), the
	 * history saver and the menus that the edits touch.
	 */
	final FiiNoteBase                 noteBase;

	/**
	 * Cached by loadSelection; compared with noteBase.editor to decide whether an edit marks the
	 * note text or the element document dirty.
	 */
	private FiiEditText               editText;
	/**
	 * Buffer of editText captured by loadSelection; instance methods edit this object directly,
	 * while the static helpers take the buffer as a parameter.
	 */
	transient FiiSpannableStringBuilder text;
	/**
	 * Selection bounds from the last successful loadSelection, ordered so selectionStart <=
	 * selectionEnd; several methods overwrite them while widening a range to whole lines.
	 */
	transient int selectionStart;
	transient int selectionEnd;
	/**
	 * Alignment span last placed by applyParagraphFormat; reused when the next call begins at the
	 * same offset, so formatting one line again moves a single span instead of stacking new ones.
	 */
	private FiiAlignmentSpan           alignSpan;
		
	/**
	 * Trimmed copy of the selection staged by the stageLink methods, consumed and cleared by
	 * applyStagedLink or applyStagedFileLink.
	 */
	private transient FiiSpannableStringBuilder linkClipboard;
	
	/**
	 * Message 1 on this handler is posted, debounced, by scheduleSave and cancelled by
	 * updateStyleState.
	 */
	private final Handler handler = new SearchHandler(this);
	
	protected SpanUtils(FiiNoteBase noteBase_) {
		noteBase = noteBase_;
	}	
	/**
	 * Fails when the note is marked saved, there is no active edit text, or the buffer has no
	 * selection (start below zero). On success the fields describe the current buffer; a backwards
	 * selection such as start 10, end 4 is stored as 4 and 10.
	 */
	final boolean loadSelection(){
		if(noteBase.isSaved){
			return false;
		}
		editText = noteBase.getActiveEditText();
		if(editText==null)return false;
		// The active edit text is expected to hold a FiiSpannableStringBuilder; any other buffer
		// type makes this cast throw.
		text = (FiiSpannableStringBuilder)editText.getText();
		selectionStart = Selection.getSelectionStart(text);
		if(selectionStart<0)return false;
		selectionEnd = Selection.getSelectionEnd(text);
		
		if(selectionStart>selectionEnd){
			int t = selectionStart;
			selectionStart = selectionEnd;
			selectionEnd = t;			
		}
		return true;		
	}
	
	/**
	 * Inserts text_ over the selection, then deletes again as a second recorded edit. With a bare
	 * caret in non-empty text, the deletion runs from the level-th line break before the caret (or
	 * the text start) to the line break at or after the end of the insert. Example: "ab\ncd\nef",
	 * caret 6, text_ "X", level 1: after the insert the range becomes 5..9 and the text ends as
	 * "ab\ncd", returning 5. Otherwise the inserted text itself is removed. Returns -1 when no
	 * selection loads.
	 */
	public final int insertAboveLine(CharSequence text_,int level){
		if(!loadSelection())return -1;
		// Measured before the insert: an initially empty text always takes the second branch,
		// which removes exactly what was inserted.
		boolean zeroBase = text.length()==0;   
		noteBase.toolHandler.recordInsert(selectionStart, selectionEnd-selectionStart,text_.length(), text);
		replaceText(noteBase, text, selectionStart, selectionEnd, text_);		
		noteBase.toolHandler.disableCompress();		
		if (selectionEnd <= selectionStart && zeroBase == false) {
			selectionEnd = selectionStart + text_.length();
			selectionEnd = TextUtils.indexOf(text, '\n', selectionEnd - 1);
			if (selectionEnd == -1)
				selectionEnd = text.length();
			int k = selectionStart - 1;
			int newlines = 0;
			for (; k >= 0; k--) {
				char cur = text.charAt(k);
				if (cur == '\n') {
					newlines++;
					if (newlines == level)
						break;
				}

			}
			// k stops on the line break itself, so that break is deleted with the line; when the
			// scan runs off the start, the trailing line break is taken instead, if there is one.
			selectionStart = (k < 0) ? 0 : k;			
			if (k < 0 && selectionEnd < text.length())
				selectionEnd++;
			noteBase.toolHandler.recordInsert(selectionStart, selectionEnd
					- selectionStart, 0, text);	
			replaceText(noteBase, text, selectionStart, selectionEnd, "");
			
		} else {
			noteBase.toolHandler.recordInsert(selectionStart,
					text_.length(), 0, text);
			replaceText(noteBase, text, selectionStart,
					selectionStart + text_.length(), "");
		}
		// Edits in the main editor mark the note's text dirty; edits in any other active edit text
		// mark the element document dirty. The same pair of branches closes most editing methods
		// below.
		if (noteBase.editor == editText) {
			AppSettings.currentHint.textDirty = true;
		} else {
			AppSettings.currentHint.document.dirty = true;
		}
		noteBase.historyHolder.scheduleSave(); 	
		return selectionStart;		
	}
	
	/**
	 * Debounces: a pending message 1 is dropped and a fresh one posted 300 ms out, so a burst of
	 * calls yields a single message.
	 */
	public final void scheduleSave(){
		handler.removeMessages(1);
		handler.sendMessageDelayed(handler.obtainMessage(1), 300L);
	}
	
	/**
	 * Applies one percentage to a range. Transformable spans are transformed by scale/100 with a
	 * fresh identity Matrix; existing ScaleSpans are cut out of the range. A percentage other than
	 * 100 adds a new ScaleSpan over the range; at exactly 100 no span is added, and updateSpan is
	 * called only when a Transformable was touched. Failures from setSpan and updateSpan are
	 * swallowed.
	 */
	private static final void applyScalePercent(SerializableSpan[] old2,FiiSpannableStringBuilder text,int selectionStart,int selectionEnd,int scale){
		boolean b = false;		
		Matrix m = new Matrix();
		for(int i=0;i<old2.length;i++){
			if(old2[i] instanceof Transformable){
				((Transformable)old2[i]).transform(scale/100.0f,m);
				b=true;
			}else if(old2[i] instanceof ScaleSpan){				
				removeSpanRange(text,old2[i],selectionStart,selectionEnd);
			}
		}
		if(scale!=100){
    		try{
    			SerializableSpan ss = new ScaleSpan(scale);
    			
    			text.setSpan(ss,selectionStart,selectionEnd,ss.getTypeId());
    		}catch(Exception e){}
		}else if(b){
			try{
    			text.updateSpan(new ScaleSpan(scale),selectionStart,selectionEnd);
    		}catch(Exception e){}
		}			
	}
		
	/**
	 * Cuts the range out of one span, keeping its flags. A span wholly inside the range is
	 * removed; one starting inside and ending past it is trimmed to selectionEnd..end; one
	 * starting before is trimmed to start..selectionStart, and if it also ends past the range a
	 * copy covers selectionEnd..end. Example: span 2..10 with range 4..6 leaves 2..4 and a copy at
	 * 6..10. A span ending at or before selectionStart is untouched.
	 */
	private static void removeSpanRange(final FiiSpannableStringBuilder text,SerializableSpan span,int selectionStart,int selectionEnd){
		final int start = text.getSpanStart(span);
		final int end = text.getSpanEnd(span);
		final int type = span.getTypeId();		
		if(start>=selectionStart){
			if(end<=selectionEnd){
				text.removeSpan(span);
			}else{
				text.setSpan(span, selectionEnd, end, type);	
			}
		}else if(end>selectionStart){
			text.setSpan(span,start,selectionStart,type);	
			if(end>selectionEnd){
				text.setSpan(span.copy(),selectionEnd,end,type);
			}
		}
	}
	
	/**
	 * Finds the first case-insensitive match of key at or after start whose whole length fits
	 * before end, or -1. An empty key returns 0 whatever start is. mcache is scratch space of 2*n
	 * chars, reused when it has that length; otherwise a local array is allocated and the caller's
	 * array is left as it was. Example: "xAbc", key "ab", start 0, end 4: the first-character scan
	 * stops at 1, and "Ab" folds equal to "ab", giving 1.
	 */
	public static int indexOfIgnoreCase(CharSequence sequence, CharSequence key,
			int start, int end, char[] mcache) {	
		int n = key.length();
	
		if (n == 0)
			return 0;
	
		if (mcache == null || mcache.length != 2 * n) {
			mcache = new char[2 * n];
		}
	
		char firstChar = key.charAt(0);
		// Each round scans forward for a character matching the key's first character, then
		// compares all n characters; on a mismatch it retries from the next position.
		while (true) {
			int m = sequence.length();
			char c = toLowerChar(firstChar);
			while (true) {
				if (start >= m) {
					start = -1;
					break;
				}
				if (toLowerChar(sequence.charAt(start)) == c)
					break;
				start++;
			}
			// A candidate that would run past end rules out any later one too, since start only
			// grows.
			if (start > end - n)
				return -1;
			if (start < 0)
				return -1;
	
			// The sequence window goes into mcache[0..n) and the key into mcache[n..2n), so both
			// are compared in one indexed loop.
			copyChars(sequence, start, start + n, mcache, 0);
			copyChars(key, 0, n, mcache, n);
	
			boolean found = true;
			for (int i = 0; i < n; i++) {
				if (toLowerChar(mcache[i]) != toLowerChar(mcache[i + n])) {
					found = false;
					break;
				}
			}
	
			if (found)
				return start;
			start++;
		}
	}
	
	/**
	 * ASCII letters are folded with arithmetic; other characters are upper-cased and then
	 * lower-cased, so variants such as final sigma and sigma fold to the same character.
	 */
	private static char toLowerChar(char c) {
		if (c < 128) {
			if ('A' <= c && c <= 'Z') {
				return (char) (c + ('a' - 'A'));
			}
			return c;
		}
		return Character.toLowerCase(Character.toUpperCase(c));
	}
	
	/**
	 * Copies src[srcBegin..srcEnd) into dst at dstBegin, using the bulk getChars of String,
	 * StringBuffer or StringBuilder (exact classes only) or of any GetChars such as Android's
	 * spannable builders, and a per-character loop for everything else.
	 */
	private static void copyChars(CharSequence src, int srcBegin, int srcEnd,
			char[] dst, int dstBegin) {
		Class<? extends CharSequence> srcC = src.getClass();
	
		if (srcC == String.class) {
			((String) src).getChars(srcBegin, srcEnd, dst, dstBegin);
		} else if (srcC == StringBuffer.class) {
			((StringBuffer) src).getChars(srcBegin, srcEnd, dst, dstBegin);
		} else if (srcC == StringBuilder.class) {
			((StringBuilder) src).getChars(srcBegin, srcEnd, dst, dstBegin);
		} else if (src instanceof GetChars) {
			((GetChars) src).getChars(srcBegin, srcEnd, dst, dstBegin);
		} else {
			for (int i = srcBegin; i < srcEnd; i++)
				dst[dstBegin++] = src.charAt(i);
		}
	}
	
	/**
	 * Clears character formatting from start..end. The replace is recorded first when a recorder
	 * is given; copyStylesFrom passes null. Each Editable2 span is reset with an identity Matrix,
	 * but only when flip is false; the listed character-style spans are cut out of the range,
	 * while paragraph, link and object spans are left alone. If any Editable2 was reset,
	 * updateSpan runs over the range.
	 */
	public static final void applyStylesMatrix(EditRecorder recorder,FiiSpannableStringBuilder text,int start,int end,boolean flip){
		boolean b = false;
		SerializableSpan[] spans = text.getSpans(start, end, SerializableSpan.class);
		if(recorder!=null){
			recorder.recordReplace(start, end, text);
		}
		Matrix matrix = new Matrix();
		for(int i=0;i<spans.length;i++){
			if(spans[i] instanceof Editable2){
				if(!flip){
					((Editable2)spans[i]).reset(matrix);
					b = true;
				}
			}else if(spans[i] instanceof FiiStrikethroughSpan || spans[i] instanceof FiiUnderlineSpan
			 || spans[i] instanceof ScaleSpan || spans[i] instanceof BackgroundSpan
			 || spans[i] instanceof CharDataBlock || spans[i] instanceof ColorSpan
			 || spans[i] instanceof BoldStyleSpan || spans[i] instanceof BoldItalicSpan || spans[i] instanceof ScriptSpan
			 || spans[i] instanceof TextEffectSpan){
				removeSpanRange(text,spans[i],start,end); 
			}
		}
		if(b){			
			try{
				text.updateSpan(new FiiStrikethroughSpan(),start,end);
			}catch(Exception e){}		
		}	
	}
	
	/**
	 * Recorded variant used by clearStyles: flip is false, so Editable2 spans are reset as well.
	 */
	public static final void clearStylesRecorded(EditRecorder recorder,FiiSpannableStringBuilder text,int start,int end){
		applyStylesMatrix(recorder,text,start,end,false);		
	}
	
	/**
	 * Sets strikethrough on or off for start..end instead of toggling: Editable2 spans get
	 * setEnabled(on), existing strikethrough is cut out, and on adds one span over the whole
	 * range. The recorder must be non-null.
	 */
	public static final void setStrikethroughRange(EditRecorder recorder,FiiSpannableStringBuilder text,int start,int end,boolean on){
		boolean b = false;
		SerializableSpan[] spans = text.getSpans(start, end, SerializableSpan.class);
		recorder.recordReplace(start, end, text);
		for(int i=0;i<spans.length;i++){
			if(spans[i] instanceof Editable2){
				((Editable2)spans[i]).setEnabled(on);
				b = true;
			}else if(spans[i] instanceof FiiStrikethroughSpan){
				removeSpanRange(text,spans[i],start,end);
			}
		}
		if(on){
			try{
				SerializableSpan ss = new FiiStrikethroughSpan();
				text.setSpan(ss,start,end,ss.getTypeId());
			}catch(Exception e){}
		}else if(b){
			try{
				text.updateSpan(new FiiStrikethroughSpan(),start,end);
			}catch(Exception e){}
		}
	}
	
	/**
	 * Scales a range to 70 percent without recording an undo step.
	 */
	public static final void applySmallScale(FiiSpannableStringBuilder text,int start,int end){
		applyScalePercent(text.getSpans(start, end, SerializableSpan.class),text,start,end,70);
	}
		
	/**
	 * Unrecorded: clears state on Editable2 spans, cuts older LinkSpans out of the range, then
	 * covers the range with one LinkSpan(type, link).
	 */
	public static final void applyLinkSpan(FiiSpannableStringBuilder text,int start,int end,int type,String link){
		SerializableSpan[] spans = text.getSpans(start, end, SerializableSpan.class);	
		for(int i=0;i<spans.length;i++){
			if(spans[i] instanceof Editable2){
				((Editable2)spans[i]).clearState();
			}else if(spans[i] instanceof LinkSpan){
				removeSpanRange(text,spans[i],start,end);
			}
		}
		try{
			SerializableSpan ss = new LinkSpan(type,link);
			text.setSpan(ss,start,end,ss.getTypeId());					
		}catch(Exception e){}
	}
	
	/**
	 * Replaces link old with one built from type and link over the same range and returns it, or
	 * null when no selection loads, old is not in the buffer, or its clamped range is empty. A
	 * type 1 link string starting with "0_" is instead rebuilt as fresh text from the rest of the
	 * string through replaceRange, and null is returned. Example: link "0_abc" gives a builder
	 * starting "abc" before appendLink adds the link.
	 */
	public final LinkSpan updateLinkSpan(LinkSpan old,int type,String link){
		LinkSpan ret = null;
		if(!loadSelection())return ret;
		int start = text.getSpanStart(old);
		if(start!=-1){
			int end = text.getSpanEnd(old);
			// A span reported as reaching past the buffer is treated as ending at its end.
			if(end>text.length())end =text.length();
			if(end==-1 || end<=start)return ret;
			
			if(type==1 && link.startsWith("0_")){
				FiiSpannableStringBuilder ssb2 = new FiiSpannableStringBuilder(link.substring(2));
				replaceRange(LinkSpan.appendLink(ssb2, link, 1, 6),start,end);				
			}else{
				noteBase.toolHandler.recordReplace(start, end, text);
				text.removeSpan(old);				
				ret = new LinkSpan(type,link);
				text.setSpan(ret, start,end,ret.getTypeId());
			}			
		}	
		return ret;
	}
	
	/**
	 * Removes only the span; its characters stay. The span's range is recorded as a replace so the
	 * removal can be undone.
	 */
	public final void deleteLine2(SerializableSpan line){
		if(!loadSelection())return;
		int start = text.getSpanStart(line);
		if(start!=-1){
			int end = text.getSpanEnd(line);
			if(end==-1 || end<=start)return;
			noteBase.toolHandler.recordReplace(start, end, text);
			text.removeSpan(line);
		}
	}
	
	/**
	 * Inserts text_ at the caret as a new line, then runs applyParagraphFormat on it. realText
	 * becomes true when anything other than spaces, tabs or a line-style object at the line start
	 * precedes the caret on its line, and then text_ gets a leading line break, changing the
	 * caller's builder. Without real text and with lastIndent, the line's leading blanks, or a
	 * line-style object and the blanks after it, are replaced. Example: a line of three spaces
	 * with the caret at its end and lastIndent true has those spaces replaced by text_.
	 */
	public final void insertLineAbove(SpannableStringBuilder text_,boolean lastIndent){
		if(!loadSelection())return;
		
		int pos = selectionStart-1;
		boolean realText = false;
		char c = 0;
		for(;pos>=0;pos--){
			c = text.charAt(pos);
			if(c=='\n')break;
			if(c==' ' || c=='\t')continue;
			
			// An object character counts as content unless it starts the line and carries a
			// LineStyleSpan; then the scan stops with c still holding it.
			if(c=='\ufffc'){	
				if(pos!=0){
					if(text.charAt(pos-1)!='\n'){
						realText = true;
						continue;
					}												
				}
				LineStyleSpan[] styles = text.getSpans(pos,pos,LineStyleSpan.class);
				if(styles.length>0)break;
			}
			realText = true;
		}
		// pos is reset to just before the caret in both of these branches, so the replaced range
		// is empty and nothing is removed.
		if(realText){
			try{
	    		text_.insert(0,"\n");
	    	}catch(Exception e){}    
			pos = selectionStart-1;
		}else if(!lastIndent){
			pos = selectionStart-1;
		}else if(c=='\ufffc'){	
			pos--;
		}
	    noteBase.toolHandler.recordInsert(pos+1, selectionStart-pos-1,text_.length(),text);	   	        
		replaceText(noteBase,text, pos+1,selectionStart, text_);    	    
		// preserveChar false: the new text takes the toolbar's character styles and, when it is a
		// single space or line break, may become a list or divider object.
		applyParagraphFormat(text,pos+1, text_.length(),false);
		if(noteBase.editor==editText){
	    	AppSettings.currentHint.textDirty = true;            
	    }else{
	    	AppSettings.currentHint.document.dirty=true;
	    }
	    noteBase.historyHolder.scheduleSave();    	    
	    	    
	}
		
	/**
	 * Inserts s over the selection and then deletes as a second recorded step. With a bare caret
	 * not at 0, removeBack+1 characters ending at the end of the insert are deleted, capped at
	 * that position; otherwise the inserted s is removed. Example: caret 5, s "ab", removeBack 0:
	 * the insert ends at 7 and 6..7 is deleted, leaving "a" at 5. Returns the selection start, or
	 * -1.
	 */
	public final int insertAtCursor(final CharSequence s,final int removeBack){
		if (!loadSelection())return -1;		
		noteBase.toolHandler.recordInsert(selectionStart, selectionEnd-selectionStart,s.length(), text);
		replaceText(noteBase, text, selectionStart, selectionEnd, s); 
		noteBase.toolHandler.disableCompress();	
		if(selectionEnd<=selectionStart && selectionEnd!= 0){
			selectionEnd = selectionStart + s.length();
			int count = removeBack+1;
			if(count>selectionEnd)count=selectionEnd;
			noteBase.toolHandler.recordInsert(selectionEnd-count, count, 0, text);   			
	    	replaceText(noteBase, text, selectionEnd-count, selectionEnd, ""); 
		}else{
			noteBase.toolHandler.recordInsert(selectionStart, s.length(), 0, text);
	   		replaceText(noteBase, text, selectionStart, selectionStart+s.length(), "");  
	    	
		}
		
		if(noteBase.editor==editText){
	    	AppSettings.currentHint.textDirty = true;            
	    }else{
	    	AppSettings.currentHint.document.dirty=true;
	    }
	    noteBase.historyHolder.scheduleSave();    
	    return selectionStart; 
	}
	
	/**
	 * Swaps the selected lines with the line below. The selection must be non-empty and end on a
	 * line break that is not in the last two positions; that break is taken into the block.
	 * Outside targets 1 and 2 only target 5 with a selected element proceeds, and that element
	 * goes into the undo actions. Example: "aa\nbb\ncc" with "aa" selected: the block "aa\n" is
	 * removed and reinserted at 3, giving "bb\naa\ncc" with 3..5 selected.
	 */
	public final void moveLineDown(){
		if(!loadSelection())return;
		if(text.length()==0)return; 
		
		if(selectionEnd>=text.length()-1)return;
		if(selectionEnd<=selectionStart || text.charAt(selectionEnd)!='\n'){
			return;
		}
		selectionEnd++;			
		Element brush = null;
		if(noteBase.activeTarget!=1 && noteBase.activeTarget!=2){
			brush = noteBase.editor.textBoxManager.selected;
			if(brush==null || noteBase.activeTarget!=5)return;
		}
		
		AppSettings.currentHint.ensureLoaded();
		FiiSpannableStringBuilder ssb2 = copySpans(text,selectionStart,selectionEnd,null,null);		
		
		int start;
		int selStart;
		int selEnd;
		
		// pos is the end of the line below. When that line is the last, the block is appended
		// after a new leading break, selStart skips that break and selEnd excludes the block's own
		// trailing break. Otherwise the target offset is reduced by the block length because the
		// block is removed before it is inserted.
		int pos = TextUtils.indexOf(text,'\n', selectionEnd);
		if(pos==-1){
	    	ssb2.insert(0,"\n");
			start = text.length()-(selectionEnd-selectionStart); 
			selEnd = ssb2.length()+start-1;
			selStart = start+1;
		}else{
			pos++;
			selStart = pos-(selectionEnd-selectionStart);
			selEnd = ssb2.length()+selStart-1;
			start = selStart;
		}
	    
		AppSettings.currentHint.ensureLoaded();
		// Both undo actions take their snapshots before any change and are pushed together as one
		// CompositeAction; ensureLoaded is called before each copy.
		TextRemoveAction trr = (TextRemoveAction)RangeAction.create(2, noteBase.activeTarget, brush, selectionStart,selectionEnd, copySpans(text,selectionStart, selectionEnd, null, null),false);
		AppSettings.currentHint.ensureLoaded();
		TextReplaceAction tra = (TextReplaceAction)RangeAction.create(1, noteBase.activeTarget, brush,start,start + ssb2.length(), copySpans(text,start, start, null, null),true);
		noteBase.toolHandler.pushCommand(new CompositeAction(noteBase.activeTarget,tra,trr));
		 	   
	    noteBase.isZoomed = true;
	    noteBase.isSelectionMode = true;
	    
	    // Both replaceText calls pass true so isZoomed stays set between them; the finally block
	    // clears it and isSelectionMode even if a step throws.
	    try{
	    	replaceText(noteBase,text, selectionStart,selectionEnd, "", true); 
	    	replaceText(noteBase,text,start, start,ssb2,true);
		    
			// Re-applies the block's character spans and, with trimTitle true, runs
			// applyParagraphFormat with preserveChar true, which can only place an alignment span.
			copyStylesFrom(ssb2,start, true,true);
			Selection.setSelection(text,selStart, selEnd);
			
			noteBase.editor.cursorHandler.refresh(false,true);
	    }finally{
	    	noteBase.isZoomed = false;	
	    	noteBase.isSelectionMode = false;	
	    }
	    
	    noteBase.editor.textInput.updateStyleState(text, selStart, true);
		
		if(noteBase.editor==editText){
	    	AppSettings.currentHint.textDirty = true;            
	    }else{
	    	AppSettings.currentHint.document.dirty=true;
	    }
	    noteBase.historyHolder.scheduleSave();    		
	}
	
	/**
	 * Swaps the selected lines with the line above. The selection must be non-empty, start right
	 * after a line break, and end on a line break or at the text end. The insertion point is the
	 * start of the previous line, which lies before the removed block, so it needs no shift.
	 * Example: "aa\nbb" with "bb" selected: the block gets a trailing break, is inserted at 0, and
	 * the text becomes "bb\naa\n" with 0..2 selected.
	 */
	public final void moveLineUp(){
		if(!loadSelection())return;
		if(text.length()==0)return;
				
		if(selectionStart==0)return;		
		if(selectionEnd<=selectionStart || text.charAt(selectionStart-1)!='\n'){
			return;
		}
		Element brush = null;
		if(noteBase.activeTarget!=1 && noteBase.activeTarget!=2){
			brush = noteBase.editor.textBoxManager.selected;
			if(brush==null || noteBase.activeTarget!=5)return;
		}
		
		boolean nullEnd;
		if(selectionEnd<text.length()){
			if(text.charAt(selectionEnd)!='\n')return;
			selectionEnd++;
			nullEnd = false;
		}else{
			nullEnd = true;
		}
		
		// Start of the line above: the search begins two characters back to skip the break that
		// ends it.
		int start = selectionStart<2? 0:TextUtils.lastIndexOf(text,'\n', selectionStart -2)+1;		 		
		
		AppSettings.currentHint.ensureLoaded();
		FiiSpannableStringBuilder ssb2 = copySpans(text,selectionStart,selectionEnd,null,null);
		// A last-line block has no break of its own; one is added so it still ends a line once
		// moved.
		if(nullEnd){
	    	ssb2.append('\n');
		}
	    
		AppSettings.currentHint.ensureLoaded();
		TextRemoveAction trr = (TextRemoveAction)RangeAction.create(2, noteBase.activeTarget, brush, selectionStart,selectionEnd, copySpans(text,selectionStart, selectionEnd, null, null),false);
		AppSettings.currentHint.ensureLoaded();
		TextReplaceAction tra = (TextReplaceAction)RangeAction.create(1, noteBase.activeTarget, brush,start,start+ssb2.length(), copySpans(text,start,start, null, null),true);
		noteBase.toolHandler.pushCommand(new CompositeAction(noteBase.activeTarget,tra,trr));
	    
	    noteBase.isZoomed = true;
	    noteBase.isSelectionMode = true;
	    
	    try{
	    	replaceText(noteBase,text, selectionStart,selectionEnd, "", true); 
			replaceText(noteBase,text,start,start,ssb2,true);
		    			
			copyStylesFrom(ssb2,start, true,true);
			Selection.setSelection(text,start, ssb2.length()+start-1);
			
			noteBase.editor.cursorHandler.refresh(false,true);	    	
	    }finally{
	    	noteBase.isZoomed = false;	
	    	noteBase.isSelectionMode = false;	
	    }
	    
	    noteBase.editor.textInput.updateStyleState(text, start, true);
	    
		if(noteBase.editor==editText){
	    	AppSettings.currentHint.textDirty = true;            
	    }else{
	    	AppSettings.currentHint.document.dirty=true;
	    }
	    noteBase.historyHolder.scheduleSave();    		
	}
	
	/**
	 * Walks the element list from document.head through next, running saveChunk on each element
	 * that has a text builder and then on the main editor text; returns true if any call did, and
	 * clears needsSplit.
	 */
	public static boolean saveChunked(FiiNote noteBase_){
		noteBase_.editor.drawManager.clearSelection();
		
		Element eb = (Element)AppSettings.currentHint.document.head;
		boolean saved = false;
		
		while(eb!=null){
			
			FiiSpannableStringBuilder surface = Brush.getTextBuilder(eb);
			
			if(surface!=null){
				if(saveChunk(noteBase_,surface,eb)){
					saved = true;
				}
			}
			eb = (Element)eb.next;
		}
		if(saveChunk(noteBase_,(FiiSpannableStringBuilder)noteBase_.editor.getText(),null)){
			saved = true;
		}
		AppSettings.currentHint.needsSplit = false; 
		
		return saved;
	}
		
	// Splits text longer than 50000 chars into extra text boxes or extra notes
	private static boolean saveChunk(FiiNote noteBase_,FiiSpannableStringBuilder surface,Element eb){
		noteBase_.isZoomed = true;    	
    	try{
    		if(surface.length()<=50000)return false;     
    		// Trailing blanks are removed first as a recorded edit; if that alone brings the
    		// length to the limit, no split happens.
    		trimTrailingWhitespace(noteBase_.toolHandler, surface);    			
    		
    		if(surface.length()<=50000)return true;
    		
    		noteBase_.toolHandler.clear();
    		
    		// Main text spills into new notes, so a fresh note id is made and passed to copySpans
    		// with the current note id for attachment references; element text passes null
    		// instead.
    		String id = eb!=null? null:NoteEntry.newId();
    		
    		// Example: a 120000-character text keeps 0..50000 here; the 70000-character tail is
    		// split again in the loop into 50000 and 20000.
    		FiiSpannableStringBuilder ss = copySpans(surface,50000, surface.length(),AppSettings.currentHint.noteId,id);    		
    		surface.delete(50000, surface.length());    		
    		// The element's height is remeasured from its layout at the current zoom and divided
    		// back out, giving offsetV in unscaled units; each new box is placed that far below
    		// and adds its own height. Example: an 800-unit original and a 600-unit first box put
    		// the second box at 1400.
    		float zoom = AppSettings.currentHint.getScale(noteBase_.selectionEnd);
	    	int offsetV = 0;
    		
    		if(eb!=null){
    			if(eb instanceof TextBox2){
    				
    				((TextBox2)eb).invalidateScale();    				
    				Layout lay = ((TextBox2)eb).getLayout(zoom, false, AppSettings.currentHint.getLineSpacingIndex());    				    				
    				((TextBox2)eb).mirrored = lay.getParagraphDirection(0)==Layout.DIR_RIGHT_TO_LEFT;
    				offsetV = ((TextBox2)eb).height = (int)(.5f+lay.getHeight()/zoom);    				
    				((TextBox2)eb).clearLayout();
    			}else{
    				
    				((PolyShape)eb).text.invalidateScale();    				
    				Layout lay = ((PolyShape)eb).text.getLayout(zoom, false, AppSettings.currentHint.getLineSpacingIndex());       				   				
    				offsetV = (int)(.5f+lay.getHeight()/zoom);
	            	((PolyShape)eb).text.height = offsetV;
	            	
    			}
    			AppSettings.currentHint.document.markDirty();
    		}
    		NoteIndex ni = null;
    		NoteEntry partEntry = null;
    		
    		boolean saved = false;
    		boolean failed = false;
    		
    		// Each pass carves off anything past 50000 characters as nextPart, with its own id for
    		// main text, and stores the current part.
    		while(ss!=null){    		
    			FiiSpannableStringBuilder nextPart = null;
    			String nextId = null;
    			if(ss.length()>50000){    				
    				nextId = eb!=null? null:NoteEntry.newId();
    				nextPart = copySpans(ss,50000, ss.length(),AppSettings.currentHint.noteId,nextId);
    				ss.delete(50000, ss.length());    				
    			}
    			
    			if(eb!=null){    	    				
    				TextBox2 wb = new TextBox2(null);
    				wb.text = ss;    				
    				if(eb instanceof TextBox2){
    					wb.outlined = ((TextBox2)eb).outlined;
    					wb.width = ((TextBox2)eb).width;
    					wb.transform.set(((TextBox2)eb).transform);
    				}else{    					
    					wb.outlined = ((PolyShape)eb).text.outlined;
    					wb.width = ((PolyShape)eb).text.width;
    					wb.transform.set(((PolyShape)eb).text.transform);
    				}    				
    				// preTranslate shifts the new box down by offsetV in its own coordinates,
    				// beneath the outline, width and transform copied from the source TextBox2 or
    				// PolyShape text.
    				wb.transform.preTranslate(0, offsetV);
    				
    				Layout lay = wb.getLayout(zoom, false, AppSettings.currentHint.getLineSpacingIndex()); 				    				    				
    				wb.mirrored = lay.getParagraphDirection(0)==Layout.DIR_RIGHT_TO_LEFT;    				
    				offsetV += (wb.height = (int)(.5f+lay.getHeight()/zoom));
    				    				
    				wb.clearLayout();    				
    				noteBase_.toolHandler.advance();    			
    				AppSettings.currentHint.document.addElement(wb);
    				AppSettings.currentHint.document.markDirty();    				
    				ss = nextPart;
    				continue;
    			}
    			// Main-text overflow becomes a new note in the same folder that carries the current
    			// note's page, font, margin, time and lock settings.
    			NoteFile template = AppSettings.currentHint;
    			// The id handed to copySpans for this part is the id given to the new note, so the
    			// rewritten attachment references and the note agree.
    			NoteFile newFile = new NoteFile(template.noteId,id,template.title, null);
    			newFile.text = ss;
    			newFile.themeId = template.themeId;
    			newFile.titleStyle = template.titleStyle;
    			newFile.backgroundIndex = template.backgroundIndex;
    			newFile.lineStyle = template.lineStyle;
    			newFile.lineColor = template.lineColor;
    			newFile.layoutMode = template.layoutMode;
    			newFile.alignMode = template.alignMode;
    			newFile.fontName = template.fontName;
    			newFile.fontSize = template.fontSize;
    			newFile.fontStyle = template.fontStyle;
    			newFile.isBold = template.isBold;
    			newFile.textColor = template.textColor;
    			newFile.lineSpacingIndex = template.lineSpacingIndex;
    			newFile.darkMode = template.darkMode;
    			newFile.rtl = template.rtl;
    			newFile.autoWrap = template.autoWrap;
    			newFile.zoomPercent = template.zoomPercent;
    			newFile.pageWidth = template.pageWidth;
    			newFile.createdTime = template.createdTime;
    			newFile.modifiedTime = template.modifiedTime;
    			newFile.encrypted = template.encrypted;
    			newFile.pageKey = template.pageKey;
    			
    			// A failed save, a missing entry or a failed index update stops the loop and later
    			// shows an error toast; parts already saved stay.
    			if(!newFile.save(noteBase_, false,false,false)){	
    				failed = true;
    				break;
    			}
    			NoteEntry prev;
    			// The first part is placed relative to the current note's entry, looked up by its
    			// storage field, and that entry's folder index serves all parts; each later part
    			// is placed relative to the part before it.
    			if(partEntry==null){
    				prev = NoteManager.findStore(AppSettings.currentHint.noteId).findNoteById(AppSettings.currentHint.storage);
    				if(prev==null){
    					failed = true;
    					break;
    				}
    				ni = NoteManager.findStore(prev.folder);
    			}else{
    				prev = partEntry;
    			}
    			 	
    			partEntry = new NoteEntry(newFile, true);	
    			if(!ni.replaceNote(prev.fileName, partEntry)){
    				failed = true;
    				break;
    			}
    			saved = true;
    				
    			id = nextId;
    			ss = nextPart;
    			
    		}
    		// The index is written only when a part was saved and a SyncState instance exists,
    		// under the sync lock and then NoteManager.lock; unless the index is the trash, a
    		// timestamp is bumped (tagsStamp for the notes index, notesStamp otherwise) and
    		// changed is set.
    		if(saved){
    			SyncState syncControl = SyncState.getInstance();
    			if(syncControl!=null){
	    			synchronized(syncControl.lock){
	    				synchronized(NoteManager.lock){
							if(!ni.saveIndex(noteBase_))failed = true;	    							    							
			    			if (ni != NoteManager.getTrash()) {
			    				if (ni == NoteManager.getNotes()) {
			    					syncControl.tagsStamp = System.currentTimeMillis(); 
				    			} else {
				    				syncControl.notesStamp = System.currentTimeMillis(); 
				    			} 
				    			syncControl.changed = true;
				    		}
				    	}
	    			}
    			}
    			
    		}        	
        	if(failed){
        		noteBase_.showToast(R.string.prompt_save_err,1);	
        	}
        	
        	noteBase_.historyHolder.scheduleSave();
        	

        	// Element splits redraw the page bitmap; a main-text split scrolls the editor to the
        	// bottom and redraws.
        	if(eb!=null){
            	noteBase_.editor.pageView.refreshBitmap();         
            }else{
            	noteBase_.editor.scrollToBottom();
            	noteBase_.editor.invalidate();    	
            }
    		
    	}catch(Exception e){
    		return true;
    	}finally{        		
        	noteBase_.isZoomed = false;
    	}
    	return true;
	}
	
	/**
	 * Converts platform spans on from into the app's span types over a plain-text copy; null gives
	 * an empty builder and non-spanned input gives plain text. Offsets are clamped to the text and
	 * empty or outside spans skipped. Relative size maps to ScaleSpan, superscript and subscript
	 * to ScriptSpan 1 and 2, URLSpan to LinkSpan type 3, and style bits, underline, strikethrough
	 * and both colors to their app forms. Any other span type is dropped.
	 */
	public static FiiSpannableStringBuilder toEditableCopy(CharSequence from){
		if(from==null)return new FiiSpannableStringBuilder();
		FiiSpannableStringBuilder result = new FiiSpannableStringBuilder(from.toString());
		if(from instanceof Spanned){
			Spanned spanned = (Spanned)from;
			
			int start = 0;
			int end = from.length();	
			Object[] old2 = spanned.getSpans(start, end, Object.class);
			for(int i=0;i<old2.length;i++){
				int start_ = spanned.getSpanStart(old2[i]);
				int end_ = spanned.getSpanEnd(old2[i]);
				if(start_<0)start_=0;
				
				if(end_>spanned.length()){
					end_ = spanned.length();
				}
				if(start_>=spanned.length() || end_<=0 || start_>=end_)continue;
				 
				if(old2[i] instanceof StyleSpan){
					int s = ((StyleSpan)old2[i]).getStyle();
					// Style bits are tested separately, so Typeface.BOLD_ITALIC (3) yields both a
					// BoldStyleSpan and a BoldItalicSpan.
					if((s&Typeface.BOLD)==Typeface.BOLD){					
						BoldStyleSpan ss = new BoldStyleSpan();
						result.setSpan(ss, start_, end_, ss.getTypeId());	
					}
					if((s&Typeface.ITALIC)==Typeface.ITALIC){
						BoldItalicSpan bis = new BoldItalicSpan();
	    				result.setSpan(bis, start_, end_, bis.getTypeId());	
					}
				}else if(old2[i] instanceof RelativeSizeSpan){
					ScaleSpan ss = new ScaleSpan(((RelativeSizeSpan)old2[i]).getSizeChange());
    				result.setSpan(ss, start_, end_, ss.getTypeId());	
				}else if(old2[i] instanceof SuperscriptSpan){
					ScriptSpan ss = new ScriptSpan(1);
					result.setSpan(ss, start_, end_, ss.getTypeId());					
				}else if(old2[i] instanceof SubscriptSpan){
					ScriptSpan ss = new ScriptSpan(2);
					result.setSpan(ss, start_, end_, ss.getTypeId());					
				}else if(old2[i] instanceof UnderlineSpan){
					FiiUnderlineSpan ss = new FiiUnderlineSpan();
					result.setSpan(ss, start_, end_, ss.getTypeId());
				}else if(old2[i] instanceof StrikethroughSpan){
					FiiStrikethroughSpan ss = new FiiStrikethroughSpan();
					result.setSpan(ss, start_, end_, ss.getTypeId());
				}else if(old2[i] instanceof ForegroundColorSpan){
					ColorSpan ss = new ColorSpan(((ForegroundColorSpan)old2[i]).getForegroundColor());
					result.setSpan(ss, start_, end_, ss.getTypeId());
				}else if(old2[i] instanceof BackgroundColorSpan){
					BackgroundSpan ss = new BackgroundSpan(((BackgroundColorSpan)old2[i]).getBackgroundColor(),false);					
					result.setSpan(ss, start_, end_, ss.getTypeId());
				}else if(old2[i] instanceof URLSpan){
					LinkSpan ss = new LinkSpan(3,((URLSpan)old2[i]).getURL());					
					result.setSpan(ss, start_, end_, ss.getTypeId());				
				}
			}
		}
		return result;
	}
	
    
	/**
	 * Converts app spans back to platform spans. Object characters U+FFFC become '*', and
	 * SpanMarker spans are limited to one character. Alignment, underline and strikethrough spans
	 * are attached as the same objects; a LinkSpan survives only with linkType 3, as a URLSpan of
	 * its text. Each span keeps its getTypeId flags. If nothing mapped, the result is plain text,
	 * still with the '*' replacements.
	 */
	public static SpannableStringBuilder toPlatformSpans(FiiSpannableStringBuilder from){
		boolean isSpan = false;
		SerializableSpan[] ss = from.getSpans(0, from.length(), SerializableSpan.class);
		// With no app spans at all, the text is returned without the '*' replacement.
		if(ss.length==0)return new SpannableStringBuilder(from.toString());
		SpannableStringBuilder sp = new SpannableStringBuilder(from.toString().replace('\ufffc','*'));
		for(int i=0;i<ss.length;i++){
			int start = from.getSpanStart(ss[i]);
			int end = ss[i] instanceof SpanMarker? start+1:from.getSpanEnd(ss[i]);
			
			if(start<0)start=0;					
			if(end>from.length()){
				end = from.length();
			}
			
			if(start<from.length() && end>0 && start<end){
				if(ss[i] instanceof BoldItalicSpan){
					sp.setSpan(new StyleSpan(Typeface.ITALIC), start, end, ss[i].getTypeId());
					isSpan = true;
				}else if(ss[i] instanceof BoldStyleSpan){
					sp.setSpan(new StyleSpan(Typeface.BOLD), start, end, ss[i].getTypeId());
					isSpan = true;
				}else if(ss[i] instanceof ScaleSpan){
					sp.setSpan(new RelativeSizeSpan(((ScaleSpan)ss[i]).scale), start, end, ss[i].getTypeId());
					isSpan = true;
				}else if(ss[i] instanceof ScriptSpan){
					sp.setSpan(((ScriptSpan)ss[i]).position==1? new SuperscriptSpan():new SubscriptSpan(), start, end, ss[i].getTypeId());
					isSpan = true;
				}else if(ss[i] instanceof FiiAlignmentSpan 
				|| ss[i] instanceof FiiUnderlineSpan || ss[i] instanceof FiiStrikethroughSpan){
					sp.setSpan(ss[i], start, end, ss[i].getTypeId());	
					isSpan = true;					
				}else if(ss[i] instanceof ColorSpan){
					sp.setSpan(new ForegroundColorSpan(((ColorSpan)ss[i]).color), start, end, ss[i].getTypeId());	
					isSpan = true;
				}else if(ss[i] instanceof BackgroundSpan){
					sp.setSpan(new BackgroundColorSpan(((BackgroundSpan)ss[i]).bgColor), start, end, ss[i].getTypeId());	
					isSpan = true;					
				}else if(ss[i] instanceof LinkSpan){
					if(((LinkSpan)ss[i]).linkType==3){
						sp.setSpan(new URLSpan(((LinkSpan)ss[i]).text.toString()), start, end, ss[i].getTypeId());	
						isSpan = true;
					}
				}
			}			    						
		}
		
		if(isSpan==false){			
			return new SpannableStringBuilder(sp.toString());
		}
		return sp;
	}
	
	/**
	 * Copies start..end keeping paragraph styles, with scale 0 passed on to copied ScaleSpans.
	 */
	public static FiiSpannableStringBuilder copySpans(Spanned spanned, int start, int end,String oldAttach, String newAttach){
		return copySpansScaled(spanned,start,end,oldAttach,newAttach,0.0f,false);
	}
	
    /**
     * Builds a new builder holding spanned[start..end) with copies of its SerializableSpans
     * shifted to the new origin; an empty range gives an empty builder. NoCopySpans are skipped,
     * and so are ParagraphStyle spans when trimTitle is set. Example: a span at 5..20 copied with
     * range 10..15 lands at 0..5. Spans whose copy or setSpan throws are left out.
     */
    public static FiiSpannableStringBuilder copySpansScaled(Spanned spanned, int start, int end,String oldAttach, String newAttach,float scale,boolean trimTitle){  
    	
    	FiiSpannableStringBuilder result;
        if(start!=end){
            result = new FiiSpannableStringBuilder(spanned.toString(), start, end); 
        	SerializableSpan[] old2 = spanned.getSpans(start, end, SerializableSpan.class);	       	
        	for(int i=0;i<old2.length;i++){
        		if(old2[i] instanceof NoCopySpan)continue;
        		if(trimTitle && old2[i] instanceof ParagraphStyle)continue;
        		
        		int start_ = spanned.getSpanStart(old2[i]);
        		start_ = start_-start;
        		// Object spans are copied only when they begin inside the range and always cover
        		// one character; image attachments get makeAbsolute with the old and new
        		// attachment owners.
        		if(old2[i] instanceof SpanMarker){
        			if(start_<0 || start_>=end-start)continue;
        			
        			try{
        				SerializableSpan ss = old2[i].copy();        			
        				if(ss instanceof ImageAttachmentSpan){ 
        					((ImageAttachmentSpan)ss).makeAbsolute(oldAttach,newAttach);
        				}        				
        				result.setSpan(ss, start_, start_+1, old2[i].getTypeId());
        			}catch(Exception e){}
        			continue;
        		}
        		int end_ = spanned.getSpanEnd(old2[i])-start;
        		if(start_<0)start_=0;
        		if(end_>end-start){
        			end_ = end-start;
        		}
        		if(start_>=end-start || end_<=0 || start_>=end_)continue;
        		
        		try{
			        SerializableSpan ss = old2[i].copy();
			        // Copied ScaleSpans are given the measured scale passed in.
			        if(ss instanceof ScaleSpan){ 
    					((ScaleSpan)ss).setMeasuredScale(scale);
    				}
			        result.setSpan(ss, start_, end_, old2[i].getTypeId());
        		}catch(Exception e){}        		
        	}
        }else{
        	return new FiiSpannableStringBuilder();
        }
        return result;
    }
    
	/**
	 * Underlined text colored with the link color from AppSettings.load(null).
	 */
	public static final SpannableStringBuilder createUnderlinedText(String text){
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		ssb.setSpan(new UnderlineSpan(), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(AppSettings.load(null).linkColor), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb; 
	}
	
	public static final SpannableStringBuilder createColoredText(String text,int color){
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		ssb.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb; 
	}
	
	/**
	 * Covers all of text with span, using the span's own flags; used for the single U+FFFC object
	 * characters that carry list, checkbox and divider spans.
	 */
	public static FiiSpannableStringBuilder createSpannedText(String text, SerializableSpan span){
		FiiSpannableStringBuilder sps = new FiiSpannableStringBuilder(text);
		sps.setSpan(span, 0, sps.length(), span.getTypeId());
		return sps;
	}
	
	/**
	 * Deletes leading spaces, tabs and line breaks only (other Unicode blanks stay); not recorded.
	 */
	public static final void trimLeadingWhitespace(SpannableStringBuilder ssb){
		if(ssb.length()==0)return;
        int zhuan =0;
        for(;zhuan<ssb.length();zhuan++){
            char oz = ssb.charAt(zhuan);
            if(oz!=' ' && oz!='\t' && oz!='\n')break;            
        }
        if(zhuan!=0){
            try{
                ssb.delete(0,zhuan);
            }catch(Exception e){}
        }
	}		
	
	/**
	 * Deletes trailing spaces, tabs and line breaks, recording the deletion as an insert of 0 over
	 * the removed run when a recorder is given (the cast then needs a FiiSpannableStringBuilder).
	 * zhuan ends as the first removable index: "ab \n" gives 2, deleting 2..4. An all-blank text
	 * gives 0 and is emptied. Returns whether anything was removed.
	 */
	public static final boolean trimTrailingWhitespace(EditRecorder recorder,SpannableStringBuilder ssb){
		if(ssb.length()==0)return false;
        int zhuan =ssb.length()-1;
        for(;zhuan>=0;zhuan--){
            char oz = ssb.charAt(zhuan);
            if(oz!=' ' && oz!='\t' && oz!='\n')break;            
        }
        if(zhuan<0)zhuan=0;
        else
        	zhuan++;
        if(zhuan<ssb.length()){
        	if(recorder!=null){
        		recorder.recordInsert(zhuan, ssb.length()-zhuan, 0, (FiiSpannableStringBuilder)ssb);
        	}
            try{
                ssb.delete(zhuan, ssb.length());
            }catch(Exception e){}
            return true;
        }
        return false;
	}
	
	/**
	 * Scales a range by a factor relative to its current size. sca and sca2 are the largest and
	 * smallest percentages among Transformable widths and ScaleSpans in the range. With none, the
	 * factor is clamped to 0.33..4 on a base of 100; otherwise it is clamped so sca*scale stays
	 * within 33..400. Example: sca 150 and scale 3 would give 450, so scale becomes 400/150 and
	 * the result is 400. Every span then gets the same new percentage through applyScalePercent.
	 */
	public static final boolean resizeText(EditRecorder recorder,FiiSpannableStringBuilder text,int start,int end, float scale){
    	SerializableSpan[] ss = text.getSpans(start,end, SerializableSpan.class);
    	int sca = Integer.MIN_VALUE;
    	int sca2 = Integer.MAX_VALUE;
    	for(int i=0;i<ss.length;i++){
    		if(ss[i] instanceof Transformable){
    			int scale2 = ((Transformable)ss[i]).getWidth();
    			if(scale2>sca){
    				sca = scale2;
    			}
    			if(scale2<sca2){
    				sca2 = scale2;
    			}
    		}else if(ss[i] instanceof ScaleSpan){
    			int scale2 = ((ScaleSpan)ss[i]).getPercent();
    			if(scale2>sca){
    				sca = scale2;
    			}
    			if(scale2<sca2){
    				sca2 = scale2;
    			}
    		}
    	}
    	if(sca==Integer.MIN_VALUE){
    		if(scale>4){
    		    scale = 4;
    		}
    		if(scale<0.33f){
    		    scale = 0.33f;
    		}
    		sca=100;
    		sca2=100;
    	}else{
    		if(sca*scale< 33){
    		    scale = 33/(float)sca;
    		}
    		if(sca*scale>400){
    		    scale = 400/(float)sca;
    		}
    	}    		    
		// A factor of exactly 1 over mixed sizes returns false without recording or changing
		// anything; over uniform sizes it still records and rewrites them.
		if(scale==1 && sca2!=sca){
			return false;
		}
		recorder.recordReplace(start, end, text);					
		// Truncated to int and snapped to 100 within 99..101, so 1.2 on an unscaled range gives
		// 120.
		int scale2 = (int)(scale*sca);
		if(scale2>98 && scale2<102){
			scale2 = 100;
		}
		applyScalePercent(ss, text, start,end,scale2);
		return true;
	}

	/**
	 * Replaces start..end of the current buffer with text_, recorded as insert-or-delete with
	 * style preservation, then re-applies text_'s character spans; nothing happens when end is
	 * past the buffer or no selection loads. No applyParagraphFormat runs here.
	 */
	public final void replaceRange(CharSequence text_,int start,int end){
		if(!loadSelection())return;
		if(end<=text.length()){
			noteBase.toolHandler.recordInsertOrDelete(start, end-start,text_.length(), text, true);
			replaceText(noteBase, text, start, end, text_);
			copyStylesFrom(text_,start, true,false);
			if(noteBase.editor==editText){
				AppSettings.currentHint.textDirty = true;
			}else{
				AppSettings.currentHint.document.dirty=true;
			}
			noteBase.historyHolder.scheduleSave();
		}	
	}
	
	public final void attachFile(File f,String subPath){
		
		if(f.length()>10485760L){	
			noteBase.showKeyboardForMode();
			FiiSpannableStringBuilder ss2 = new FiiSpannableStringBuilder(f.getName());
			ss2 = LinkSpan.appendLink(ss2, "file://"+f.getAbsolutePath(), 3, 7);
			replaceSelectionStyled(ss2,true,false);
			noteBase.topMenu.show(noteBase.getString(R.string.prompt_soft_link),null, null, null,null,null, true,false,false,0,true);			
		}else{
			String ext = AppUtils.getExtension(f.getName());	 						
			String mime = noteBase.settingsHolder.getTypeForExt(ext); 
			int type = mediaTypeCode(mime);			
   
	    	new ProgressTaskDialog(noteBase,R.string.prompt_processing,-1,new FileLoadTask(this,f,subPath,type)).show();
		}
	}
	
	
	/**
	 * Replaces the selection with text_; preserveStyle re-applies text_'s character spans and
	 * trimTitle runs applyParagraphFormat. Returns the selection start, or -1 when no selection
	 * loads.
	 */
	public final int replaceSelectionStyled(CharSequence text_,boolean preserveStyle,boolean trimTitle){
		if(!loadSelection())return -1;		
		noteBase.toolHandler.recordInsertOrDelete(selectionStart, selectionEnd-selectionStart,text_.length(), text, preserveStyle);
		replaceText(noteBase, text, selectionStart, selectionEnd, text_);
		copyStylesFrom(text_,selectionStart, preserveStyle,trimTitle);
		if(noteBase.editor==editText){
			AppSettings.currentHint.textDirty = true;
		}else{
			AppSettings.currentHint.document.dirty=true;
		}
		noteBase.historyHolder.scheduleSave();		
		return selectionStart;
	}
		
    /**
     * Two recorded steps: text_ is inserted over the selection, then replaced by text_2, whose
     * spans and paragraph format are applied. A null text_2 means an empty replacement for a bare
     * caret, but with text selected the call returns the start without touching anything. Returns
     * the selection start, or -1.
     */
    public final int replaceSelection(CharSequence text_,CharSequence text_2,boolean preserveStyle){
		if(!loadSelection())return -1;
		if(text_2==null){
			if(selectionStart==selectionEnd){
				text_2 = "";	 			
			}else{
				return selectionStart;
			}				
		}
		noteBase.toolHandler.recordInsert(selectionStart, selectionEnd-selectionStart,text_.length(), text);
		replaceText(noteBase, text, selectionStart, selectionEnd, text_); 
		noteBase.toolHandler.disableCompress();
		
		noteBase.toolHandler.recordInsertOrDelete(selectionStart, text_.length(),text_2.length(), text, preserveStyle);
		replaceText(noteBase, text, selectionStart, selectionStart+text_.length(), text_2);   
		
		copyStylesFrom(text_2,selectionStart, preserveStyle,true);
		
		if(noteBase.editor==editText){
	    	AppSettings.currentHint.textDirty = true;            
	    }else{
	    	AppSettings.currentHint.document.dirty=true;
	    }
	    noteBase.historyHolder.scheduleSave();    
	    return selectionStart; 
	}
	    	 
	/**
	 * Only when styled and text_2 is a SpannableStringBuilder with app spans: character formatting
	 * in the destination range is cleared without recording (flip true leaves Editable2 spans
	 * alone), then text_2's character-style span objects are attached at their offsets shifted by
	 * start, skipping any outside the range. With trimTitle, applyParagraphFormat follows, keeping
	 * character styles when styled is true.
	 */
	private void copyStylesFrom(CharSequence text_2,int start,boolean styled,boolean trimTitle){
		
		if(styled==true && (text_2 instanceof SpannableStringBuilder)){
			SerializableSpan[] spans = ((SpannableStringBuilder)text_2).getSpans(0, text_2.length(),SerializableSpan.class);
	 		if(spans.length>0){  	
	 			applyStylesMatrix(null,text, start, text_2.length()+start, true);
	    		for(int i=0;i<spans.length;i++){    	
	    			if(spans[i] instanceof FiiStrikethroughSpan || spans[i] instanceof FiiUnderlineSpan
	    			|| spans[i] instanceof ScaleSpan || spans[i] instanceof BackgroundSpan
	    			|| spans[i] instanceof CharDataBlock || spans[i] instanceof ColorSpan
	    			|| spans[i] instanceof BoldStyleSpan || spans[i] instanceof BoldItalicSpan || spans[i] instanceof ScriptSpan
	    			|| spans[i] instanceof TextEffectSpan){
	    				int s = start+((SpannableStringBuilder)text_2).getSpanStart(spans[i]);	
	    		 		 int e = ((SpannableStringBuilder)text_2).getSpanEnd(spans[i])+start;
	    				if(e>s && s>=start && e<=text_2.length()+start){							
	    					text.setSpan(spans[i], s, e, spans[i].getTypeId());  
	    				}							
	    			}							
	   		 	}
	    	} 
		}
		
		if(trimTitle){
			applyParagraphFormat(text,start,text_2.length(),styled);
		}
	}	
	
	/**
	 * Widens the selection one step and returns true when the result covers the whole text. A
	 * selection holding a line break becomes select-all. Within one line: a selection of only
	 * brackets and blanks grows over neighbouring ones; one starting with them shrinks to its
	 * inner content; one ending on them has those trimmed; a plain word grows to the nearest
	 * bracket, blank or line break; and when nothing changes, the whole line is selected. The
	 * editor is redrawn in every case.
	 */
	public final boolean expandSelectionToLine(){
		if(!loadSelection() || text.length()==0 || selectionStart==selectionEnd)return false;
		if(selectionStart==0 && selectionEnd==text.length())return true;
		try{
			if(TextUtils.indexOf(text, '\n',selectionStart,selectionEnd)==-1){
				char s = text.charAt(selectionStart);				
				if(s=='\n'){
					return selectCurrentLine();
				}
				// Leading bracket or blank: selectionStart2 becomes the first other character
				// inside the selection.
				if(isBracketOrSpace(s)){
					int selectionStart2 = selectionStart+1;
					for(;selectionStart2<selectionEnd;selectionStart2++){
						char s2 = text.charAt(selectionStart2);
						if(!isBracketOrSpace(s2)&& s2!='\n')break;
					}
					// The selection is only brackets and blanks: grow outward over more of them. A
					// grown edge stops short of a line break so the selection stays on its line; a
					// side that does not move is marked -1, and if neither moves the line is
					// selected.
					if(selectionStart2==selectionEnd){
						int pos = selectionStart-1;
						for(;pos>=0;pos--){
							char s2 = text.charAt(pos);
							if(!isBracketOrSpace(s2)&& s2!='\n')break;			
						}
						int newStart;
						if(pos+1!=selectionStart){
    						if(text.charAt(pos+1)=='\n'){
    							pos++;						
    						}
    						newStart = pos+1!=selectionStart? pos+1:-1;
						}else{
							newStart = -1;
						}
						
						int selectionEnd2 = selectionEnd;
						for(;selectionEnd2<text.length();selectionEnd2++){
							char s2 = text.charAt(selectionEnd2);
							if(!isBracketOrSpace(s2)&& s2!='\n')break;			
						}	
						if(selectionEnd2!=selectionEnd){
    						if(text.charAt(selectionEnd2-1)=='\n'){
    							selectionEnd2--;						
    						}
    						if(selectionEnd2==selectionEnd){
    							selectionEnd2 = -1;
    						}
						}else{
							selectionEnd2 = -1;
						}
						if(selectionEnd2==-1 && newStart==-1){
	    				   return selectCurrentLine();
						}
						
						if(newStart==-1)newStart=selectionStart;
						if(selectionEnd2==-1)selectionEnd2=selectionEnd;	
						Selection.setSelection(text, newStart, selectionEnd2);
						return selectsWholeText(newStart, selectionEnd2);
					}
					// Shrink to the content between leading and trailing brackets or blanks; if
					// nothing remains, select the line.
					int selectionEnd2 = selectionEnd-1;
					for(;selectionEnd2>selectionStart2;selectionEnd2--){
						char s2 = text.charAt(selectionEnd2);
						if(!isBracketOrSpace(s2)&& s2!='\n')break;
					}
					selectionEnd2++;
					if(selectionEnd2<=selectionStart2){
						return selectCurrentLine();
					}
					Selection.setSelection(text, selectionStart2, selectionEnd2);
					return selectsWholeText(selectionStart2, selectionEnd2);
				}
				if(selectionEnd>0){
					char s2 = text.charAt(selectionEnd-1);
					if(s2=='\n'){
						return selectCurrentLine();
					}
					if(isBracketOrSpace(s2)){	
						int selectionEnd2 = selectionEnd-2;
						for(;selectionEnd2>selectionStart;selectionEnd2--){
							char s3 = text.charAt(selectionEnd2);
							if(!isBracketOrSpace(s3) && s3!='\n')break;
						}
						selectionEnd2++;
						Selection.setSelection(text, selectionStart, selectionEnd2);
						return selectsWholeText(selectionStart, selectionEnd2);
					}
				}
				// Word case: extend both ends to the nearest bracket, blank or line break.
				// Example: "foo(bar)" with 5..6 selected grows to 4..7, "bar"; calling again finds
				// no growth and selects the whole line.
				int selectionStart2 = selectionStart-1;
				for(;selectionStart2>=0;selectionStart2--){
					s= text.charAt(selectionStart2);
					if(isBracketOrSpace(s) || s=='\n')break;														
				}
				selectionStart2++;
				int selectionEnd2 = selectionEnd;
				for(;selectionEnd2<text.length();selectionEnd2++){
					char s2 = text.charAt(selectionEnd2);
					if(isBracketOrSpace(s2) || s2=='\n')break;
				}
				if(selectionEnd2>selectionStart2 && (selectionEnd2!=selectionEnd || selectionStart2!=selectionStart)){
					Selection.setSelection(text, selectionStart2, selectionEnd2);
					return selectsWholeText(selectionStart2, selectionEnd2);
				}
				return selectCurrentLine();
			}
			Selection.selectAll(text);	
			return true;
		}finally{
			noteBase.editor.invalidate();
		}
	
	}
	
	/**
	 * Character.isSpaceChar covers Unicode space separators such as the no-break space but not tab
	 * or line break, so callers test '\n' on their own; full-width brackets count too.
	 */
	private static boolean isBracketOrSpace(final char s){
		return Character.isSpaceChar(s) || 
		s=='(' || s==')' || s=='[' || s==']' || s=='{' || s=='}'
		||s=='（'||s=='）'||s=='【'||s=='】'||s=='『'||s=='』';
	}
	
	/**
	 * Returns whether the range is the whole text, except that a range forming exactly one line
	 * with a single CheckboxSpan at its start opens the color menu for that checkbox and returns
	 * false.
	 */
	private boolean selectsWholeText(int selectionStart2,int selectionEnd2){
		if(selectionStart2==0 || text.charAt(selectionStart2-1) == '\n') {					 
			if(selectionEnd2==text.length() || text.charAt(selectionEnd2) == '\n') {
				 if(TextUtils.indexOf(text, '\n',selectionStart2,selectionEnd2)==-1){
					 CheckboxSpan[] spans = text.getSpans(selectionStart2, selectionStart2, CheckboxSpan.class);
					 if(spans.length==1){									
						 noteBase.showTextColorMenu(spans[0],editText);
						 return false;					
					 }else{
						 return selectionEnd2-selectionStart2==text.length();
					 }
				 }else{
	    			 return selectionEnd2-selectionStart2==text.length();
				 }
			}else{
				 return selectionEnd2-selectionStart2==text.length();
			}
		}else{
   			 return selectionEnd2-selectionStart2==text.length();
		}
	}
		
	/**
	 * Selects the lines the selection touches, including the last line's break. The end scan
	 * starts at selectionEnd-1, so a selection ending just after a break stays off the next line.
	 * When those lines were already selected, the whole text is selected and true returned. Lines
	 * starting with a single checkbox are selected without the trailing break and open that
	 * checkbox's color menu, returning false; otherwise the result says whether the whole text is
	 * now selected.
	 */
	private boolean selectCurrentLine(){
		boolean needMenu = false;
		char s = text.charAt(selectionStart);
		int selectionStart2 = selectionStart-1;
		for(;selectionStart2>=0;selectionStart2--){
			s= text.charAt(selectionStart2);
			if(s=='\n')break;														
		}
		
		selectionStart2++;
		int selectionEnd2 = selectionEnd-1;
		for(;selectionEnd2<text.length();selectionEnd2++){
			s = text.charAt(selectionEnd2);
			if(s=='\n')break;
		}
		if(selectionEnd2<text.length())selectionEnd2++;
		if(selectionStart2==selectionStart && selectionEnd2==selectionEnd){
			Selection.selectAll(text);
			needMenu = true;
		}else{
			int selectionEnd3 = (selectionEnd2==text.length() && text.charAt(selectionEnd2-1) != '\n')? selectionEnd2:selectionEnd2-1;
			if(selectionEnd3>selectionStart2) {
				 CheckboxSpan[] spans = text.getSpans(selectionStart2, selectionStart2, CheckboxSpan.class);
				 if(spans.length==1){
					 Selection.setSelection(text, selectionStart2, selectionEnd3);
					 noteBase.showTextColorMenu(spans[0],editText);
					 return false;
				 }
			}
			
			Selection.setSelection(text, selectionStart2,selectionEnd2);
			needMenu = selectionEnd2-selectionStart2==text.length();
		}
		return needMenu;		
	}
	
	/**
	 * Maps a MIME type's top-level prefix to a code: video 2, audio 3, image 5, and 1 for anything
	 * else or null.
	 */
	public static int mediaTypeCode(String mime){
		return ((mime!=null && mime.startsWith("video"))?  2:((mime!=null && mime.startsWith("image"))?  5:(((mime!=null && mime.startsWith("audio"))?  3:1))));
	}

	/**
	 * Public form of replaceText that leaves isZoomed cleared afterwards.
	 */
	public static void replaceText(FiiNoteBase noteBase_,FiiSpannableStringBuilder text,int start,int end,CharSequence text_){
		replaceText(noteBase_,text,start,end,text_,false);
	}
	
	/**
	 * Undo and redo put a range back with replaceText, but whole lines keep the alignments of
	 * text_: their own were cut with them, unless an alignment around the range outlives the cut.
	 */
	public static void replaceRange(FiiNoteBase noteBase_,FiiSpannableStringBuilder text,int start,int end,CharSequence text_){
		// Whole lines: the range starts at a line start and ends after a break or at the text end.
		// Example: in "a\nb\nc", 2..4 ("b\n") qualifies and 1..3 does not. An alignment span
		// reaching past both ends of the range sends the edit through replaceText instead.
		boolean wholeLines = (start==0 || text.charAt(start-1)=='\n') && (end==text.length() || text.charAt(end-1)=='\n');
		for(AlignmentSpan a:text.getSpans(start, end, AlignmentSpan.class)){
			if(text.getSpanStart(a)<start && text.getSpanEnd(a)>end)wholeLines = false;
		}
		if(!wholeLines || text_.length()==0){
			replaceText(noteBase_,text,start,end,text_);
			return;
		}
		// Here text_ is inserted untouched, so its alignment spans reach the buffer; the caret is
		// moved to end first and errors are swallowed.
		noteBase_.isZoomed = true;
		try{
			Selection.setSelection(text, end);
			text.replace(start, end, "");
			text.replace(start, start, text_);
		}catch(Exception e){
		}finally{
			noteBase_.isZoomed = false;
		}
	}
	
	/**
	 * Core replace. The caret is parked at end first. A non-empty insert deletes the old range
	 * under setLock and then inserts at start; an empty insert is a plain delete; an empty range
	 * with empty text does nothing. Errors are swallowed, and isZoomed is left at restoreZoomed,
	 * so callers passing true must clear it themselves.
	 */
	private static void replaceText(FiiNoteBase noteBase_,FiiSpannableStringBuilder text,int start,int end,CharSequence text_,boolean restoreZoomed){
		noteBase_.isZoomed = true;
		try{
			if(text_.length()!=0){
				Selection.setSelection(text, end);
				if(end>start){
					text.setLock(true);
					try{
						text.replace(start, end, "");
					}catch(Exception e){}
					text.setLock(false);
				}
				if(text_ instanceof SpannableStringBuilder){
					// an alignment covering the whole inserted text is dropped
					SpannableStringBuilder ssb = (SpannableStringBuilder)text_;
					AlignmentSpan[] aligns = ssb.getSpans(0, ssb.length(), AlignmentSpan.class);
					if(aligns.length!=0){
						// This edits the caller's builder: a lone ALIGN_NORMAL span is removed,
						// and when the last span returned covers all of text_, every alignment
						// span in it is removed.
						AlignmentSpan last = aligns[aligns.length-1];
						if(aligns.length==1 && last.getAlignment()==Layout.Alignment.ALIGN_NORMAL){
							ssb.removeSpan(last);
						}else if(ssb.getSpanStart(last)<=0 && ssb.getSpanEnd(last)>=ssb.length()){
							for(int i=0;i<aligns.length;i++){
								ssb.removeSpan(aligns[i]);
							}
						}
					}
				}
				text.replace(start, start, text_);
			}else if(start!=end){
				Selection.setSelection(text, end);
				text.replace(start, end, "");
			}
		}catch(Exception e){
		}finally{
			noteBase_.isZoomed = restoreZoomed;
		}
	}
	
	/**
	 * Runs the Clickable span at pos that comes last in getSpans order, after calling getIndex on
	 * each one, then puts the caret at pos and returns true. Without one, the toolbar style state
	 * is synced to pos and false is returned.
	 */
	public static boolean handleClickAt(FiiNoteBase noteBase_,FiiEditText editText_,int pos){
		FiiSpannableStringBuilder text_ = (FiiSpannableStringBuilder)editText_.getText();
		Clickable[] spans = text_.getSpans(pos, pos, Clickable.class);
		Clickable first = null;
		for(int i=spans.length-1;i>=0;i--){
			spans[i].getIndex();
			if(first==null){
				first = spans[i];
			}
		}
		if(first!=null){
			first.onClick(editText_);
			try{
				Selection.setSelection(text_, pos);
			}catch(Exception e){}
			return true;
		}
		noteBase_.editor.textInput.updateStyleState(text_, pos, false);
		return false;
	}
	
	// Returns the position of the numbered-list object that follows the next line break, or -1
	private static int findLineContentStart(FiiSpannableStringBuilder eb,int pos,int number){
		boolean beforeBreak = true;
		// Phase one skips to just past the next line break; phase two skips spaces and tabs. The
		// first other character succeeds only as an object carrying a NumberedListSpan whose
		// updateIndex(number) returns true; anything else, or the text end, gives -1.
		while(true){
			if(pos>=eb.length()){
				return -1;
			}
			char c = eb.charAt(pos);
			if(beforeBreak){
				if(c=='\n'){
					beforeBreak = false;
				}
			}else if(c!=' ' && c!='\t'){
				if(c=='\ufffc'){
					NumberedListSpan[] spans = eb.getSpans(pos, pos, NumberedListSpan.class);
					if(spans.length!=0 && spans[spans.length-1].updateIndex(number)){
						return pos;
					}
				}
				return -1;
			}
			pos++;
		}
	}

	/**
	 * Toggles a script level on the selection. If a ScriptSpan truly overlapping it (not merely
	 * touching an end) already has this level, all ScriptSpans are cut from the range and none
	 * added; otherwise they are cut and one ScriptSpan(level) covers the range, so one level
	 * replaces the other. Example: selection 3..6 with a same-level span at 6..9 does not count as
	 * already set.
	 */
	public void setScriptLevel(int level){
		if(!loadSelection())return;	
		if(selectionStart==selectionEnd)return;
		EditRecorder r = noteBase.toolHandler;
		FiiSpannableStringBuilder text = this.text;
		int selectionStart = this.selectionStart;
		int selectionEnd = this.selectionEnd;
		
		boolean toggle = true;
		ScriptSpan[] sps = text.getSpans(selectionStart, selectionEnd, ScriptSpan.class);
		for(int i=0;i<sps.length;i++){
			int spanStart = text.getSpanStart(sps[i]);
			int spanEnd = text.getSpanEnd(sps[i]);
			if(!(spanStart>=selectionEnd || spanEnd<=selectionStart)  && sps[i].position==level){
				toggle = false;
				break;
			}
		}					  
		r.recordReplace(selectionStart, selectionEnd, text);
				
		for(int i=0;i<sps.length;i++){
			removeSpanRange(text,sps[i],selectionStart,selectionEnd);
		}
		if(toggle){			
			try{
				SerializableSpan ss2 = new ScriptSpan(level);
				text.setSpan(ss2, selectionStart, selectionEnd, ss2.getTypeId());
			}catch(Exception e){}
		}
	}
	
	/**
	 * Recorded: sets the selection to scale percent through applyScalePercent; an empty selection
	 * does nothing.
	 */
	public final void applySpanStyle(int scale){
		if(!loadSelection())return;	
		if(selectionStart==selectionEnd)return;
		noteBase.toolHandler.recordReplace(selectionStart, selectionEnd,text);
		applyScalePercent(text.getSpans(selectionStart,selectionEnd, SerializableSpan.class),text,selectionStart,selectionEnd,scale);				    	
	}
	
	/**
	 * Called on text just inserted at start, lengthCount long. Unless preserveChar, the range's
	 * color, size, underline, bold and italic are made to match the toolbar state, and a range
	 * forming a whole single line gets an alignment span. Then a single typed space may turn a
	 * list marker into a list object, and a single typed line break may turn a repeated-symbol
	 * line into a divider or carry the previous line's indentation and list marker onward. Errors
	 * are swallowed; isZoomed is cleared and the toolbar refreshed in finally.
	 */
	public final void applyParagraphFormat(FiiSpannableStringBuilder eb,int start,int lengthCount,boolean preserveChar){
	    noteBase.isZoomed = true; 
	    boolean updateMenu = false;
    	try{
    		// An empty range has nothing to format; finally still clears isZoomed.
    		if(lengthCount==0)return;			    		  
    		char FIRST_C = eb.charAt(start);
    		if(!preserveChar){
    			SerializableSpan[] old2 = eb.getSpans(start, start+lengthCount, SerializableSpan.class);
				boolean bold = true;
				boolean italic=true;
				boolean color = true;				
				boolean szspan = true;
				boolean underline = true;	
				
				int textColor = noteBase.colorPicker.getCurrentColor();							
		    	AppSettings.currentHint.ensureLoaded();
				
				// Spans are scanned last to first and only the first of each kind decides: one
				// that disagrees with the toolbar is cut out and, for color and size, replaced
				// with the current value unless that value is the default (PaintPool.blackColor,
				// or 100 percent). Kinds never met are added below when the toolbar has them on.
				for(int i=old2.length-1;i>=0;i--){
					SerializableSpan s = old2[i];
					if(color && s instanceof ColorSpan){
						if(((ColorSpan)s).color!=textColor){
							removeSpanRange(eb,s,start,start+lengthCount);
							if(textColor!=PaintPool.blackColor){
								SerializableSpan ss = new ColorSpan(textColor);										
								eb.setSpan(ss, start,start+lengthCount, ss.getTypeId());
							}
						}
						color = false;
					}else if(szspan && s instanceof ScaleSpan){
						if(((ScaleSpan)s).getPercent()!=AppSettings.alignPercent){
							removeSpanRange(eb,s,start,start+lengthCount);
							if(100!=AppSettings.alignPercent){
								SerializableSpan ss = new ScaleSpan(AppSettings.alignPercent);
								eb.setSpan(ss, start,start+lengthCount, ss.getTypeId());
							}
						}
						szspan = false;
					}else	if(underline && s instanceof FiiUnderlineSpan){
						// A single typed line break drops underline from the range and switches
						// the toolbar's underline flag off; the menu is refreshed in finally.
						if(!AppSettings.alignFlagB || lengthCount==1 && FIRST_C=='\n'){
							if(AppSettings.alignFlagB){
								AppSettings.alignFlagB = false;
								updateMenu = true;
							}
							removeSpanRange(eb,s,start,start+lengthCount);		
						}
						underline = false;
					}else if(bold && s instanceof BoldStyleSpan){
						// Bold follows AppSettings.alignPending and italic follows
						// AppSettings.alignFlagA, as the spans added below show.
						if(!AppSettings.alignPending){
							removeSpanRange(eb,s,start,start+lengthCount);
						}
						bold = false;
					}else if(italic && s instanceof BoldItalicSpan){
						if(!AppSettings.alignFlagA){
							removeSpanRange(eb,s,start,start+lengthCount);
						}
						italic = false;
					}					
				}
				if(color && textColor!=PaintPool.blackColor){
					SerializableSpan cs = new ColorSpan(textColor);
					eb.setSpan(cs, start,start+lengthCount,cs.getTypeId());
				}
				if(szspan && 100!=AppSettings.alignPercent){
					SerializableSpan ss = new ScaleSpan(AppSettings.alignPercent);
					eb.setSpan(ss, start,start+lengthCount,ss.getTypeId());
				}	
				if(underline && AppSettings.alignFlagB){
					SerializableSpan ss = new FiiUnderlineSpan();
					eb.setSpan(ss, start,start+lengthCount,ss.getTypeId());
				}
				if(bold && AppSettings.alignPending){
					SerializableSpan ss = new BoldStyleSpan();
					eb.setSpan(ss, start,start+lengthCount,ss.getTypeId());
				}
				if(italic && AppSettings.alignFlagA){
					SerializableSpan ss = new BoldItalicSpan();
					eb.setSpan(ss, start,start+lengthCount,ss.getTypeId());
				}
    		}
    		// a whole single line gets the current alignment
    		if((start==0 || eb.charAt(start-1)=='\n') && FIRST_C!='\n'
	    		  && (eb.length()-(lengthCount)==start || eb.charAt(start+lengthCount)=='\n')){
	    		// Reused only when the previous span starts here, so repeated calls for the same
	    		// line update one span; setSpan then moves it over the new range.
	    		if(alignSpan==null){
	    			alignSpan = new FiiAlignmentSpan(AppSettings.lastAlignment);
	    		}else{
	    			if(start==eb.getSpanStart(alignSpan)){
	    				alignSpan.alignment = AppSettings.lastAlignment;
	    			}else{
	    				alignSpan = new FiiAlignmentSpan(AppSettings.lastAlignment);
	    			}
	    		}
	    		eb.setSpan(alignSpan,start,start+lengthCount,alignSpan.getTypeId());
	    	}
	    		
    		if(preserveChar)return;			    		
    		if(lengthCount!=1)return;
    		
    		if(FIRST_C==' '){
    			// a typed list marker such as "1. ", "a. ", ". " or "v " becomes a list object
    			if(start==0)return;
    			// mark is the character before the space: . 。 , ， 、 may start a numbered list and
    			// . 。 alone a dot marker, v or V alone a checkbox; the scan below decides which.
    			char mark = eb.charAt(start-1);
    			if(mark!='.' && mark!='。' && mark!=',' && mark!='，' && mark!='、' && mark!='v' && mark!='V')return;
    			boolean checkbox = mark=='v' || mark=='V';
    			int type =0;
    			char c=0;
    			int charStart2 = start-2;
    			int num = -1;
    			// Walks left from the character before mark. Non-checkbox markers accept a run of
    			// ASCII digits (type 1), or exactly one lowercase letter (3), uppercase letter
    			// (2), character accepted by indexOfHanDigit (4) or by indexOfFormalDigit (5),
    			// with its value in num. The run must be preceded by a blank, a line break, the
    			// text start, or a line-style object that starts its line.
    			while(charStart2>=0){
    			    c = eb.charAt(charStart2);
    			    if(c=='\n' || c==' ' || c=='\t')break;	    				   
    			    if(!checkbox){
    				   	if((type==0 || type==1) && c>='0' && c<='9'){
	    				    type=1;    				
	    				    charStart2--;
	    				    continue;
    				   	}
    				   	if(type==0 && c>='a' && c<='z'){
    				   		type = 3;
	    				    num = (c-'a')+1;
	    				    charStart2--;
	    				    continue;
    				   	}
    				   	if(type==0 && c>='A' && c<='Z'){
    				   		type = 2;
	    				   	num = (c-'A') + 1;
	    				   	charStart2--;
	    				   	continue;
    				   	}
    				   	if(type==0 && (num = NumberedListSpan.indexOfHanDigit(c))!=-1){
    				   		type = 4;
	    				   	charStart2--;
	    				   	continue;
    				   	}
    				   	if(type==0){
    				   		num = NumberedListSpan.indexOfFormalDigit(c);
    				   		if(num!=-1){
    				   			type = 5;
    				   			charStart2--;
    				   			continue;
    				   		}
    				   	}
    			    }
    			    if(c!='\ufffc')return;
    			    c = charStart2==0? '\n':eb.charAt(charStart2-1);
    			    if(c!='\n' || eb.getSpans(charStart2,charStart2,LineStyleSpan.class).length<=0)return;
    			    break;
    			}
    			// Stopped on a blank: everything before it on the line must be blanks, optionally
    			// after a line-style object at the line start; c then counts as a line break.
    			if(c==' ' || c=='\t'){
    				int pos = charStart2-1;
    				while(pos>=0){
    					char c2 = eb.charAt(pos);
    					if(c2=='\n')break;
    					if(c2==' ' || c2=='\t'){
    						pos--;
    						continue;
    					}
    					if(c2!='\ufffc' || (pos==0? '\n':eb.charAt(pos-1))!='\n'
    							|| eb.getSpans(pos,pos,LineStyleSpan.class).length<=0)return;
    					break;
    				}
    				c = '\n';
    			}
    			if(c!='\n' && charStart2>=0)return;
    			SpannableStringBuilder zs;
    			// There are marker characters between the run's start and mark.
    			if(charStart2+1<start-1){
    				if(checkbox)return;
    				if(type==1){
    					// A leading zero is refused when more digits follow, so "01. " stays text
    					// while "0. " converts; a digit run too long for int throws and is
    					// swallowed by the catch below.
    					if(eb.charAt(charStart2+1)=='0' && charStart2+2<start-1)return;
    					num = Integer.parseInt(TextUtils.substring(eb, charStart2+1,start-1));
    					zs = createSpannedText("\ufffc",new NumberedListSpan(1,num,AppSettings.alignFlagA,0,null));
    				}else{
    					// The ninth letter, 'I' or 'i', is read as type 7 or 6 with number 1
    					// instead of letter 9.
    					if(type==2 && num==9){
    						type = 7;
    						num = 1;
    					}
    					if(type==3 && num==9){
    						type = 6;
    						num = 1;
    					}
    					zs = createSpannedText("\ufffc",new NumberedListSpan(type,num,AppSettings.alignFlagA,0,null));
    				}
    			}else if(!checkbox){
    				if(mark!='.' && mark!='。')return;
    				zs = createSpannedText("\ufffc",new DotMarkerSpan(0,null));
    			}else{
    				zs = createSpannedText("\ufffc",new CheckboxSpan(0,null));
    			}
    			// The marker, mark and typed space (charStart2+1 through start) become one object
    			// character. Example: typing a space after "12." at the text start replaces 0..4
    			// with an object carrying NumberedListSpan(1, 12, ...).
    			noteBase.toolHandler.disableCompress();
    			noteBase.toolHandler.recordInsert(charStart2+1, start-charStart2, zs.length(), eb);
    			replaceText(noteBase,eb, charStart2+1, start+1, zs);
    			return;
    		}
    		
    		// The rest handles a single typed line break.
    		if(FIRST_C!='\n')return;
    		if(start==0)return;
    		
    		// three or more of - _ * = # on a line become a divider
    		int pos = start-1;
    		int count = 0;
    		int kind = 0;
    		// Counts a run of one symbol back from the break; a different symbol or other
    		// character resets kind unless the run reaches a line break, and reaching the text
    		// start keeps it. Example: "---" then Enter at 3 gives count 3 and pos -1, so 0..4,
    		// break included, becomes one LineStyleSpan(1) object.
    		for(;pos>=0;pos--){
    			char c = eb.charAt(pos);
    			int k = c=='-'? 1:(c=='_'? 2:(c=='*'? 3:(c=='='? 4:(c=='#'? 5:0))));
    			if(k!=0 && (kind==0 || kind==k)){
    				kind = k;
    				count++;
    			}else{
    				if(c!='\n'){
    					kind = 0;
    				}
    				break;
    			}
    		}
    		if(kind!=0 && count>=3){
    			noteBase.toolHandler.disableCompress();
    			SpannableStringBuilder zs = createSpannedText("\ufffc",new LineStyleSpan(kind));
    			noteBase.toolHandler.recordInsert(pos+1, start-pos, zs.length(), eb);
    			replaceText(noteBase,eb, pos+1, start+1, zs);
    			return;
    		}
    		
    		// a new line repeats the indentation and list marker of the previous line
    		int lineStart = TextUtils.lastIndexOf(eb,'\n',start-1)+1;
    		if(lineStart==start)return;
    		if(eb.charAt(lineStart)=='\ufffc' && eb.getSpans(lineStart,lineStart,LineStyleSpan.class).length>0){
    			lineStart++;
    		}
    		int zhuan = lineStart;
    		char oz = 0;
    		for(;zhuan<start;zhuan++){
    			oz = eb.charAt(zhuan);
    			if(oz!=' ' && oz!='\t')break;
    		}
    		// A line of only blanks: the blanks and the new break are deleted, ending the
    		// indentation; the recorded length start+1-lineStart covers both.
    		if(zhuan==start){
    			if(zhuan>lineStart){
    				noteBase.toolHandler.disableCompress();
    				noteBase.toolHandler.recordInsert(lineStart, start+1-lineStart, 0, eb);
    				eb.delete(lineStart,start+1);
    			}
    			return;
    		}
    		SpanProvider[] msp = null;
    		if(oz=='\ufffc'){
    			msp = eb.getSpans(zhuan, zhuan, SpanProvider.class);
    		}
    		// A line holding only a marker object right before the break: the object and the break
    		// are deleted, ending the list.
    		if(zhuan==start-1 && msp!=null && msp.length>0){
    			noteBase.toolHandler.disableCompress();
    			noteBase.toolHandler.recordInsert(zhuan, 2, 0, eb);
    			eb.delete(zhuan,start+1);
    			return;
    		}
    		SpannableStringBuilder zs;
    		if(zhuan>lineStart){
    			String label = TextUtils.substring(eb, lineStart, zhuan);
    			zs = new SpannableStringBuilder(label);
    		}else{
    			zs = null;
    		}
    		// The new line gets the same blank prefix plus a fresh span from the marker's
    		// createSpan, exclusive at both ends.
    		if(msp!=null && msp.length>0){
    			if(zs==null)zs = new SpannableStringBuilder("\ufffc");
    			else
    				zs.append('\ufffc');
    			zs.setSpan(msp[msp.length-1].createSpan(), zs.length()-1, zs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    			// After a numbered item, items on following lines are renumbered from index+2
    			// upward through findLineContentStart until a line does not take the update; the
    			// scan starts past the line the break just opened.
    			if(msp[msp.length-1] instanceof NumberedListSpan){
    				int number = ((NumberedListSpan)msp[msp.length-1]).index+2;
    				int next = start;
    				while(true){
    					next = findLineContentStart(eb,next+1,number);
    					if(next==-1)break;
    					number++;
    				}
    			}
    		}
    		if(zs==null)return;
    		int length = zs.length();
    		noteBase.toolHandler.disableCompress();
    		noteBase.toolHandler.recordInsert(start+1, 0, length, eb);
    		eb.insert(start+1,zs);
    		// If the new line holds nothing but the inserted prefix, it gets a fresh alignment
    		// span with the current alignment.
    		if(eb.length()-length==start+1 || eb.charAt(start+1+length)=='\n'){
    			alignSpan = new FiiAlignmentSpan(AppSettings.lastAlignment);
    			eb.setSpan(alignSpan,start+1,start+1+length,alignSpan.getTypeId());
    		}
    	}catch(Exception e){
    	}finally{
    		noteBase.isZoomed = false; 
    		if(updateMenu){
    			noteBase.toolbarMenu.setMenuScrollPosition(AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());
    		}
    	}
	}
	
	/**
	 * Selects the whole line holding the selection end, break included. Starting one character
	 * before the end means a caret right after a break selects the line above. Example: "ab\ncd"
	 * with the caret at 4 selects 3..5; with the caret at 3 it selects 0..3.
	 */
	public final void selectLine(){
		if(!loadSelection())return;
		
		if(text.length()==0)return;
		selectionStart = selectionEnd==0? 0:selectionEnd-1;
		
		selectionEnd = TextUtils.indexOf(text,'\n', selectionStart);
		if(selectionEnd == -1){
			selectionEnd = text.length();
		}else
			selectionEnd++;
		int i = selectionStart-1;
		for(;i>=0;i--){
			if(text.charAt(i)=='\n')break;
		}
		selectionStart = i<0? 0:i+1;		
		if(selectionStart==selectionEnd){
			selectionStart--;
		}
		try{
			Selection.setSelection(text, selectionStart, selectionEnd);	   		
		}catch(Exception e){}
	}

	/**
	 * With no selection the caret's line is chosen the same way as in selectLine; both branches
	 * then apply the highlight color with auto set, which clears the background instead when the
	 * range already has one.
	 */
	public final void applyDefaultLineStyle() {
		if(!loadSelection())return;			
		
		if(text.length()==0)return;
		if(selectionEnd<=selectionStart){
			selectionStart = selectionEnd==0? 0:selectionEnd-1;
			selectionEnd = TextUtils.indexOf(text,'\n', selectionStart);
			if(selectionEnd == -1){
				selectionEnd = text.length();
			}else
				selectionEnd++;
			int i = selectionStart-1;
			for(;i>=0;i--){
				if(text.charAt(i)=='\n')break;
			}
			selectionStart = i<0? 0:i+1;		
			if(selectionStart==selectionEnd){
				selectionStart--;
			}	
			setBackgroundColor(text,selectionStart,selectionEnd, AppSettings.load(noteBase).highlightColor, true);
		}else{					
			setBackgroundColor(text,selectionStart,selectionEnd, AppSettings.load(noteBase).highlightColor, true);
		}
		if(noteBase.editor==editText){
			AppSettings.currentHint.textDirty = true;
		}else{
			AppSettings.currentHint.document.dirty=true;				
		}
		noteBase.historyHolder.scheduleSave();
	}
	
	/**
	 * Sets or clears the background of a range, recorded. A color with zero alpha means clear, as
	 * does auto when a BackgroundSpan already lies in the range. Editable2 spans get setValue with
	 * the final color, old backgrounds are cut out, and a non-zero color adds one BackgroundSpan
	 * whose second argument comes from AppUtils.isDark. Always returns true.
	 */
	public final boolean setBackgroundColor(FiiSpannableStringBuilder text,int selectionStart,int selectionEnd,int c,boolean auto){	
		boolean ignore;
		if((c&0xFF000000)== 0){
			ignore = false;
			c = 0;
		}else{
			ignore = AppUtils.isDark(c);
		}
		
		SerializableSpan[] spans = text.getSpans(selectionStart, selectionEnd, SerializableSpan.class);
		noteBase.toolHandler.recordReplace(selectionStart, selectionEnd, text);
		
		if(auto){
			for(int i=0;i<spans.length;i++){
				if(spans[i] instanceof BackgroundSpan){
					ignore= false;
					c = 0;
					break;
				}
			}
		}
		
		boolean editableUpdated = false;
		for(int i=0;i<spans.length;i++){
			if(spans[i] instanceof Editable2){
				((Editable2)spans[i]).setValue(c);
				editableUpdated = true;
			}else if(spans[i] instanceof BackgroundSpan){
				removeSpanRange(text,spans[i],selectionStart,selectionEnd);						
			}					
		}
		
		if(c!=0){
			try{
				SerializableSpan bs = new BackgroundSpan(c, ignore);							  
				text.setSpan(bs, selectionStart, selectionEnd, bs.getTypeId());
			}catch(Exception e){}
		}else if(editableUpdated){
			try{
				text.updateSpan(new BackgroundSpan(c,ignore),selectionStart,selectionEnd);
			}catch(Exception e){}		
		}
		return true;
	}
	
	/**
	 * Recorded: Editable2 spans get setOffset(c) and existing ColorSpans are cut out of the range.
	 * With opaque black, updateSpan runs only if an Editable2 was touched. Always returns true.
	 */
	public final boolean setTextColor(FiiSpannableStringBuilder text,int selectionStart,int selectionEnd,int c){	
		SerializableSpan[] spans = text.getSpans(selectionStart, selectionEnd, SerializableSpan.class);
		
		noteBase.toolHandler.recordReplace(selectionStart, selectionEnd,text);
		
		boolean editableUpdated = false;
		for(int i=0;i<spans.length;i++){
			if(spans[i] instanceof Editable2){
				((Editable2)spans[i]).setOffset(c);
				editableUpdated = true;
			}else if(spans[i] instanceof ColorSpan){
				removeSpanRange(text,spans[i],selectionStart,selectionEnd);						
			}					
		}
		
		// Opaque black is the default ink, so no span is added.
		if(c!=Color.BLACK){
			try{
				SerializableSpan bs = new ColorSpan(c);							  
				text.setSpan(bs, selectionStart, selectionEnd, bs.getTypeId());
			}catch(Exception e){}
		}else if(editableUpdated){
			try{
    			text.updateSpan(new ColorSpan(c),selectionStart,selectionEnd);
    		}catch(Exception e){}                    		
		}
		return true;
	}
	
	/**
	 * Changes the global alignment even without a selection, and returns false only when it is
	 * unchanged. Applies to whole lines, or the caret's line for an empty selection. The current
	 * alignment is the first selected line's, so a selection over more lines is always set.
	 */
	public final boolean setAlignment(Layout.Alignment alignment){
		// The early false needs an unchanged alignment and either no loadable selection or a
		// selection with no line break inside.
		if(alignment==AppSettings.lastAlignment && (!loadSelection() || TextUtils.indexOf(text,'\n',selectionStart,selectionEnd)<0)){
			return false;
		}
		AppSettings.lastAlignment = alignment;
		// The new alignment is stored even when there is no selection or no text to apply it to.
		if(!loadSelection())return true;
		if(text.length()==0)return true;
		int start = selectionStart;
		if(start>0){
			start = TextUtils.lastIndexOf(text,'\n',start-1)+1;
		}
		// A bare caret searches from itself, so its own line is covered. Example: "ab\ncd" with
		// the caret at 1 gives 0..3, break included.
		int end = selectionEnd==selectionStart? selectionStart+1:selectionEnd;
		int lineEnd = TextUtils.indexOf(text,'\n',end-1);
		if(lineEnd==-1){
			lineEnd = text.length();
		}else{
			lineEnd++;
		}
		if(start<lineEnd){
			noteBase.toolHandler.recordReplace(start, lineEnd, text);
			// Older alignment spans are cut out of the lines before one new span covers them.
			for(FiiAlignmentSpan old:text.getSpans(start, lineEnd, FiiAlignmentSpan.class)){
				removeSpanRange(text,old,start,lineEnd);
			}
			FiiAlignmentSpan span = new FiiAlignmentSpan(AppSettings.lastAlignment);
			text.setSpan(span, start, lineEnd, span.getTypeId());
		}
		return true;
	}
	
	// Syncs the toolbar style state with the spans at the cursor
	public final boolean updateStyleState(FiiSpannableStringBuilder builder,int pos,boolean notify){
		// Drops a pending message 1 posted by scheduleSave.
		handler.removeMessages(1);
		boolean align = true;
		boolean bold = true;
		boolean italic = true;
		boolean color = true;
		boolean bg = true;
		boolean underline = true;
		boolean strike = true;
		boolean scale = true;
		boolean link = true;
		int textColor = noteBase.colorPicker.getCurrentColor();
		boolean changed = false;
		if(builder.length()>0){
			// Spans at pos are read last to first and the first usable one of each kind sets the
			// global state; empty spans are removed along the way. Color, size, underline, bold
			// and italic spans beginning exactly at pos count only when pos is 0, beyond the text,
			// or right after a line break. Alignment counts when it extends past pos or pos is the
			// text end; strikethrough, link and background only with pos strictly inside.
			SerializableSpan[] spans = builder.getSpans(pos, pos, SerializableSpan.class);
			for(int i=spans.length-1;i>=0;i--){
				SerializableSpan s = spans[i];
				if(color && s instanceof ColorSpan){
					int spanStart = builder.getSpanStart(s);
					if(spanStart>=builder.getSpanEnd(s)){
						builder.removeSpan(s);
					}else if(pos<=0 || pos-1>=builder.length() || builder.charAt(pos-1)=='\n' || spanStart!=pos){
						if(((ColorSpan)s).color!=textColor){
							textColor = ((ColorSpan)s).color;
							noteBase.colorPicker.saveRecentColor(textColor);
							changed = true;
						}
						color = false;
					}
				}else if(scale && s instanceof ScaleSpan){
					int spanStart = builder.getSpanStart(s);
					if(spanStart>=builder.getSpanEnd(s)){
						builder.removeSpan(s);
					}else if(pos<=0 || pos-1>=builder.length() || builder.charAt(pos-1)=='\n' || spanStart!=pos){
						if(((ScaleSpan)s).getPercent()!=AppSettings.alignPercent){
							AppSettings.alignPercent = ((ScaleSpan)s).getPercent();
						}
						scale = false;
					}
				}else if(underline && s instanceof FiiUnderlineSpan){
					int spanStart = builder.getSpanStart(s);
					if(spanStart>=builder.getSpanEnd(s)){
						builder.removeSpan(s);
					}else if(pos<=0 || pos-1>=builder.length() || builder.charAt(pos-1)=='\n' || spanStart!=pos){
						if(!AppSettings.alignFlagB){
							AppSettings.alignFlagB = true;
							changed = true;
						}
						underline = false;
					}
				}else if(bold && s instanceof BoldStyleSpan){
					int spanStart = builder.getSpanStart(s);
					if(spanStart>=builder.getSpanEnd(s)){
						builder.removeSpan(s);
					}else if(pos<=0 || pos-1>=builder.length() || builder.charAt(pos-1)=='\n' || spanStart!=pos){
						if(!AppSettings.alignPending){
							AppSettings.alignPending = true;
							changed = true;
						}
						bold = false;
					}
				}else if(italic && s instanceof BoldItalicSpan){
					int spanStart = builder.getSpanStart(s);
					if(spanStart>=builder.getSpanEnd(s)){
						builder.removeSpan(s);
					}else if(pos<=0 || pos-1>=builder.length() || builder.charAt(pos-1)=='\n' || spanStart!=pos){
						if(!AppSettings.alignFlagA){
							AppSettings.alignFlagA = true;
							changed = true;
						}
						italic = false;
					}
				}else if(align && s instanceof FiiAlignmentSpan){
					if(pos==builder.length() || builder.getSpanEnd(s)>pos){
						if(((FiiAlignmentSpan)s).alignment!=AppSettings.lastAlignment){
							AppSettings.lastAlignment = ((FiiAlignmentSpan)s).alignment;
							changed = true;
						}
						align = false;
					}
				}else if(strike && s instanceof FiiStrikethroughSpan){
					int spanStart = builder.getSpanStart(s);
					int spanEnd = builder.getSpanEnd(s);
					if(spanStart>=spanEnd){
						builder.removeSpan(s);
					}else if(pos!=spanStart && pos!=spanEnd){
						if(!AppSettings.alignFlagD){
							AppSettings.alignFlagD = true;
						}
						strike = false;
					}
				}else if(link && s instanceof LinkSpan){
					int spanStart = builder.getSpanStart(s);
					int spanEnd = builder.getSpanEnd(s);
					if(spanStart>=spanEnd){
						builder.removeSpan(s);
					}else if(pos!=spanStart && pos!=spanEnd){
						if(!AppSettings.alignFlagC){
							AppSettings.alignFlagC = true;
						}
						link = false;
					}
				}else if(bg && s instanceof BackgroundSpan){
					int spanStart = builder.getSpanStart(s);
					int spanEnd = builder.getSpanEnd(s);
					if(spanStart>=spanEnd){
						builder.removeSpan(s);
					}else if(pos!=spanStart && pos!=spanEnd){
						if(((BackgroundSpan)s).bgColor!=AppSettings.alignIndex){
							AppSettings.alignIndex = ((BackgroundSpan)s).bgColor;
						}
						bg = false;
					}
				}
			}
		}
		// Kinds with no usable span fall back to defaults: black ink, style flags off, normal
		// alignment (center for a selected element that is not a TextBox2 under target 5), no
		// strikethrough, link or background, and 100 percent.
		if(color && textColor!=PaintPool.blackColor){
			noteBase.colorPicker.saveRecentColor(Color.BLACK);
			changed = true;
		}
		if(underline && AppSettings.alignFlagB){
			AppSettings.alignFlagB = false;
			changed = true;
		}
		if(bold && AppSettings.alignPending){
			AppSettings.alignPending = false;
			changed = true;
		}
		if(italic && AppSettings.alignFlagA){
			AppSettings.alignFlagA = false;
			changed = true;
		}
		Layout.Alignment alignment;
		if(noteBase.activeTarget==5 && noteBase.editor.textBoxManager.selected!=null && !(noteBase.editor.textBoxManager.selected instanceof TextBox2)){
			alignment = Layout.Alignment.ALIGN_CENTER;
		}else{
			alignment = Layout.Alignment.ALIGN_NORMAL;
		}
		if(align && AppSettings.lastAlignment!=alignment){
			AppSettings.lastAlignment = alignment;
			changed = true;
		}
		if(strike && AppSettings.alignFlagD){
			AppSettings.alignFlagD = false;
		}
		if(link && AppSettings.alignFlagC){
			AppSettings.alignFlagC = false;
		}
		if(bg && AppSettings.alignIndex!=0){
			AppSettings.alignIndex = 0;
		}
		if(scale && AppSettings.alignPercent!=100){
			AppSettings.alignPercent = 100;
		}
		// Only color, underline, bold, italic and alignment changes count; strikethrough, link,
		// background and size changes are applied without setting changed.
		if(changed && notify){
			noteBase.toolbarMenu.setMenuScrollPosition(AppSettings.currentHint != null && AppSettings.currentHint.isDarkMode());
		}
		return changed;
	}
	
	/**
	 * Copies or cuts the selection with its spans and hands the copy to undoHandler.copyStyledText
	 * with the attachment directory. Returns false only when the loaded text is non-empty and the
	 * selection is empty; when nothing loads or the text is empty it does nothing and returns
	 * true. A cut is recorded and applied before the copy is handed over.
	 */
	public final boolean cutOrCopy(boolean copyOnly){
		boolean ret = true;
		if(loadSelection() && text.length()!=0){
			if(selectionEnd>selectionStart){
				FiiSpannableStringBuilder ssb2 = copySpans(text,selectionStart,selectionEnd,null,null);
				if(!copyOnly){
					noteBase.toolHandler.recordInsert(selectionStart, selectionEnd-selectionStart, 0, text);
					replaceText(noteBase, text, selectionStart, selectionEnd, "");
					if(noteBase.editor==editText){
						AppSettings.currentHint.textDirty = true;
					}else{
						AppSettings.currentHint.document.dirty=true;
					}
					noteBase.historyHolder.scheduleSave();
				}
				noteBase.undoHandler.copyStyledText(AppSettings.currentHint.getAttachDir(), ssb2, copyOnly);
			}else{
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * Check shared with the stageLink methods and createLinkFromSelection: the selection is
	 * copied, trailing then leading blanks trimmed, an all-blank selection gets a no-text toast,
	 * and a copy already holding a non-empty in-range LinkSpan gets a link-check toast. Passing,
	 * it opens the web page popup for the selection range.
	 */
	public final void showLinkDialog(){ 
		if(!loadSelection())return;		
		if(selectionStart==selectionEnd)return;   
		
		FiiSpannableStringBuilder ssb2 = copySpans(text,selectionStart,selectionEnd,null,null);
		trimTrailingWhitespace(null,ssb2);
		if(ssb2.length()==0){
			noteBase.showToast(R.string.prompt_link_no_text,1);    			
		}else{
			
			trimLeadingWhitespace(ssb2);  
			
			LinkSpan[] ls = ssb2.getSpans(0, ssb2.length(), LinkSpan.class);
			if(ls!=null && ls.length>0){
				boolean b = false;
				for(LinkSpan l:ls){
					int sp = ssb2.getSpanStart(l);
					int se = ssb2.getSpanEnd(l);
					if(sp<0 || se>ssb2.length() || sp==se){
						continue;
					}
					b = true;
					break;
				}
				if(b){
    				noteBase.showToast(R.string.prompt_link_check,1);    			
    				return;
				}
			}
			
			View popupView = noteBase.scrollLayout.showContent(R.layout.www,true,true,null);
            new WebPagePopup((FiiNote)noteBase, popupView, ssb2.toString(),ssb2,null,false,selectionStart,selectionEnd);
		}
	}
	
	/**
	 * Stages the checked selection in linkClipboard and opens the insert menu; applyStagedLink
	 * finishes the job.
	 */
	public final void stageLinkInsert(){ 
		if(!loadSelection())return;		
		if(selectionStart==selectionEnd)return;
		
		FiiSpannableStringBuilder ssb2 = copySpans(text,selectionStart,selectionEnd,null,null);
		trimTrailingWhitespace(null,ssb2);
		if(ssb2.length()==0){
			noteBase.showToast(R.string.prompt_link_no_text,1);    			
		}else{
			trimLeadingWhitespace(ssb2);  
			
			LinkSpan[] ls = ssb2.getSpans(0, ssb2.length(), LinkSpan.class);
			if(ls!=null && ls.length>0){
				boolean b = false;
				for(LinkSpan l:ls){
					int sp = ssb2.getSpanStart(l);
					int se = ssb2.getSpanEnd(l);
					if(sp<0 || se>ssb2.length() || sp==se){
						continue;
					}
					b = true;
					break;
				}
				if(b){
    				noteBase.showToast(R.string.prompt_link_check,1);    			
    				return;
				}
			}
			
			linkClipboard = ssb2;
			noteBase.menuHandler.showInsertMenu();
		}
	}
	
	/**
	 * Stages the selection as stageLinkInsert does, then launches picker 40.
	 */
	public final void stageLinkDrag(){
		if(!loadSelection())return;		
		if(selectionStart==selectionEnd)return;
		
		FiiSpannableStringBuilder ssb2 = copySpans(text,selectionStart,selectionEnd,null,null);
		trimTrailingWhitespace(null,ssb2);
		if(ssb2.length()==0){
			noteBase.showToast(R.string.prompt_link_no_text,1);    			
		}else{
			trimLeadingWhitespace(ssb2);  
			
			LinkSpan[] ls = ssb2.getSpans(0, ssb2.length(), LinkSpan.class);
			if(ls!=null && ls.length>0){
				boolean b = false;
				for(LinkSpan l:ls){
					int sp = ssb2.getSpanStart(l);
					int se = ssb2.getSpanEnd(l);
					if(sp<0 || se>ssb2.length() || sp==se){
						continue;
					}
					b = true;
					break;
				}
				if(b){
    				noteBase.showToast(R.string.prompt_link_check,1);    			
    				return;
				}
			}
			
			linkClipboard = ssb2;
			noteBase.menuHandler.launchPicker(40);
		}
	}
	
	/**
	 * Same staging, then picker 27.
	 */
	public final void stageLinkEdit(){ 
		if(!loadSelection())return;		
		if(selectionStart==selectionEnd)return;
		
		FiiSpannableStringBuilder ssb2 = copySpans(text,selectionStart,selectionEnd,null,null);
		trimTrailingWhitespace(null,ssb2);
		if(ssb2.length()==0){
			noteBase.showToast(R.string.prompt_link_no_text,1);    			
		}else{
			trimLeadingWhitespace(ssb2);  
			
			LinkSpan[] ls = ssb2.getSpans(0, ssb2.length(), LinkSpan.class);
			if(ls!=null && ls.length>0){
				boolean b = false;
				for(LinkSpan l:ls){
					int sp = ssb2.getSpanStart(l);
					int se = ssb2.getSpanEnd(l);
					if(sp<0 || se>ssb2.length() || sp==se){
						continue;
					}
					b = true;
					break;
				}
				if(b){
    				noteBase.showToast(R.string.prompt_link_check,1);    			
    				return;
				}
			}
			
			linkClipboard = ssb2;
			noteBase.menuHandler.launchPicker(27);
		}
	}
	
	/**
	 * Turns the staged text into a link over the selection range held from staging. With fromText,
	 * the label comes from LinkSpan.resolveLinkText and the selection is reloaded; a null label or
	 * no selection returns early with the clipboard untouched. The buffer must still be the active
	 * one and the range inside it, since the text may have changed since staging; an empty link
	 * inserts nothing. Once the guarded block runs, linkClipboard is cleared even on early return.
	 */
	public final void applyStagedLink(String link,boolean fromText){
		if(fromText){
			String label = LinkSpan.resolveLinkText(link);
			if(label==null || !loadSelection())return;
			linkClipboard = new FiiSpannableStringBuilder(label);
		}
		// Without fromText, an empty held selection leaves linkClipboard staged.
		if((fromText || selectionStart!=selectionEnd) && linkClipboard!=null && linkClipboard.length()!=0){
			try{
				FiiEditText current = noteBase.getActiveEditText();
				if(current==null || text!=current.getText() || selectionEnd>text.length() || selectionStart<0)return;
				if(link.length()>0){
					noteBase.editor.textInput.replaceRange(LinkSpan.appendLink(linkClipboard, link, 2, 8), selectionStart, selectionEnd);
				}
			}finally{
				linkClipboard = null;
			}
		}
	}
	
	/**
	 * File-link form: uses the range held from staging without reloading the selection, and builds
	 * the link with appendLink type 3.
	 */
	public final void applyStagedFileLink(String link){
		if(selectionStart!=selectionEnd && linkClipboard!=null && linkClipboard.length()!=0){
			try{
				FiiEditText current = noteBase.getActiveEditText();
				if(current==null || text!=current.getText() || selectionEnd>text.length() || selectionStart<0)return;
				if(link.length()>0){
					noteBase.editor.textInput.replaceRange(LinkSpan.appendLink(linkClipboard, link, 3, 7), selectionStart, selectionEnd);
				}
			}finally{
				linkClipboard = null;
			}
		}
	}
	
	/**
	 * After the same checks, opens the search panel in mode 2 with the selection range and its
	 * trimmed copy.
	 */
	public final void createLinkFromSelection(){  
		if(!loadSelection())return;		
		if(selectionStart==selectionEnd)return;    		
		FiiSpannableStringBuilder ssb2 = copySpans(text,selectionStart,selectionEnd,null,null);    		
		trimTrailingWhitespace(null,ssb2);
		if(ssb2.length()==0){
			noteBase.showToast(R.string.prompt_link_no_text,1);    			
		}else{
			
			trimLeadingWhitespace(ssb2);  
			
			LinkSpan[] ls = ssb2.getSpans(0, ssb2.length(), LinkSpan.class);
			if(ls!=null && ls.length>0){
				boolean b = false;
				for(LinkSpan l:ls){
					int sp = ssb2.getSpanStart(l);
					int se = ssb2.getSpanEnd(l);
					if(sp<0 || se>ssb2.length() || sp==se){
						continue;
					}
					b = true;
					break;
				}
				if(b){
    				noteBase.showToast(R.string.prompt_link_check,1);    			
    				return;
				}
			}
			
			noteBase.scrollLayout.showContent(R.layout.search,true,true,null);
			new SearchPanel(noteBase,null,2,null,selectionStart,selectionEnd,ssb2);
		}
		
	}

	/**
	 * Toggles a text effect the way setScriptLevel toggles script level: a truly overlapping
	 * TextEffectSpan with this effect turns all effects off in the range; otherwise they are
	 * replaced by one TextEffectSpan(style).
	 */
	public void setMarkerStyle(int style) { 
		if(!loadSelection())return;
		if(selectionStart==selectionEnd)return;	
		EditRecorder r = noteBase.toolHandler;
		FiiSpannableStringBuilder text = this.text;
		int selectionStart = this.selectionStart;
		int selectionEnd = this.selectionEnd;
		
		boolean toggle = true;
		TextEffectSpan[] sps = text.getSpans(selectionStart, selectionEnd, TextEffectSpan.class);
		for(int i=0;i<sps.length;i++){
			int spanStart = text.getSpanStart(sps[i]);
			int spanEnd = text.getSpanEnd(sps[i]);
			if(!(spanStart>=selectionEnd || spanEnd<=selectionStart)  && sps[i].effect==style){
				toggle = false;
				break;
			}
		}
		
		r.recordReplace(selectionStart, selectionEnd, text);
				
		for(int i=0;i<sps.length;i++){
			removeSpanRange(text,sps[i],selectionStart,selectionEnd);
		}
		if(toggle){
			try{
				SerializableSpan ss2 = new TextEffectSpan(style);
				text.setSpan(ss2, selectionStart, selectionEnd, ss2.getTypeId());
			}catch(Exception e){}
		}
	
	}
	
    /**
     * With a selection, deletes it. With a bare caret, deletes its line and count-1 lines above
     * along with the break before them; when the range reaches the text start the trailing break
     * goes instead. Example: "ab\ncd\nef" with the caret at 4: count 1 removes 2..5, leaving
     * "ab\nef"; count 2 removes 0..6, leaving "ef".
     */
    public final void deleteLines(final int count) {    	
    	if(!loadSelection())return;
    	if(text.length()==0)return;
    	if(selectionEnd<=selectionStart){
    		selectionStart = selectionEnd==0? 0:selectionEnd-1;
    		selectionEnd = TextUtils.indexOf(text,'\n', selectionStart);
			if(selectionEnd == -1){
				selectionEnd = text.length();
			}
			int i = selectionStart-1;
			int level = 0;
			for(;i>=0;i--){
				if(text.charAt(i)=='\n'){
					level++;
					if(level==count)break;
				}
			}
			// start lands on the count-th break, so that break is deleted with the lines.
			selectionStart = i<0? 0:i;		
			if((i<0 || selectionStart==selectionEnd) && selectionEnd<text.length()){
				selectionEnd++;
			}
    	}
		noteBase.toolHandler.recordInsert(selectionStart, selectionEnd-selectionStart,0, text);
    	replaceText(noteBase, text, selectionStart, selectionEnd, "");		
    	
    	if(noteBase.editor==editText){
			AppSettings.currentHint.textDirty = true;
		}else{
			AppSettings.currentHint.document.dirty=true;				
		}
		noteBase.historyHolder.scheduleSave();
    }
    
    /**
     * Deletes the selection, or count characters before a bare caret, capped at the caret. A caret
     * at 0 changes nothing and marks nothing dirty.
     */
    public final void deleteBackward(int count){
    	if(!loadSelection())return;
    	if(text.length()==0)return;
    	if(selectionEnd>selectionStart){
    		noteBase.toolHandler.recordInsert(selectionStart, selectionEnd-selectionStart, 0, text);
    		replaceText(noteBase, text, selectionStart, selectionEnd, "");
    	}else if(selectionEnd>0){
    		if(count>selectionEnd)count = selectionEnd;
    		noteBase.toolHandler.recordInsert(selectionEnd-count, count, 0, text);
    		replaceText(noteBase, text, selectionEnd-count, selectionEnd, "");
    	}else{
    		return;
    	}
    	if(noteBase.editor==editText){
			AppSettings.currentHint.textDirty = true;
		}else{
			AppSettings.currentHint.document.dirty=true;				
		}
		noteBase.historyHolder.scheduleSave();
    }
    
    /**
     * Returns false, changing nothing, when there is no selected text.
     */
    public final boolean deleteSelection(){
    	if(!loadSelection() || text.length()==0 || selectionEnd<=selectionStart)return false;
    	noteBase.toolHandler.recordInsert(selectionStart, selectionEnd-selectionStart, 0, text);
    	replaceText(noteBase, text, selectionStart, selectionEnd, "");
    	if(noteBase.editor==editText){
			AppSettings.currentHint.textDirty = true;
		}else{
			AppSettings.currentHint.document.dirty=true;				
		}
		noteBase.historyHolder.scheduleSave();
		return true;
    }
    
    /**
     * Deletes the entire buffer as one recorded edit, whatever the selection.
     */
    public final void clearAllFormat(){
    	if(!loadSelection())return;
    	noteBase.toolHandler.recordInsert(0, text.length(), 0, text);   			
    	replaceText(noteBase, text, 0, text.length(), ""); 
    	if(noteBase.editor==editText){
			AppSettings.currentHint.textDirty = true;
		}else{
			AppSettings.currentHint.document.dirty=true;				
		}
		noteBase.historyHolder.scheduleSave();
    }
    
    /**
     * Recorded clear of character styles over a non-empty selection, resetting Editable2 spans
     * too.
     */
    public final void clearStyles(){    	
    	if(!loadSelection())return;
		if(selectionStart==selectionEnd)return;
    	clearStylesRecorded(noteBase.toolHandler,text, selectionStart, selectionEnd);
    }
    
    /**
     * Toggles bold on a non-empty selection: it turns on unless a BoldStyleSpan overlaps the
     * selection (touching an end is not enough) or an Editable2 in range reports isMarked.
     * Editable2 spans then get setMarked with the new state and bold spans are cut out; on adds
     * one span over the selection, off calls updateSpan only if an Editable2 was touched. The next
     * three toggles follow this pattern.
     */
    public final void toggleBold(){
    	if(!loadSelection())return;
    	if(selectionStart==selectionEnd)return;
    	SerializableSpan[] spans = text.getSpans(selectionStart, selectionEnd, SerializableSpan.class);
    	boolean toggle = true;
    	for(int i=0;i<spans.length;i++){
    		if(spans[i] instanceof Editable2){
    			if(((Editable2)spans[i]).isMarked()){
    				toggle = false;
    			}
    		}else if(spans[i] instanceof BoldStyleSpan){
    			int spanStart = text.getSpanStart(spans[i]);
    			int spanEnd = text.getSpanEnd(spans[i]);
    			if(spanStart<selectionEnd && spanEnd>selectionStart){
    				toggle = false;
    				break;
    			}
    		}
    	}
    	noteBase.toolHandler.recordReplace(selectionStart, selectionEnd, text);
    	boolean b = false;
    	for(int i=0;i<spans.length;i++){
    		if(spans[i] instanceof Editable2){
    			((Editable2)spans[i]).setMarked(toggle);
    			b = true;
    		}else if(spans[i] instanceof BoldStyleSpan){
    			removeSpanRange(text,spans[i],selectionStart,selectionEnd);
    		}
    	}
    	if(toggle){
    		try{
    			SerializableSpan ss = new BoldStyleSpan();
    			text.setSpan(ss, selectionStart, selectionEnd, ss.getTypeId());
    		}catch(Exception e){}
    	}else if(b){
    		try{
    			text.updateSpan(new BoldStyleSpan(), selectionStart, selectionEnd);
    		}catch(Exception e){}
    	}
    }
    
    /**
     * Strikethrough toggle: Editable2 state is read with isLocked and written with setEnabled.
     */
    public final void toggleStrikethrough(){
    	if(!loadSelection())return;
    	if(selectionStart==selectionEnd)return;
    	SerializableSpan[] spans = text.getSpans(selectionStart, selectionEnd, SerializableSpan.class);
    	boolean toggle = true;
    	for(int i=0;i<spans.length;i++){
    		if(spans[i] instanceof Editable2){
    			if(((Editable2)spans[i]).isLocked()){
    				toggle = false;
    			}
    		}else if(spans[i] instanceof FiiStrikethroughSpan){
    			int spanStart = text.getSpanStart(spans[i]);
    			int spanEnd = text.getSpanEnd(spans[i]);
    			if(spanStart<selectionEnd && spanEnd>selectionStart){
    				toggle = false;
    				break;
    			}
    		}
    	}
    	noteBase.toolHandler.recordReplace(selectionStart, selectionEnd, text);
    	boolean b = false;
    	for(int i=0;i<spans.length;i++){
    		if(spans[i] instanceof Editable2){
    			((Editable2)spans[i]).setEnabled(toggle);
    			b = true;
    		}else if(spans[i] instanceof FiiStrikethroughSpan){
    			removeSpanRange(text,spans[i],selectionStart,selectionEnd);
    		}
    	}
    	if(toggle){
    		try{
    			SerializableSpan ss = new FiiStrikethroughSpan();
    			text.setSpan(ss, selectionStart, selectionEnd, ss.getTypeId());
    		}catch(Exception e){}
    	}else if(b){
    		try{
    			text.updateSpan(new FiiStrikethroughSpan(), selectionStart, selectionEnd);
    		}catch(Exception e){}
    	}
    }
    
    /**
     * Underline toggle: Editable2 state is read with isFlagged and written with setFlagged.
     */
    public final void toggleUnderline(){
    	if(!loadSelection())return;
    	if(selectionStart==selectionEnd)return;
    	SerializableSpan[] spans = text.getSpans(selectionStart, selectionEnd, SerializableSpan.class);
    	boolean toggle = true;
    	for(int i=0;i<spans.length;i++){
    		if(spans[i] instanceof Editable2){
    			if(((Editable2)spans[i]).isFlagged()){
    				toggle = false;
    			}
    		}else if(spans[i] instanceof FiiUnderlineSpan){
    			int spanStart = text.getSpanStart(spans[i]);
    			int spanEnd = text.getSpanEnd(spans[i]);
    			if(spanStart<selectionEnd && spanEnd>selectionStart){
    				toggle = false;
    				break;
    			}
    		}
    	}
    	noteBase.toolHandler.recordReplace(selectionStart, selectionEnd, text);
    	boolean b = false;
    	for(int i=0;i<spans.length;i++){
    		if(spans[i] instanceof Editable2){
    			((Editable2)spans[i]).setFlagged(toggle);
    			b = true;
    		}else if(spans[i] instanceof FiiUnderlineSpan){
    			removeSpanRange(text,spans[i],selectionStart,selectionEnd);
    		}
    	}
    	if(toggle){
    		try{
    			SerializableSpan ss = new FiiUnderlineSpan();
    			text.setSpan(ss, selectionStart, selectionEnd, ss.getTypeId());
    		}catch(Exception e){}
    	}else if(b){
    		try{
    			text.updateSpan(new FiiUnderlineSpan(), selectionStart, selectionEnd);
    		}catch(Exception e){}
    	}
    }
    
    /**
     * Italic toggle: Editable2 state is read with isEditable and written with setSelected.
     */
    public final void toggleItalic(){
    	if(!loadSelection())return;
    	if(selectionStart==selectionEnd)return;
    	SerializableSpan[] spans = text.getSpans(selectionStart, selectionEnd, SerializableSpan.class);
    	boolean toggle = true;
    	for(int i=0;i<spans.length;i++){
    		if(spans[i] instanceof Editable2){
    			if(((Editable2)spans[i]).isEditable()){
    				toggle = false;
    			}
    		}else if(spans[i] instanceof BoldItalicSpan){
    			int spanStart = text.getSpanStart(spans[i]);
    			int spanEnd = text.getSpanEnd(spans[i]);
    			if(spanStart<selectionEnd && spanEnd>selectionStart){
    				toggle = false;
    				break;
    			}
    		}
    	}
    	noteBase.toolHandler.recordReplace(selectionStart, selectionEnd, text);
    	boolean b = false;
    	for(int i=0;i<spans.length;i++){
    		if(spans[i] instanceof Editable2){
    			((Editable2)spans[i]).setSelected(toggle);
    			b = true;
    		}else if(spans[i] instanceof BoldItalicSpan){
    			removeSpanRange(text,spans[i],selectionStart,selectionEnd);
    		}
    	}
    	if(toggle){
    		try{
    			SerializableSpan ss = new BoldItalicSpan();
    			text.setSpan(ss, selectionStart, selectionEnd, ss.getTypeId());
    		}catch(Exception e){}
    	}else if(b){
    		try{
    			text.updateSpan(new BoldItalicSpan(), selectionStart, selectionEnd);
    		}catch(Exception e){}
    	}
    }

}
