/*
 * Holds one handwritten stroke as a stream of shorts, mixing x, y, pressure triples with negative
 * markers, and draws it either from a cached Path or by replaying the stream onto a Canvas. Plain
 * strokes, and styled strokes when printing, keep their whole outline in path at renderScale;
 * otherwise styled strokes use path as scratch space and redraw it piece by piece with
 * pressure-dependent widths. drawStrokes walks the stream and passes each finished stroke to
 * drawSegment, which ends it with a dot, a plain end or a pointed tip. dirty tells draw, rescale
 * and scaleByMatrix whether path holds an outline that they must transform.
 */
package com.selrara.fiinote.editor.core.write;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

 public final class InkStroke {
	  /**
	   * In drawStrokes, -32768 advances the pointTypes index, and -32767 is followed by colour
	   * flags, plus three colour values when flag 8 is set without flag 4. -32766 is followed by a
	   * tip length, and any other value starts a triple.
	   */
	  public short[] points;
	 public int pointCount;
	 /**
	  * Indexed by the number of -32768 markers seen so far minus one; an entry of 3 or more lets a
	  * stroke's first pressure value set its starting width.
	  */
	 private int[] pointTypes;
	private  int pointBase;
	 public int baseSize;
	 public float scale;
	 private float renderScale;
	public final boolean bold;
	  public int width;
	 protected final Path path;
	  protected final boolean shadow;
	    public boolean tapered;
	 public int height;
	 public int depth;
	 /**
	  * True while a styled stroke's path holds a full outline built for printing rather than
	  * scratch content.
	  */
	 private boolean dirty;
	/** True when a colour marker carries its own colour (flag 8), so the stroke is not tinted. */
	public final boolean multicolor;

	/**
	 * The scale argument becomes renderScale and scale2 becomes this.scale, the order copy relies
	 * on. The path is copied, while points and pointTypes are kept by reference.
	 */
	public InkStroke(Path path, short []points, int pointCount, int []pointTypes, int pointBase, boolean bold, boolean shadow, int baseSize, float scale, float scale2, boolean tapered, int width, int height, int depth) {
		this.path = path == null ? new Path() : new Path(path);
		this.points = points;
		this.pointCount = pointCount;
		this.pointTypes = pointTypes;
		this.pointBase = pointBase;
		this.baseSize = baseSize;
		this.scale = scale2;
		this.renderScale = scale;
		this.bold = bold;
		this.shadow = shadow;
		this.tapered = tapered;
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.multicolor = hasOwnColors(points, pointCount);
		// A new plain stroke builds its outline at once: with no canvas or paint, drawStrokes only
		// appends curves and lines at unit scale, and the matrix then brings them to renderScale.
		if(path==null && !bold && !tapered && !shadow){
		    drawStrokes(null, null, 0, false, 1, 1);

		    Matrix matrix = new Matrix();
		    matrix.setScale(scale,scale);
		    this.path.transform(matrix);
		}
	}
	/** Walks the markers the way drawStrokes reads them and looks for a flag-8 colour. */
	private static boolean hasOwnColors(short[] points, int pointCount) {
		for (int i = 0; i < pointCount;) {
			short hotpoint = points[i++];
			if (hotpoint == -32767) {
				if (i < pointCount && (points[i] & 4) != 4 && (points[i] & 8) == 8)
					return true;
				i++;
			} else if (hotpoint == -32766) {
				i++;
			} else if (hotpoint != -32768) {
				i += 2;
			}
		}
		return false;
	}

	private void drawStrokes(Canvas canvas, Paint paint, int color, boolean dotted, float scale, float increibk) {
		float min = 1.5f;
		if (!this.bold) {
			min = 0.5f;
		}
		
		AppSettings config = AppSettings.load(null);
		float maxstroke = Math.max(1, (dotted?1:0.58823526f) * config.boldWidth * increibk * this.scale);
		// For a bold stroke with maxstroke 10 and AppSettings.scale 2, 20 exceeds 6, so minstroke
		// is 1.25; below that threshold the floor is a fixed 0.75 device pixels.
		float minstroke;
		if (this.bold) {
			if (maxstroke * AppSettings.scale > 6)
				minstroke = maxstroke / 8;
			else
				minstroke = 0.75f / AppSettings.scale;
		} else if (maxstroke * AppSettings.scale > 2.4f)
			minstroke = maxstroke / 2;
		else
			minstroke = 1.2f / AppSettings.scale;

		int ppi = -1;
		short lastx = 0;
		short lasty = 0;
		float fx = 0;
		float fy = 0;
		short tipLength = 0;
		short hotpoint;
		boolean lp = false;
		// true while the open stroke holds only its first point
		boolean single = false;
		float strokewidth = 0f;
		for (int i = 0; i < this.pointCount;) {
			hotpoint = this.points[i];
			// any marker closes the open stroke
			if ((hotpoint & 0xffff) > 32767 && lp) {
				if (hotpoint == -32766)
					tipLength = this.points[i + 1];
				else
					tipLength = 0;
				drawSegment(canvas, single, scale, paint, dotted, lastx, lasty, fx, fy, increibk, tipLength);
				lp = false;
			}
			i++;
			switch (hotpoint) {
			case -32768:
				ppi++;
				break;
			case -32767: {
				short flags = this.points[i++];
				if ((flags & 4) == 4) {
					if (canvas != null)
						paint.setColor(color);
				} else if ((flags & 8) == 8) {
					if (canvas != null && i + 2 < this.pointCount)
						paint.setColor(AppUtils.makeColor(this.points[i],
								this.points[i + 1], this.points[i + 2]));
					i += 3;
				}
				break;
			}
			case -32766:
				tipLength = this.points[i];
				i++;
				break;
			default:
				if (i + 1 >= this.pointCount){
				 i++;
					break;
				}
				if (lp) {
				// Curves run through the previous point to the integer midpoint: from (10, 20) to
				// (15, 31) the path ends at (12, 25).
				fx = (lastx + hotpoint) / 2;
				fy = (this.points[i] + lasty) / 2;
				path.quadTo(lastx*scale, lasty*scale, fx*scale, fy*scale);
				// With a canvas and a nonzero pressure, the path so far is drawn and restarted, so
				// each piece gets its own width. With maxstroke 10, minstroke 1.25 and pressure
				// 5000 the width is 7.475, which a bold stroke coming from width 5 clamps to 6.5.
				if (this.points[i + 1] != (short) 0&&canvas != null) {
					canvas.drawPath(path, paint);
					path.rewind();
					path.moveTo(fx*scale, fy*scale);
					float newstroke = maxstroke*1.37f - minstroke;
					if (newstroke > 0)
						newstroke = newstroke * this.points[i + 1] / 10000 + minstroke;
					else
						newstroke = minstroke;
					if (newstroke > strokewidth + min)
						newstroke = strokewidth + min;
					else if (newstroke < strokewidth - min)
						newstroke = strokewidth - min;
					paint.setStrokeWidth(newstroke * AppSettings.scale);
					strokewidth = newstroke;
				} 
				lasty = this.points[i];
				lastx = hotpoint;
				single = false;
			} else {
				
				fx=lastx = hotpoint;
				lasty = this.points[i];
				fy = lasty;
				short hot = this.points[1+i];
				if (paint != null && (this.bold||this.shadow)) {
					if(0 != hot && ppi != -1 && ppi < pointTypes.length && pointTypes[ppi] >= 3)
					{
						strokewidth = maxstroke*1.37f - minstroke;
						if (strokewidth > 0)
							strokewidth = strokewidth * hot / 10000 + minstroke;
					}
					else
						strokewidth = maxstroke;
				
					paint.setStrokeWidth(strokewidth * AppSettings.scale);
				}
				path.moveTo(lastx*scale, lasty*scale);
				lp = true;
				single = true;
				}
				i += 2;
				
			}
		}
		if(lp){
			drawSegment(canvas, single, scale, paint, dotted, lastx, lasty, fx, fy, increibk, (short) 0);
		}
	}

	private void drawSegment(Canvas canvas, boolean segment, float scale, Paint paint, boolean point, short x, short y, float oldx, float oldy, float increibk, short tipLength) {
		if (paint == null||!(this.bold||this.shadow)){
		 // A one-point stroke is stretched by 2 * AppSettings.scale in x and y so the line has
		 // length and shows up.
		 if(segment){
				x+=2*AppSettings.scale;
				y+=2*AppSettings.scale;
			}
			path.lineTo(x*scale, y*scale); 
			if(canvas == null)
				return;
			AppSettings config = AppSettings.load(null);
	        float radis = Math.max(1, (point?1:0.58823526f)*(config.boldWidth*(this.scale*increibk)));
	        paint.setStrokeWidth(radis*AppSettings.scale);
		} else if (segment) {
	        AppSettings config = AppSettings.load(null);
	        float radis = Math.max(1, (point?1:0.58823526f)*(config.boldWidth*(this.scale*increibk))*1.34f);
	        paint.setStrokeWidth(radis*AppSettings.scale);
	        canvas.drawPoint(x*scale, y*scale, paint);
			return;
		
		}
		else if(shadow&&tipLength>0){ 
			// lengthen the stroke end by tipLength and add a pointed tip
			if ( Math.abs(x - oldx)<1)
				if ( y > oldy)
					y += tipLength*AppSettings.scale;
				else
					y -= tipLength*AppSettings.scale;
			else {
				// The end moves along the coordinate that changes faster. From (0, 0) to (10, 30)
				// with tip length 4 and AppSettings.scale 1, kk is 3, so y becomes 34 and x
				// becomes 11.
				float kk = (y - oldy) / (x - oldx);
				if ( kk > 1 || kk < -1) {
					if ( y > oldy)
						y += tipLength*AppSettings.scale;
					else
						y -= tipLength*AppSettings.scale;
					x=(short) (oldx + (y - oldy) / kk);
				} else {
					if ( x > oldx)
						x += tipLength*AppSettings.scale;
					else
						x -= tipLength*AppSettings.scale;
					y=(short) (oldy + (x - oldx) * kk);
				}
			}
			x*=scale;y*=scale;
			oldx*=scale;oldy*=scale;
			
			path.lineTo(x, y); 
	        float r=paint.getStrokeWidth(); 
	        // A pointed tip is added only when the width exceeds 1.2 * AppSettings.scale;
	        // otherwise the end is drawn at half width.
	        if(r>1.2*AppSettings.scale){
	            float L=(float) Math.sqrt((r*r)/(10.0f)+(x-oldx)*(x-oldx)+(y-oldy)*(y-oldy));   
	            float angle=r/(3.16f)/L;
	            if(angle>1)angle=1;else if(angle<-1)angle=-1;
	            angle=(float) (2.0f*Math.asin(angle));
	            float dis= AppUtils.pointDistance(oldx, oldy, x, y);
	            if(dis!=0){
	            
	           float cx,cy;//圆心
	           cx=x-(x-oldx)*L/dis;
	          cy= y-(y-oldy)*L/dis;
	           
	           // rotate the centre around the end point by -angle/2 and angle/2
	           float sx,sy,ex,ey;
	           sx=(cx-x)*(float) Math.cos(-angle/2.0f)-(cy-y)*(float) Math.sin(-angle/2.0f)+x;
	           sy=(cx-x)*(float) Math.sin(-angle/2.0f)+(cy-y)*(float) Math.cos(-angle/2.0f)+y;
	           ex=(cx-x)*(float) Math.cos(angle/2.0f)-(cy-y)*(float) Math.sin(angle/2.0f)+x;
	           ey=(cx-x)*(float) Math.sin(angle/2.0f)+(cy-y)*(float) Math.cos(angle/2.0f)+y;
	           path.moveTo(sx, sy);
			   path.lineTo(x, y);
			   path.moveTo(ex, ey);
			   path.lineTo(x, y);
		           // This width is set before drawPath, so the last piece and both tip lines are
		           // all drawn at a third of the width.
		           paint.setStrokeWidth(r/3);
	           }
	           
	            else{
	            paint.setStrokeWidth(r/2);}
	            
	        }else{
	        paint.setStrokeWidth(r/2);}
		}else{
			path.lineTo(x*scale, y*scale);
		}
		
		canvas.drawPath(path, paint);
		path.rewind();
	}

	public final InkStroke copy() {
		return new InkStroke(this.path, this.points,
				this.pointCount, this.pointTypes,
				this.pointBase, this.bold, this.shadow,
				this.baseSize, this.renderScale, this.scale, this.tapered, this.width, this.height,
				this.depth);
	}

	public final void rescale(float increbk) {
		// When path holds an outline, it is scaled by the ratio of this target to renderScale; a
		// change from 2 to 3 scales it by 1.5. A ratio within 1% returns without storing the
		// target, so small steps add up until they cross that threshold. A styled stroke without
		// an outline only stores the value.
		float scale = (float)26.28 * (this.scale * increbk) * AppSettings.scale / baseSize;
		if (dirty|| (!this.bold && !this.tapered && !shadow)) {
			float reScale = scale / renderScale;
			if(reScale < 1.01 && reScale > 0.99)
				return;
			renderScale = scale;
			Matrix matrix = new Matrix();
			matrix.setScale(reScale,reScale);
			this.path.transform(matrix);
		}else renderScale = scale;
		
		
	}

	/**
	 * Printing uses the cached outline, building it once for a styled stroke. Otherwise a styled
	 * stroke first drops any such outline, because drawStrokes appends to path.
	 */
	public final void draw(Canvas canvas, float x, float y, Paint paint, int color, boolean dotted, float increbk, float zoom, boolean printing) {
		canvas.save();
		if (printing || (!this.bold && !this.tapered&&!shadow)) {
		    if ((this.bold || this.tapered||shadow) && !dirty){
	              dirty = true;
	              path.rewind();
	            drawStrokes(null, null, 0 ,false ,1 ,1);
	            Matrix matrix = new Matrix();
	              matrix.setScale(renderScale,renderScale);
	            path.transform(matrix);
		    }
			canvas.translate(x, y); 
			if(zoom != 1)
				canvas.scale(zoom,zoom);
			canvas.drawPath(path, paint);
			canvas.restore();
		} else {
			if(dirty) { 
				dirty = false;
				path.rewind();
			}
			canvas.translate(x, y);
			if(zoom != 1)  
				canvas.scale(zoom, zoom);           
			drawStrokes(canvas, paint, color, dotted, renderScale,increbk);
			canvas.restore();    
				
		}
	}

	/**
	 * The caller's matrix m is overwritten with the ratio. An f of 0 counts as 1, and a change
	 * within 1% returns false with nothing updated.
	 */
	public final boolean scaleByMatrix(float f,Matrix m) {
		if(baseSize==0){
			scale=f;
			return true;
		}
		if(f==0)f=1;
		float reScale = f / scale;
		if (reScale < 1.01 && reScale > 0.99)
			return false;
		scale = f;
		renderScale *= reScale;
		if (dirty|| (!this.bold && !this.tapered && !shadow)) {
			m.setScale(reScale,reScale);
			path.transform(m); 
		}
		return true;
	}
	public final int getScaledWidth(){
		// Rounds to the nearest integer: width 10 at renderScale 1.26 gives 13.1, which is cut to
		// 13.
		return (int) (width*renderScale+.5f);
	}
	public final float getScaledHeight(){
		return height*renderScale;
	}
	public final float getScaledDepth(){
		return depth*renderScale;
	}
	@Override
	public final Object clone() {
		return copy();
	}

}
