/*
 * Draws a list label such as "3." in fixed blue with fake bold, an optional skew and a shadow. The
 * label text is built from listType and index. Types 0 and default are decimal, 2 and 3 are upper
 * and lower letters, 4 and 5 use the two digit tables, and 6 and 7 are Roman numerals. Each type
 * falls back to decimal outside its range. A per-span scale set through transform multiplies the
 * text size and line metrics, and it is stored as a percent byte. createSpan starts the next item,
 * and updateIndex renumbers it. In the Editable2 setters, bold is marked, underline is flagged,
 * and italic is selected and editable.
 */
package com.selrara.fiinote.text;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.text.style.ReplacementSpan;

import com.selrara.fiinote.editor.core.write.HandwriteCache;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.IOException;

public class NumberedListSpan extends ReplacementSpan implements SpanMarker, Editable2, SpanProvider, Transformable, SerializableSpan {

	/**
	 * Label style. Values other than 2 to 7 fall through to decimal.
	 */
	public int listType;
	public int index;
	protected final transient int styleId;
	public boolean italic;
	protected int extra;
	protected final Paint.FontMetricsInt fontMetrics;
	protected boolean bold;
	protected boolean underline;
	/**
	 * Set by transform and read from the file as a percent; 1 means unscaled.
	 */
	private float scale=1;

	protected NumberedListSpan(int styleId,FontMetricsInt fontMetrics){
		this.styleId = styleId;
		this.fontMetrics = fontMetrics;
	}

	public NumberedListSpan(int listType,int index,boolean italic,int styleId,FontMetricsInt fontMetrics){
		this.listType = listType;
		this.index = index;
		this.italic = italic;
		this.styleId = styleId;
		this.fontMetrics = fontMetrics;
	}

	private NumberedListSpan(int listType,int index,boolean italic,int color,boolean bold,boolean underline,FontMetricsInt fontMetrics,int styleId){
		this.listType = listType;
		this.index = index;
		this.italic = italic;
		this.extra = color;
		this.bold = bold;
		this.underline = underline;
		this.fontMetrics = fontMetrics;
		this.styleId = styleId;
	}

	/**
	 * Entry i stands for the value i in getLabel, and entry 10 is the tens symbol placed between
	 * tens and units.
	 */
	public static final char[] HAN_DIGITS = {'\u3007','\u4e00','\u4e8c','\u4e09','\u56db','\u4e94','\u516d','\u4e03','\u516b','\u4e5d','\u5341'};
	public static final char[] FORMAL_DIGITS = {'\u96f6','\u58f9','\u8cb3','\u53c1','\u8086','\u4f0d','\u9678','\u67d2','\u634c','\u7396','\u62fe'};
	/**
	 * Entries 1 to 9 are the units, and entry 10 is repeated once per ten.
	 */
	public static final String[] ROMAN_LOWER = {"x","i","ii","iii","iv","v","vi","vii","viii","ix","x"};
	public static final String[] ROMAN_UPPER = {"X","I","II","III","IV","V","VI","VII","VIII","IX","X"};

