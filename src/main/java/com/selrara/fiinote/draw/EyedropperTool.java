/*
 * Eyedropper brush that draws nothing: createElement returns null and the stroke callbacks only
 * return fixed values. pickColorAt samples a pixel from a bitmap a little above the touch point
 * and stores it. It then shows a prompt in the top menu with the color's hex code, and drawIcon
 * draws the icon over that same sampled spot. updateHexText builds the prompt text once and edits
 * it in place on later picks, so clearState must run before the prompt is rebuilt from the
 * resource.
 */
package com.selrara.fiinote.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.selrara.fiinote.R;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.colorpicker.ColorPrefs;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.AppUtils;

final public class EyedropperTool extends AbstractBrush{

	protected EyedropperTool() {
		super(70, 0f, 0f, 0f, 0, false,
				true, true, true,255);
		super.cursor = -1;
		super.styleId = -1;
	}
	
	@Override
	public void applySettings(Context act, ColorPrefs cp)
	{
		// Whatever settings are passed, the tool keeps zero alpha and size and no cursor or style.
		super.alpha = 0;
		super.size = 0f;
		super.cursor = -1;
		super.styleId = -1;
	}
	
	@Override
	public Element createElement(int color, float[] pagePoint, float pageScale){
		return null;
	}
	public void drawIcon(Canvas canvas, Drawable drw) {
		final float halfw = drw.getIntrinsicWidth() / 2f;
		final float halfh = drw.getIntrinsicHeight() / 2f;
		// Same upward offset as in pickColorAt, at most 60 scaled pixels and never more than
		// pickY, so the icon centers on the pixel actually sampled.
		final float y = Math.min(pickY, 60f * AppSettings.scale);
		drw.setBounds((int)(pickX-halfw), (int)(pickY-halfh-y), (int)(pickX+halfw), (int)(pickY+halfh-y));
		drw.draw(canvas);
	}
	
	private float pickX, pickY;
	private int pickedColor;
	public int getPickedColor(){
		return pickedColor;
	}
	public void pickColorAt(FiiNoteBase n, Bitmap bmp, float x, float y){
		if(y<0)y=0;
		if(x<0)x=0;
		pickX = x;
		pickY = y;
		if(bmp!=null){
			if(pickX>=bmp.getWidth()){
				pickX = bmp.getWidth()-1;
			}
			// Samples above the finger: at scale 1, a touch at y 100 reads row 40 and a touch at y
			// 30 reads row 0, since the offset never exceeds y.
			y = pickY - Math.min(y, 60f * AppSettings.scale);
			if(y>=bmp.getHeight()) y = bmp.getHeight()-1;
			pickedColor = bmp.getPixel((int)pickX, (int)y);
			// FiiNoteBase is passed as the Context; a null result leaves the top menu unchanged.
			SpannableStringBuilder s = EyedropperTool.this.updateHexText(n, pickedColor);
			if(s!=null)
				n.topMenu.show(s, null, null, null, null, null, false, false, false, 0, true);
		}else{
			// Without a bitmap the picked color becomes 0 and no prompt is shown.
			pickedColor = 0;
		}
	}
	private String hexValue;
	private SpannableStringBuilder hexText;
	public SpannableStringBuilder updateHexText(Context act, int color){
		SpannableStringBuilder hex = null;
		
		String val = Integer.toHexString(color);
		// toHexString drops leading zeros, so only colors with alpha of at least 0x10 give eight
		// digits; for any other color the method returns null.
		if(val.length()==8){
			if(hexValue == null){
				hexValue = val.substring(2).toUpperCase();
				hex = new SpannableStringBuilder(hexValue);
			
				// Text color is lightColor when isDark(color) matches whether the pool's black
				// differs from Color.BLACK, and darkColor otherwise. With the default black and a
				// light pick both sides are false, so lightColor is used.
				int cc = (PaintPool.blackColor != Color.BLACK) ==
					AppUtils.isDark(color) ? PaintPool.lightColor : PaintPool.darkColor;
				hex.setSpan(new TextColorSpan(cc), 0, hex.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				hex.setSpan(new BgColorSpan(color), 0, hex.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				
				// The prompt resource must contain "%s", which is replaced by the colored
				// six-digit code.
				hexText = new SpannableStringBuilder(act.getString(R.string.prompt_pick));
				int pos = TextUtils.indexOf(hexText, "%s");
				hexText.replace(pos, pos+2, hex);
			}else{
				int cc = (PaintPool.blackColor != Color.BLACK) ==
						AppUtils.isDark(color) ? PaintPool.lightColor : PaintPool.darkColor;
				// Finds the previous code before hexValue is overwritten, swaps in the six new
				// digits, then updates the colors of the spans found over those characters.
				int pos = TextUtils.indexOf(hexText, hexValue);
				hexValue = val.substring(2).toUpperCase();
				hexText.replace(pos, pos+6, hexValue);
				
				SpanMarker[] spans = hexText.getSpans(pos, pos+6, SpanMarker.class);
				for(int i=spans.length-1; i>=0; --i){
			        if(spans[i] instanceof BgColorSpan){
			        	((BgColorSpan)spans[i]).color = color;
			        }
			        if(spans[i] instanceof TextColorSpan){
			        	((TextColorSpan)spans[i]).color = cc;
			        	// Only the TextColorSpan is set again over the six characters; the
			        	// BgColorSpan just gets its new color.
			        	hexText.setSpan(spans[i], pos, pos+6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			        }
			    }
			}
			hex = hexText;
		}
		return hex;
	}
	/**
	 * Drops the cached prompt so the next updateHexText builds it again from the resource.
	 */
	public void clearState(){ 
		hexText = null;
		hexValue = null;
	}
	
	//ignored events
	@Override
	public boolean isStraight(){
		return true;
	}
	@Override
	public boolean beginStroke(Element e, float x, float y, int pointerCount, float pressure){
		return true;
	}
	@Override
	public boolean addPoint(Element e, boolean dirty, float x, float y){
		return true;
	}
	@Override
	public boolean drawQuadTo(Element e, boolean dirty, float x, float y,
			int pad, Rect update, Canvas beltCanvas, Path empty, float strokeWidth){
		return true;
	}
	@Override
	public float measureWidth(Element e){
		return 0f;
	}
	@Override
	public void erase(Element e){
	}
	@Override
	public void drawLabelEx(Context act, BrushRegistry bf, Canvas areas, Element item, Path empty, float strokeWidth,
			String creator, String comments, boolean showComments, int minSize, boolean highlight){
	}
	@Override
	public void drawStroke(Context act, BrushRegistry bf, Canvas canvas, int w, int h, int color, int alpha, float pressure, int flag, Path tmp){
	}
}
