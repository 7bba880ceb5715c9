/*
 * Shared base for text edits. canAdvance and activate switch the editor mode when needed, choose
 * the text to edit, set the matching dirty flag and pass that text to the subclass's applyText or
 * revertText. With node null the main editor's text is used and textDirty is set. Otherwise node
 * is selected in the text box manager, its text box's text is used and the document is marked
 * dirty. create builds the concrete action from a type code.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.StateNode;
import com.selrara.fiinote.text.SerializableSpan;

/**
 * Base for edits on the text of the main editor or, when a node is given, on the text of that element.
 */
public abstract class RangeAction extends EditAction {
	public final Element node;
	
	public RangeAction(int type, int target, Element node){
		super(type,target);
		this.node = node;
	}
	
	@Override
	protected final boolean canAdvance(Context context, StateNode history) {
		FiiNoteBase base = (FiiNoteBase)context;
		base.isZoomed = true;
		// For types 1 and 2 the mode is kept when the editor is already in mode 1 or 2; any other
		// type always switches.
		if((type != 2 && type != 1) || (base.activeTarget != 2 && base.activeTarget != 1))
			base.onModeChanged(type, false);
		try{
			FiiSpannableStringBuilder data;
			if(node == null){
				data = (FiiSpannableStringBuilder)base.editor.getText();
				AppSettings.currentHint.textDirty = true;
			}else{
				base.editor.textBoxManager.select(node, false);
				data = (FiiSpannableStringBuilder)base.editor.textBoxManager.textBox.getText();
				AppSettings.currentHint.document.dirty = true;
			}
			applyText(base, data);
		}catch(Exception e){
		}finally{
			base.isZoomed = false;
		}
		return true;
	}

	@Override
	protected final void activate(Context context) {
		FiiNoteBase base = (FiiNoteBase)context;
		base.isZoomed = true;
		// activate switches whenever the editor is outside modes 1 and 2, and inside them only for
		// type 5.
		if(base.activeTarget != 2 && base.activeTarget != 1)
			base.onModeChanged(type, false);
		else if(type == 5)
			base.onModeChanged(type, false);
		try{
			FiiSpannableStringBuilder data;
			if(node == null){
				data = (FiiSpannableStringBuilder)base.editor.getText();
				AppSettings.currentHint.textDirty = true;
			}else{
				base.editor.textBoxManager.select(node, false);
				data = (FiiSpannableStringBuilder)base.editor.textBoxManager.textBox.getText();
				AppSettings.currentHint.document.dirty = true;
			}
			revertText(base, data);
		}catch(Exception e){
		}finally{
			base.isZoomed = false;
		}
	}
	
	protected abstract void applyText(FiiNoteBase context, FiiSpannableStringBuilder target);
	protected abstract void revertText(FiiNoteBase context, FiiSpannableStringBuilder target);
	
	/**
	 * Type 1 builds a TextReplaceAction, type 2 a TextRemoveAction, and any other type a
	 * ReplaceSpansCommand holding the SerializableSpans found in the range.
	 */
	public static RangeAction create(int type, int target, Element node, int rangeStart, int rangeEnd, FiiSpannableStringBuilder sequence, boolean cut){ 
		if(type == 1){
			// The range is passed as start and length. Example: range 4 to 9 gives start 4 and
			// length 5.
			return new TextReplaceAction(target,node,rangeStart,rangeEnd-rangeStart,sequence,cut);
		}
		else if(type == 2){
			// rangeStart is not passed; TextRemoveAction works out its start from rangeEnd minus
			// the length of sequence.
			return new TextRemoveAction(target, node, rangeEnd, sequence);
		}else{
			SerializableSpan[] allSpans = sequence.getSpans(rangeStart, rangeEnd, SerializableSpan.class);
			int[] sta = new int[allSpans.length], enda = new int[allSpans.length];
			for(int i=0; i < allSpans.length; ++i){
				// Span bounds are made relative to rangeStart and clipped to the range. Example:
				// range 10 to 20 and a span at 5 to 25 give 0 and 10.
				sta[i] = sequence.getSpanStart(allSpans[i]) - rangeStart;
				if(sta[i] < 0)
					sta[i] = 0;
				enda[i] = sequence.getSpanEnd(allSpans[i]) - rangeStart;
				if(enda[i] >= rangeEnd - rangeStart)
					enda[i] = rangeEnd - rangeStart;
				SerializableSpan span = allSpans[i];
				AppSettings.currentHint.ensureLoaded();
				allSpans[i] = span.copy();
			}
			return new ReplaceSpansCommand(target, node, allSpans, sta, enda, rangeStart, rangeEnd);
		}
	}
}