	/**
	 * Linear search that returns the table position, or -1 when the character is absent.
	 */
	public static int indexOfHanDigit(char ch){
		for(int i=0;i<HAN_DIGITS.length;++i)
			if(HAN_DIGITS[i] == ch) return i;
		return -1;
	}
	public static int indexOfFormalDigit(char ch){
		for(int i=0;i<FORMAL_DIGITS.length;++i)
			if(FORMAL_DIGITS[i] == ch) return i;
		return -1;
	}
	public final String getLabel(){
		switch(listType){
		default:
		case 0:
			return new StringBuilder().append(index).append('.').toString();
		case 2:
			// 1 to 26 map to A to Z. Example: 3 becomes "C.". 0 and values above 26 stay decimal.
			if(index==0 || index>26)return new StringBuilder().append(index).append('.').toString();
			return new StringBuilder().append((char)(index+'A'-1)).append('.').toString();
		case 3:
			if(index==0 || index>26)return new StringBuilder().append(index).append('.').toString();
			return new StringBuilder().append((char)(index+'a'-1)).append('.').toString();
		case 4:
		case 5:
			char[] digits = (listType==4? HAN_DIGITS : FORMAL_DIGITS);
			// Up to 10, the value maps straight to a table entry; from 100, the label is decimal.
			if(index<=10)
				return new StringBuilder().append(digits[index]).append('.').toString();
			if(index>=100)
				return new StringBuilder().append(index).append('.').toString();
			int tens=index/10;
			// 11 to 19 are the ten symbol plus the unit; round tens such as 20 are the digit plus
			// the ten symbol; 23 is digit 2, the ten symbol, then digit 3.
			if(tens==1)
				return new StringBuilder().append(String.valueOf(digits[10])).append(String.valueOf(digits[index%10])).append('.').toString();
			else if(index%10==0)
				return new StringBuilder().append(String.valueOf(digits[tens])).append(String.valueOf(digits[10])).append('.').toString();
			else
				return new StringBuilder().append(String.valueOf(digits[tens])).append(String.valueOf(digits[10])).append(String.valueOf(digits[index%10])).append('.').toString();
		case 6:
		case 7:
			String[] roman = (listType==6 ? ROMAN_LOWER : ROMAN_UPPER);
			// 1 to 10 come from the table, and 0 or 100 and above fall back to decimal.
			if(index!=0 && index<100){
				if(index<=10)
					return new StringBuilder().append(roman[index]).append('.').toString();
				tens=index/10;
				String li="";
				// One ten symbol per ten, then the unit. Example: 43 becomes "XXXX" + "III" + ".".
				for(int i=0;i<tens;++i)
					li=new StringBuilder().append(li).append(roman[10]).toString();
				return new StringBuilder().append(li).append(index%10==0 ? "" : roman[index%10]).append('.').toString();
			}
			return new StringBuilder().append(index).append('.').toString();
		}
	}

	@Override
	public final SerializableSpan createSpan()
	{
		// The next item keeps the type, italic, style and metrics at index+1, but not the color,
		// bold, underline or scale.
		return new NumberedListSpan(listType,index+1,italic,styleId,fontMetrics);
	}
	
