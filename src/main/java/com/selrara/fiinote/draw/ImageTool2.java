/*
 * Draws image boxes stored as LinkShapes, each spanned by two corner points. addPoint ignores
 * moves under 1 dp, updates the geometry and appends the start and current corners. drawLabelEx
 * draws a shadowed frame unless the shape is locked or being edited. It then maps the canvas
 * through the shape's matrix and draws one of three things: the cached bitmap fitted and centered
 * in the box, a gray placeholder, or a centered text label. drawPin and drawHandle place a pin
 * icon or a circle near the box's upper corner in screen units.
 */
package com.selrara.fiinote.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.selrara.fiinote.R;
import com.selrara.fiinote.colorpicker.ColorPrefs;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.LinkShape;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.filter.BitmapCache;
import com.selrara.fiinote.editor.filter.CachedBitmap;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.AppUtils;

import java.io.File;

public final class ImageTool2 extends RectTool {	
	private final TextPaint textPaint=new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final float[] matrixValues = new float[9];
	private final Paint.FontMetrics fontMetrics=new Paint.FontMetrics();
	private Matrix matrix=new Matrix();
	private RectF bounds=new RectF();
	
	public ImageTool2() {
		super(9);
		textPaint.setTextAlign(Paint.Align.CENTER);
		strokePaint2.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setStyle(Paint.Style.FILL);		
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeJoin(Paint.Join.ROUND);
		outlinePaint.setStrokeCap(Paint.Cap.ROUND);
		
		highlightPaint.setStyle(Paint.Style.FILL);
		highlightPaint.setColor(0x800000ff);
		
		// The constructor and applySettings both leave the tool disabled, with no style and no
		// size.
		styleId=-1;
		size=-1.0f;
		this.enabled=false;
	}
	
	public static void drawPin(Context context,Canvas canvas,Element element,float zoom)
	{
		PolyShape poly=(PolyShape)element;
		// The array holds pointCount floats, so pointCount/2 coordinate pairs are mapped into
		// canvas space through the shape's matrix.
		float[] points=new float[poly.pointCount];
		poly.matrix.mapPoints(points,0,poly.points,0,poly.pointCount/2);
		if(poly.pointCount==4)
		{
			// A locked shape gets the pin_in drawable; any other shape gets pin.
			Drawable pin=context.getResources().getDrawable(((LinkShape)element).locked?R.drawable.pin_in:R.drawable.pin);
			float x,y,dx;
			// The pin goes at the upper corner and is shifted 20 dp toward the other x. For
			// (0,0),(100,50) at scale 1 and zoom 1, x=100, y=0 and dx=-20. That gives bounds
			// 58..102 across and -10..26 down.
			if(points[1]<points[3])
			{
				x=points[2];
				y=points[1];
				if(points[2]>points[0])
					dx=-20.0f*AppSettings.scale/zoom;
				else
					dx=20.0f*AppSettings.scale/zoom;				
			}
			else
			{
				x=points[0];
				y=points[3];
				if(points[0]>points[2])
					dx=-20.0f*AppSettings.scale/zoom;
				else
					dx=20.0f*AppSettings.scale/zoom;	
			}
			pin.setBounds((int)(x-22.0f*AppSettings.scale/zoom+dx),(int)(y-10.0f*AppSettings.scale/zoom),(int)(x+22.0f*AppSettings.scale/zoom+dx),(int)(y+26.0f*AppSettings.scale/zoom));
			pin.draw(canvas);
		}
	}
	
	@Override
	public Element createElement(int color,float[] points,float zoom) {
		return new LinkShape(type, (color&0x00ffffff)|alpha<<24,points,null);
	}
	
	@Override
	public void drawOutline(Context context,BrushRegistry perms, Canvas canvas,Element element, Path cachePath, float zoom) {
		LinkShape poly=(LinkShape)element;
		
		// Dividing by zoom keeps the outline 10 dp wide on screen.
		outlinePaint.setStrokeWidth(10.0f*AppSettings.scale/zoom);
		canvas.drawPath(poly.path, outlinePaint);
	}
	
