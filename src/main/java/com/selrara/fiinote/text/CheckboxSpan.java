/*
 * Draws a checkbox marker whose state is held in imageId: 9 means unchecked and 10 means checked.
 * It stores its own compact layout instead of MarkerSpan's: one flags byte, with the checked state
 * in bit 0x100, followed by a 3-byte color when bit 0x20 is set. A click records the one-character
 * range with the tool handler and flips the state. It then strikes through, or un-strikes, up to
 * 50 characters of the rest of the line. When the box starts a paragraph, the click also opens the
 * text color menu. selectParagraph selects the same line span.
 */
package com.selrara.fiinote.text;

import android.graphics.Paint.FontMetricsInt;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.core.TextBox;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.IOException;

public class CheckboxSpan extends MarkerSpan implements SpanProvider,Clickable{

	/**
	 * Used by cloneSpan so that copies keep the color, bold, underline and the current checked
	 * image.
	 */
	private CheckboxSpan(int imageId, int color, boolean bold,boolean underline,FontMetricsInt fontMetrics,int styleId){
		super(imageId, color, bold, underline, fontMetrics, styleId);
	}
	
	/**
	 * New boxes start unchecked (image 9) with no color or flags.
	 */
	public CheckboxSpan(int styleId,FontMetricsInt fontMetrics){
		super(9,styleId,fontMetrics);
	}
	
	private CheckboxSpan cloneSpan(){
		return new CheckboxSpan(imageId, extra, bold, underline, fontMetrics, styleId);
	}

	@Override
	public final int readFrom(String xmlns, String tag, int idx,
			DataReader reader, int[] textStyleIndex) throws IOException {
		// Counts the flags byte, and becomes 4 (1 flag plus 3 RGB bytes) when a color follows.
		int consumed=1;
		int flags = reader.readByte();//flags
		bold = (flags & 0x1)==0x1;
		underline = (flags & 0x2)==0x2;
		if((flags & 0x20)==0x20){
			extra = AppUtils.readRgb(reader);
			consumed=4;
		}
		// No image byte is read, so bit 0x100 alone decides between the checked and unchecked
		// image.
		imageId=(flags & 0x100)==0x100 ? 10 : 9;
		return consumed;
	}
	
	@Override
	public final void writeTo(DataWriter writer) throws IOException {
		int flags=0;
		if(bold)flags|=0x1;
		if(underline)flags|=0x2;
		// A zero color is treated as absent and is not written, so it reads back as zero.
		if(extra!=0)flags|=0x20;
		if(imageId==10)flags|=0x100;
		writer.writeLength(flags);
		if(extra!=0)AppUtils.writeMedium(writer, extra);
	}
	
	public final boolean selectParagraph(View textView){
		FiiNoteBase editor;
		FiiSpannableStringBuilder text;
		if(textView instanceof TextBox){
			editor = ((TextBox)textView).noteBase;
			text = (FiiSpannableStringBuilder)((TextBox)textView).getText();
		}else if(textView instanceof Editor){
			editor = ((Editor)textView).noteBase;
			
			text = (FiiSpannableStringBuilder)((Editor)textView).getText();
		}else{
			return false;
		}
		int s=text.getSpanStart(this);
		// Acts only when the span opens a paragraph, at offset 0 or right after a newline.
		if(s==0 || text.charAt(s-1)=='\n' ){
			// The search starts past the span's own character; the last paragraph has no newline
			// and runs to the text end. Example: in "☐buy\nmilk" with the span at 0, e is 4 and
			// 0..4 is selected.
			int e=TextUtils.indexOf(text,'\n',s+1);
			if(e==-1)e=text.length();
			boolean b;
			try{
				Selection.setSelection(text, s,e);
				editor.editor.cursorHandler.refresh(false, true);
				b=true;
			}catch(Exception e1){b=false;}
			return b;
		}
		return false;
	}

	@Override
	public final SerializableSpan copy() {
		return cloneSpan();
	}
	@Override
	public final int getVersion() {
		return 118;
	}
	@Override
	public final MarkerSpan duplicate() {
		return cloneSpan();
	}
	@Override
	public final SerializableSpan createSpan() {
		return new CheckboxSpan(styleId,fontMetrics);
	}
	@Override
	public final int getIndex() {
		return 0;
	}
	
	public final boolean isChecked(){
		return imageId==10;
	}

	@Override
	public void onClick(View v) {
		FiiNoteBase editor;
		FiiSpannableStringBuilder text;
		if(v instanceof TextBox){
			editor = ((TextBox)v).noteBase;
			text = (FiiSpannableStringBuilder)((TextBox)v).getText();
		}else if(v instanceof Editor){
			editor = ((Editor)v).noteBase;
			text = (FiiSpannableStringBuilder)((Editor)v).getText();
		}else return;
		int k=text.getSpanStart(this);
		// Recorded before imageId changes, so the stored replace holds the old checkbox state.
		editor.toolHandler.recordReplace(k, k+1, text);
		boolean h=!isChecked();
		imageId=h? 10 : 9;
		// Re-applies the span over its same one-character range so the text is told to redraw the
		// new icon.
		text.updateSpan(this,k,k+1);
		int e=TextUtils.indexOf(text,'\n',k+1);
		if(e==-1)e=text.length();
		if(e>k+1){
			// The strike is capped at 50 characters after the box. Example: k=0 on an 80-character
			// line gives e=51, so 1..51 is struck.
			if(e>k+1+50)e=k+1+50;
			// h is the new checked state: true strikes the range and false clears it.
			SpanUtils.setStrikethroughRange(editor.toolHandler,text, k+1, e, h);
		}
		if((k==0 || text.charAt(k-1)=='\n'))
			editor.showTextColorMenu(this, v);
	}
}