	// update the index
	public final boolean updateIndex(int currentIndex)
	{
		// Returns true only when the number changes, so the caller can tell whether relayout is
		// needed.
		if(this.index == currentIndex)
		{
			return false;
		}
		else
		{
			this.index = currentIndex;
			return true;
		}
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
	{
		if(canvas.getClipBounds(RichTextCodec.tempRect) && RichTextCodec.tempRect.width()<=AppSettings.strokeWidth)
			return;
		float scale=1;
		FontMetricsInt metrics = this.fontMetrics != null ? this.fontMetrics : HandwriteCache.getInstance(styleId).m;
		if(metrics!=null)
			scale = this.fontMetrics != null ? metrics.top/-23.24f/AppSettings.scale : HandwriteCache.getInstance(styleId).zoomPercent/100f;
		// Base 22-unit size times the font scale, this span's transform scale and 0.8.
		paint.setTextSize((scale*(22.0f*AppSettings.scale))*this.scale*0.8f);
		// The color is fixed; extra is not used for drawing.
		paint.setColor(0xff5080e0);
		paint.setFakeBoldText(true);
		if(italic) paint.setTextSkewX(-0.25f);
		paint.setShadowLayer(2*AppSettings.scale, 1*AppSettings.scale, 1*AppSettings.scale, 0xaa808080);
		canvas.drawText(getLabel(), x, y, paint);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, FontMetricsInt fm)
	{
		FontMetricsInt metrics = this.fontMetrics != null ? this.fontMetrics : HandwriteCache.getInstance(styleId).m;
		int r;
		if(metrics!=null){
			float scale = this.fontMetrics!=null ? metrics.top/-23.24f/AppSettings.scale : HandwriteCache.getInstance(styleId).zoomPercent/100f;
			if(fm!=null){
				// Line metrics are scaled by the transform scale, but the spacing gap below uses
				// the unscaled metrics.
				fm.top = fm.ascent=(int)(metrics.top*this.scale);
				fm.bottom = fm.descent=(int)(metrics.bottom*this.scale);
			}
			paint.setTextSize(scale*(AppSettings.scale*22.0f)*this.scale*0.8f);
			// Label width plus a gap of the line height times lineSpacings[0] percent.
			r = (int)(paint.measureText(getLabel())+(metrics.bottom-metrics.top)*AppSettings.lineSpacings[0]/100f);
		}else{
			paint.setTextSize(AppSettings.scale*22.0f*this.scale*0.8f);
			r = (int)paint.measureText(getLabel());
		}
		return r;
	}

	@Override
	public final int getTypeId()
	{
		return 33;
	}

	@Override
	public final int readFrom(String xmlns, String tag, int idx, DataReader reader, int[] textStyleIndex) throws IOException
	{
		int consumed = 0;
		// Percent byte. Example: 125 becomes 1.25.
		scale = reader.readByte()/100f;
		consumed++;// scale
		listType = reader.readByte();
		consumed++;// list type
		int flags = reader.readByte();
		consumed++;// flags
		bold = (flags & 0x1)==0x1;
		underline = (flags & 0x2)==0x2;
		italic = (flags & 0x10)==0x10;
		if((flags & 0x20)==0x20)
		{
			extra = AppUtils.readRgb(reader);
			consumed += 3;// extra
		}
		// With bit 0x200, the index byte is instead a count of reserved bytes that are skipped,
		// and numbering restarts at 1. writeTo here never sets this bit.
		if((flags & 0x200)==0x200)
		{
			index = reader.readByte();
			if(index>0)reader.skip(index);//reserved
			// Counts the length byte plus the skipped bytes.
			consumed += index+1;
			index = 1;
		}
		else
		{
			index = reader.readByte();
			consumed++;// index
		}
		return consumed;
	}

	@Override
	public final int getVersion()
	{
		return 112;
	}

	@Override
	public final void writeTo(DataWriter writer) throws IOException
	{		
		// Rounds the scale to a percent, so 1.25 becomes 125. The field order matches readFrom:
		// scale, type, flags, optional color, index.
		writer.writeLength((int)(100f*scale+0.5f));
		writer.writeLength(listType);
		int flags=0;
		if(bold)flags|=0x1;
		if(underline)flags|=0x2;
		if(italic)flags|=0x10;
		if(extra!=0)flags|=0x20;
		writer.writeLength(flags);
		if(extra!=0)AppUtils.writeMedium(writer, extra);
		writer.writeLength(index);
	}

	@Override
	public final SerializableSpan copy()
	{
		// The private constructor does not set scale, so the copy keeps its default of 1.
		return new NumberedListSpan(listType,index,italic,extra,bold,underline,fontMetrics,styleId);
	}

	@Override
	public final void clearState()
	{
	}

	@Override
	public final int getWidth(){
		// Truncated percent. Example: a scale of 1.255 gives 125.
		return (int)(100*scale);
	}

	@Override
	public final void setOffset(int pos)
	{

	}

	@Override
	public final void transform(float scale, Matrix matrix)
	{
		// Only the factor is kept; the matrix is not used.
		this.scale = scale;
	}

	@Override
	public final void reset(Matrix matrix)
	{
		extra=0;
		scale=1;
		bold=false;
		// Also clears italic, so the span is no longer editable after a reset.
		underline=italic=false;
	}

	@Override
	public final void setFlagged(boolean flag)
	{
		underline = flag;
	}

	@Override
	public final void setMarked(boolean flag)
	{
		bold = flag;
	}

	@Override
	public final void setEnabled(boolean flag)
	{

	}

	@Override
	public final boolean isLocked()
	{
		return false;
	}

	@Override
	public final boolean isEditable()
	{
		// Editability follows the italic flag that setSelected sets.
		return italic;
	}

	@Override
	public final void setValue(int value)
	{
		extra=value;
	}

	@Override
	public final boolean isMarked()
	{
		return bold;
	}

	@Override
	public final boolean isFlagged()
	{
		return underline;
	}

	@Override
	public final void setSelected(boolean flag)
	{
		italic = flag;
	}
}