	@Override
	public void drawLabel(Context context,BrushRegistry perms,Canvas canvas,Element element,Path cachePath,float zoom,String rootPath,String name,boolean thumb,int mode) {
		drawLabelEx(context, perms, canvas, element, cachePath, zoom, rootPath, name, thumb, mode, false);
		// After the label, the box is covered with the translucent blue fill set in the
		// constructor.
		canvas.drawPath(((LinkShape)element).path, this.highlightPaint);
	}
	
	@Override
	public void drawLabelEx(Context context,BrushRegistry perms,Canvas canvas,Element element,Path cachePath,float zoom,String rootPath,String name,boolean thumb,int mode,boolean edit) {
		LinkShape poly=(LinkShape)element;
		
		float ex;

		// The shadowed frame is drawn only when the shape is unlocked and not being edited.
		if(!poly.locked && !edit)
		{
			applyPaint(poly);
			canvas.drawPath(poly.path,strokePaint2);
		}
		
		float x1,y1,x2,y2,temp;
		
		if(poly.pointCount==4)
		{
			x1=poly.points[0];
			y1=poly.points[1];
			
			x2=poly.points[2];
			y2=poly.points[3];
	
			// The corners are normalized here so that x1<=x2 and y1<=y2 for all the drawing below.
			if(x1>x2)
			{
				temp=x2;
				x2=x1;
				x1=temp;
			}
	
			if(y1>y2)
			{
				temp=y2;
				y2=y1;
				y1=temp;
			}

			canvas.save();			
			// The shape's matrix is concatenated after the current canvas matrix, so drawing below
			// uses the shape's own unmapped points.
			canvas.getMatrix(matrix);
			matrix.preConcat(poly.matrix);
			canvas.setMatrix(matrix);
			
			matrix.getValues(matrixValues);
			// ex is the length of the combined matrix's x axis, which includes rotation. A 90
			// degree turn at zoom 2 gives values[0]=0 and values[3]=2, so ex=2. Dividing by ex
			// turns dp sizes into local units.
			ex=(float) Math.sqrt(matrixValues[0]*matrixValues[0]+matrixValues[3]*matrixValues[3]);
			
			// too small on screen to show the image or its label
			if(x2-x1<25.0f*AppSettings.scale/ex || y2-y1<25.0f*AppSettings.scale/ex)
			{
				// This restore balances the save above; the other two branches do their own
				// restore.
				canvas.restore();
			}
			else if(poly.target!=null && poly.colorIndex!=0 && poly.lineWidth!=0)
			{
				// The cache lock is held while the bitmap is both loaded and drawn.
				synchronized(BitmapCache.instance)
				{
					String path=LinkShape.extractPrefix(poly.target);
					File file;
					float sx,sy,s;
					
					boolean video = false;
					
					// videos are shown by their .jpg preview
					if(!path.endsWith(".jpg"))
					{
						// The file type can only be looked up through a FiiNote context; with any
						// other context the path is left unchanged.
						if(context instanceof FiiNote)
						{
							FiiNote note=(FiiNote)context;
							String ext=AppUtils.getExtension(path);
							String type=note.settingsHolder.getTypeForExt(ext);
							if(type!=null && type.startsWith("video"))
							{
								path=path.substring(0,path.length()-ext.length())+".jpg";
								video=true;
							}
						}
					}

					// The path is first tried as given, then relative to the note's attachment
					// directory.
					file=AppUtils.toFile(path);
						
					if(!file.exists())
						file=new File(NoteFile.buildAttachDirPath(rootPath, name)+path);
									
					CachedBitmap src;
					if(file.exists())
					{
						DisplayMetrics m=context.getResources().getDisplayMetrics();
						// Decoding is bounded by the display's pixel size.
						src=BitmapCache.instance.load(file.getAbsolutePath(), m.widthPixels, m.heightPixels, LinkShape.extractPrefix(poly.target));
						
						// fall back to a .jpg preview of the same name
						if(src==null && !path.endsWith(".jpg"))
						{
							String ext=AppUtils.getExtension(path);
							path=path.substring(0,path.length()-ext.length())+".jpg";
							file=AppUtils.toFile(path);
								
							if(!file.exists())
								file=new File(NoteFile.buildAttachDirPath(rootPath, name)+path);
							
							if(file.exists())
								src=BitmapCache.instance.load(file.getAbsolutePath(), m.widthPixels, m.heightPixels, LinkShape.extractPrefix(poly.target));
						}
					}
					else
						src=null;
					
					// temp is reused as a 1 dp inset expressed in local units.
					temp=1.0f*AppSettings.scale/ex;
					
					if(src==null)
					{
						// With no bitmap, a translucent gray rectangle marks the box.
						fillPaint.setColor(0x22808080);
						canvas.drawRect(x1+temp, y1+temp, x2-temp, y2-temp, fillPaint);
					}
					else
					{
						// For videos, an extra save keeps the fit transforms away from the play
						// icon, which is drawn afterwards in box coordinates.
						if(video)
							canvas.save();
						
						float sw,sh;
						
						// fillStyle is a rotation in degrees; at 90 or 270 the image's width and
						// height swap.
						if(poly.fillStyle==0 || poly.fillStyle==180)
						{
							sw=poly.colorIndex;
							sh=poly.lineWidth;
						}
						else
						{
							sw=poly.lineWidth;
							sh=poly.colorIndex;
						}
						
						// The smaller scale wins and the image is centered along the other axis.
						// For a 200x100 box and a 400x100 image, s=0.5 and y shifts by
						// (100-50)/2=25.
						sx=(x2-x1-temp-temp)/sw;
						sy=(y2-y1-temp-temp)/sh;
						
						if(sx>sy)
						{
							canvas.translate((x2+x1-sw*sy)/2.0f,y1+temp);
							s=sy;
						}
						else
						{
							canvas.translate(x1+temp,(y2+y1-sh*sx)/2.0f);
							s=sx;
						}
						
						canvas.scale(s, s);
						
						if(poly.fillStyle==90 || poly.fillStyle==270)
						{
							// Shifting by half the width-height difference moves the image rotated
							// about its center back to the origin, where it spans lineWidth by
							// colorIndex.
							canvas.translate((poly.lineWidth-poly.colorIndex)/2.0f,-(poly.lineWidth-poly.colorIndex)/2.0f);
						}						
						if(poly.fillStyle!=0)
							canvas.rotate(poly.fillStyle, poly.colorIndex/2.0f,poly.lineWidth/2.0f);
						
						// The cache entry's own scale factor is applied before the bitmap is drawn
						// at the origin.
						canvas.scale(src.scale,src.scale);
						canvas.drawBitmap(src.bitmap,0,0,PaintPool.smoothPaint);
						
						if(video)
							canvas.restore();
					}
					
					// video is set only when the context is a FiiNote, so the cast holds. The icon
					// is skipped for locked shapes and when activeTarget is 4.
					if(video && ((FiiNote)context).activeTarget!=4 && !poly.locked)
					{
						Drawable play=context.getResources().getDrawable(R.drawable.play);
						float rx=(x1+x2)/2.0f;
						float ry=(y1+y2)/2.0f;
						
						// The play icon is 51 dp square, centered in the box and converted to
						// local units through ex.
						play.setBounds((int)(rx-51.0f*AppSettings.scale/2.0f/ex),(int)(ry-51.0f*AppSettings.scale/2.0f/ex),
								(int)(rx+51.0f*AppSettings.scale/2.0f/ex),(int)(ry+51.0f*AppSettings.scale/2.0f/ex));
						play.draw(canvas);
					}
				}
				canvas.restore();
			}
			else
			{
				// The text is 13 dp tall on screen. The baseline (y1+y2-descent-ascent)/2 centers
				// it vertically: a box from 0 to 100 with ascent -12 and descent 3 gives a
				// baseline of 54.5.
				textPaint.setTextSize(13.0f*AppSettings.scale/ex);
				textPaint.getFontMetrics(fontMetrics);
				// A dark fill gets light text, and any other fill gets black text.
				textPaint.setColor(AppUtils.isDark(poly.color)?AppSettings.load(null).whiteColor:0xff000000);
				canvas.drawText(poly.target==null?context.getString(R.string.tap_to_add_image):poly.target,(x1+x2)/2.0f, (y1+y2-fontMetrics.descent-fontMetrics.ascent)/2.0f, textPaint);
				canvas.restore();
			}
		}		
	}
	
	@Override
	public void drawFill(Context context,BrushRegistry perms,Canvas canvas,Element element,Path cachePath,int mode,float zoom) {
		PolyShape poly=(PolyShape)element;
		// mode supplies the low 24 color bits and the alpha is forced opaque.
		fillPaint.setColor(0xff000000+mode);
		
		canvas.drawPath(poly.path,fillPaint);
	}

	@Override
	public void applySettings(Context context,ColorPrefs pref) {
		// Only opacity and grid size come from the preferences; style and size always stay unset.
		this.enabled = false;
		styleId = -1;
		alpha = pref.getOpacity(type, getAlpha());
		
		size=-1.0f;
		cursor=pref.getGridSize(type, getCursor());
	}
	
	public final void drawHandle(Canvas canvas,Element element,int color,float zoom)
	{
		PolyShape poly=(PolyShape)element;
		float[] points=new float[poly.pointCount];
		poly.matrix.mapPoints(points,0,poly.points,0,poly.pointCount/2);
		if(poly.pointCount==4)
		{
			float x,y,dx;
			// The corner and dx are chosen the same way as in drawPin, so the 22 dp circle sits
			// under the pin, 6 dp below the corner.
			if(points[1]<points[3])
			{
				x=points[2];
				y=points[1];
				if(points[2]>points[0])
					dx=-20.0f*AppSettings.scale/zoom;
				else
					dx=20.0f*AppSettings.scale/zoom;				
			}
			else
			{
				x=points[0];
				y=points[3];
				if(points[0]>points[2])
					dx=-20.0f*AppSettings.scale/zoom;
				else
					dx=20.0f*AppSettings.scale/zoom;	
			}
			pointPaint.setColor(0xff000000+color);
			canvas.drawCircle(x+dx, y+6.0f*AppSettings.scale/zoom, 22.0f*AppSettings.scale/zoom, pointPaint);
		}
	}

	@Override
	public boolean hitTest(Bitmap bitmap,Element element,float x,float y,int w,int h) {
		PolyShape poly=(PolyShape)element;
		// The center of the path's bounds is passed to isPixelRed along with the touch point.
		poly.path.computeBounds(bounds, false);
		return super.isPixelRed(bitmap, bounds.centerX(), bounds.centerY(), x, y, w, h);
	}

	@Override
	public boolean addPoint(Element element, boolean move, float x, float y) {
		PolyShape poly=(PolyShape)element;
		// A move under 1 dp from the start on both axes returns false and leaves the shape
		// untouched.
		if(Math.abs(startX-x)<1.0f*AppSettings.scale && Math.abs(startY-y)<1.0f*AppSettings.scale)
			return false;
		
		updateGeometry(poly, startX, startY,x, y);	
		
		poly.addPoint(startX, startY);
		poly.addPoint(x, y);		
		return true;
	}

	@Override
	protected void applyPaint(PolyShape poly) {
		strokePaint2.setColor(poly.color);
		// The frame casts a 4 dp blurred black shadow, offset 2 dp right and 2 dp down.
		strokePaint2.setShadowLayer(4.0f*AppSettings.scale, 2.0f*AppSettings.scale, 2.0f*AppSettings.scale, PaintPool.blackColor);		
	}
	
	@Override
	public final float measureWidth(Element element)
	{
		return 6.0f*AppSettings.scale;
	}
}
