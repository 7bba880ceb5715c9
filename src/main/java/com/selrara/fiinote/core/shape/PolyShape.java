/*
 * Keeps a drawn shape as a flat array of x,y coordinates together with color, stroke width, style
 * bits and an optional matrix, and keeps its bounds, cached path and stored form in step with
 * edits. Edits such as translate, transform, setStrokeWidth and setStyle either move the points or
 * change the matrix, and then patch the bounds or call refresh, which hands the shape to the brush
 * registered for its type. For filled types, geometry changes go into the matrix and the points
 * stay put; for other types the points themselves move. write and read share one integer encoding
 * of the coordinates, and release turns the points into handle elements.
 */
package com.selrara.fiinote.core.shape;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.draw.AbstractBrush;
import com.selrara.fiinote.draw.Brush;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.editor.filter.KernelType;
import com.selrara.fiinote.editor.filter.SmoothingKernel;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.cache.LoadRequest;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;
import com.selrara.fiinote.io.NodeList;

import java.io.IOException;

public class PolyShape extends Element {
	public Path path=new Path();
	/**
	 * Counts the floats in use in points, not the pairs; points can be longer than this after
	 * addPoint grows it.
	 */
	public int pointCount;//x,y,x,y
	public int color;
	public float strokeWidth;
	public int styleFlags;
	public transient boolean visible=true;
	public float points[];
	/**
	 * Holds the width of the raw point extent; updateBounds sets it before the matrix and the hit
	 * radius are applied.
	 */
	public int boundsWidth;
	public int strokeIndex;
	public boolean locked;
	public transient int cachedIndex;
	/**
	 * Fixed at construction; when true, transform multiplies strokeWidth by the scale for
	 * non-filled shapes. swapWith leaves it with each object.
	 */
	private transient final boolean scaleStroke;
	/**
	 * Filled types collect moves here instead of moving their points; updateBounds and release map
	 * points through it.
	 */
	public Matrix matrix=new Matrix();
	public TextBox2 text;
	public boolean curved;
	/**
	 * Builds a type 9 shape with no stroke scaling; points stays null until read or assignment
	 * fills it.
	 */
	protected PolyShape() {
		super(9);
		scaleStroke=false;
	}
	public PolyShape(int type,int color,float strokeWidth,int styleFlags,
			float[] v,boolean visible,Path path,boolean strokeScale) {
		super(type);
		this.color=color;this.strokeWidth=strokeWidth;
		this.styleFlags=styleFlags;
		points=v;
		this.visible=visible;
		this.path=path!=null?path:new Path();
		this.scaleStroke=strokeScale;
	}
	//////////////////////////////////////////////////////////////
	protected static void writePoints(DataWriter out,float[] points,int pc) throws IOException {
		// The stored count is pc/2 pairs, so pc is expected to be even.
		out.writeLength(pc/2);
		for(int i=0;i<pc;i+=2){
			float pp;
			// Each coordinate is divided by AppSettings.scale, shifted by 15000 and multiplied by
			// 5, so one stored step is 0.2 unscaled units; for example, 10 units becomes
			// 5*(10+15000)=75050. Values at or above pp, which decodes back from DataWriter.magic,
			// are written as DataWriter.magic itself.
			pp=(DataWriter.magic/5f-15000f)*AppSettings.scale;
			if(points[i]>=pp){
				out.writeInt(DataWriter.magic);
			} else {
				out.writeInt((int)(5*(points[i]/AppSettings.scale+
					15000f)));
			}
			if(points[i+1]>=pp){
				out.writeInt(DataWriter.magic);
			} else {
				out.writeInt((int)(5*(points[i+1]/AppSettings.scale+
					15000f)));
			}
		}
		
	}
	protected static float[] readPoints(DataReader in) throws IOException {
		// Reverses writePoints: 75050/5-15000 gives back 10, which is then multiplied by the
		// current AppSettings.scale. The array is sized exactly to the stored pairs, so callers
		// set pointCount to its length.
		float[] points=new float[2*in.readByte()];
		for(int i=0;i<points.length;i+=2){
			points[i]=(in.readInt()/5f-15000f)*AppSettings.scale;
			points[i+1]=(in.readInt()/5f-15000f)*AppSettings.scale;
		}
		return points;
	}
	
	
	////////////////////////////////////////////////////////////////////
	@Override
	public Element duplicate(Context ctx,String newFolder,String newId) {
		// Copies only the first pointCount floats into an array of exactly that size, and gives
		// the copy its own path, bounds and matrix values.
		PolyShape ps=new PolyShape(type,color,strokeWidth,styleFlags,
				new float[pointCount],visible,new Path(path),scaleStroke);
			ps.pointCount=pointCount;
			ps.bounds=new RectF(bounds);
			System.arraycopy(points, 0, ps.points, 0,pointCount);
			ps.matrix.set(matrix);
			ps.strokeIndex=strokeIndex;
			ps.curved=curved;
			ps.text=(TextBox2)(text==null?null:text.duplicate(ctx,newFolder,newId));
			ps.boundsWidth=boundsWidth;
			return ps;
	}

	public final void updateBounds() {
		// Starts from an inverted rectangle so the first point sets all four sides; with
		// pointCount 0 the sides stay at these extremes.
		bounds.left=Float.MAX_VALUE;bounds.top=Float.MAX_VALUE;bounds.right=-Float.MAX_VALUE;bounds.bottom=-Float.MAX_VALUE;;
		for(int i=0;i<pointCount;i+=2){
			if(points[i]>bounds.right) bounds.right=points[i];
			if(points[i+1]>bounds.bottom) bounds.bottom=points[i+1];
			if(points[i]<bounds.left) bounds.left=points[i];
			if(points[i+1]<bounds.top) bounds.top=points[i+1];
		}
		// Taken before mapRect, so this is the raw point width: points (0,0) and (10,5) give 10
		// whatever the matrix holds.
		boundsWidth=(int)bounds.width();
		
		// The point extent is mapped through matrix and then padded on each side by the hit radius
		// from AbstractBrush.
		matrix.mapRect(bounds);
		final int hitRadius=AbstractBrush.getHitRadius(this);
		bounds.left-=hitRadius;bounds.top-=hitRadius;
		bounds.right+=hitRadius;bounds.bottom+=hitRadius;
	}
	public void setStrokeWidth(float strokeWidth) {
		if(this.strokeWidth!=strokeWidth){
			// For filled types the bounds depend on the new width through the hit radius, so they
			// are rebuilt from the points.
			if(Brush.isFilledType(this)){
				this.strokeWidth=strokeWidth;
				updateBounds();
			} else if((styleFlags&0x38)!=0){
				this.strokeWidth=strokeWidth;
				refresh();
			}else {
				//adjust bounds
				int radius=AbstractBrush.getHitRadius(this);
				// The bounds are patched rather than rescanned: the old hit radius is taken off,
				// the width is changed, and the new radius is added back. This relies on the
				// bounds having been padded with the old radius.
				bounds.left+=radius;bounds.top+=radius;
				bounds.right-=radius;bounds.bottom-=radius;
				this.strokeWidth=strokeWidth;
				radius=AbstractBrush.getHitRadius(this);
				bounds.left-=radius;bounds.top-=radius;
				bounds.right+=radius;bounds.bottom+=radius;
			}
		}
	}
	@Override
	public void translate(float dx, float dy) {
		// Non-filled shapes move their raw points. Filled shapes keep their points and add the
		// offset to matrix instead. Path and bounds move in both cases.
		if(!Brush.isFilledType(this)){
			for(int i=0;i<pointCount;i+=2){
				points[i]+=dx;
				points[i+1]+=dy;
			}
			path.offset(dx, dy);
			bounds.offset(dx, dy);
		}else {
			matrix.postTranslate(dx, dy);
			path.offset(dx, dy);
			bounds.offset(dx,dy);
		}
	}
	public final boolean hasText() {
		// text can exist yet be empty; only non-empty text counts, and this decides the text flag
		// in write.
		return text!=null && text.text.length()>0;
	}
	public final void setColor(int color) {
		// If the alpha byte of color is below the brush's variant, the color goes through
		// AppUtils.withAlpha with that variant; otherwise it is stored unchanged. For example,
		// alpha 0x00 with variant 0x40 takes the first branch.
		AbstractBrush brush=(AbstractBrush)BrushRegistry.NONE.getBrush(type);
		if(((color>>24)&0xff)<brush.variant){
			this.color=AppUtils.withAlpha(brush.variant, color);
		} else {
			this.color=color;
		}
	}
	@Override
	public void transform(float scale, float angle, float dx, float dy,float pivotx,float pivoty,Matrix container) {
		if(!Brush.isFilledType(this)){
			bounds.left=Float.MAX_VALUE;bounds.top=Float.MAX_VALUE;bounds.right=-Float.MAX_VALUE;bounds.bottom=-Float.MAX_VALUE;;
		
			float radians=(float)(Math.PI*angle/180.0);
			for(int i=0;i<pointCount;i+=2){
				// Each point is scaled about the pivot, then rotated by angle degrees about the
				// pivot, then shifted by dx,dy. With pivot (0,0), scale 2, angle 90 and no shift,
				// the point (1,0) becomes (2,0) and then (0,2).
				points[i]=(points[i]-pivotx)*scale+pivotx;
				points[i+1]=(points[i+1]-pivoty)*scale+pivoty;//scale
				float x=points[i];
				float y=points[i+1];
				points[i]=(x-pivotx)*(float) Math.cos(radians)+pivotx-
						(y-pivoty)*(float) Math.sin(radians);
				points[i+1]=(x-pivotx)*(float) Math.sin(radians)+
						((y-pivoty)*(float) Math.cos(radians)+pivoty);//rotate
				
				//translate
				points[i]+=dx;
				points[i+1]+=dy;
				if(points[i]>bounds.right) bounds.right=points[i];
				if(points[i+1]>bounds.bottom) bounds.bottom=points[i+1];
				if(points[i]<bounds.left) bounds.left=points[i];
				if(points[i+1]<bounds.top) bounds.top=points[i+1];
			}
			// Stroke width follows the scale only for shapes built with strokeScale true.
			if(scaleStroke) strokeWidth*=scale;
			{
				int radius=AbstractBrush.getHitRadius(this);
				bounds.left-=radius;bounds.top-=radius;
				bounds.right+=radius;bounds.bottom+=radius;
			}
			// container is scratch space owned by the caller; setScale resets it. The same scale,
			// rotate and translate order is applied to path, so the cached path matches the moved
			// points.
			container.setScale(scale, scale,pivotx,pivoty);
			container.postRotate(angle, pivotx, pivoty);
			container.postTranslate(dx, dy);
			path.transform(container);
		} else {
			// Filled types fold the change into matrix in the same order, then rebuild the bounds
			// from the unchanged points mapped through it.
			matrix.postScale(scale, scale,pivotx,pivoty);//pivot
			matrix.postRotate(angle,pivotx,pivoty);
			matrix.postTranslate(dx,dy);

			updateBounds();
			container.setScale(scale, scale,pivotx,pivoty);
			container.postRotate(angle, pivotx, pivoty);
			container.postTranslate(dx, dy);
			path.transform(container);
		}
	}
	@Override
	public final void release(NodeList out,boolean compact) {
		// Appends one pooled element per edit handle to out, with the handle's position in
		// offsetX/offsetY. Shapes that match none of the cases below add nothing.
		int i=0;
		if(pointCount==4){
			// Type 4 with two corners gives the four edge midpoints (left, right, top, bottom)
			// mapped through matrix. Corners (0,0) and (10,4) give (0,2), (10,2), (5,0) and (5,4).
			if(type==4){
				float[] pts={points[0],(points[1]+points[3])/2,points[2],(points[1]+points[3])/2,
						(points[0]+points[2])/2,points[1],(points[0]+points[2])/2,points[3]};
				matrix.mapPoints(pts);
				for(;i<4;i++){
					PoolableElement sp=PoolableElement.obtain();
					sp.offsetX=pts[i*2];
					sp.offsetY=pts[i*2+1];
					out.addLast(sp);
				}
				return;
			}
			// Type 3 gives the same four midpoints followed by the four corners, eight handles in
			// all.
			if(type==3){
				float[] pts={points[0],(points[1]+points[3])/2,points[2],(points[1]+points[3])/2,
						(points[0]+points[2])/2,points[1],(points[0]+points[2])/2,points[3],
						points[0],points[1],points[2],points[3],points[0],points[3],points[2],points[1]};
				matrix.mapPoints(pts);
				for(;i<8;i++){
					PoolableElement sp=PoolableElement.obtain();
					sp.offsetX=pts[i*2];
					sp.offsetY=pts[i*2+1];
					out.addLast(sp);
				}
				return;
			}
			// Type 2 gives its two raw endpoints without mapping, and only when not compact.
			if(!compact && type==2){
				for(;i<2;i++){
					PoolableElement sp=PoolableElement.obtain();
					sp.offsetX=points[i*2];
					sp.offsetY=points[i*2+1];
					out.addLast(sp);
				}
				return;
			}
		}
		// Type 11 needs at least three vertices; in compact mode only curved shapes get handles.
		if((!compact || curved) && pointCount>=6 && type==11){
			if(curved){
				//vertices followed by the midpoints of the edges
				float[] pts=new float[pointCount*2];
				int n=0;
				for(int j=0;j<pointCount;j+=2){
					pts[n++]=points[j];
					pts[n++]=points[j+1];
				}
				for(int j=0;j<pointCount;j+=2){
					// The first midpoint pairs vertex 0 with the last vertex, which closes the
					// loop; a triangle yields three vertices and then three midpoints, six
					// handles.
					if(j==0){
						pts[n++]=(points[0]+points[pointCount-2])/2;
						pts[n++]=(points[1]+points[pointCount-1])/2;
					} else {
						pts[n++]=(points[j]+points[j-2])/2;
						pts[n++]=(points[j+1]+points[j-1])/2;
					}
				}
				matrix.mapPoints(pts);
				for(;i<n;i+=2){
					PoolableElement sp=PoolableElement.obtain();
					sp.offsetX=pts[i];
					sp.offsetY=pts[i+1];
					out.addLast(sp);
				}
				return;
			}
			// Straight polygons give their raw vertices without mapping them through matrix.
			for(;i<pointCount;i+=2){
				PoolableElement sp=PoolableElement.obtain();
				sp.offsetX=points[i];
				sp.offsetY=points[i+1];
				out.addLast(sp);
			}
		}
	}
	@Override
	public void swapWith(Element el) {
		// Exchanges every stored field with el, which must be a PolyShape or the cast throws; the
		// final scaleStroke and the transient cachedIndex are not exchanged.
		PolyShape ps=(PolyShape)el;
		{
			Path p=path;path=ps.path;ps.path=p;
			int i=type;type=ps.type;ps.type=i;
			i=pointCount;pointCount=ps.pointCount;ps.pointCount=i;
			i=strokeIndex;strokeIndex=ps.strokeIndex;ps.strokeIndex=i;
			i=boundsWidth;boundsWidth=ps.boundsWidth;ps.boundsWidth=i;
			boolean b=curved;curved=ps.curved;ps.curved=b;
			
		}
		{
			int i=color;color=ps.color;ps.color=i;
			float f=strokeWidth;strokeWidth=ps.strokeWidth;ps.strokeWidth=f;
			i=styleFlags;styleFlags=ps.styleFlags;ps.styleFlags=i;
			boolean j=visible;visible=ps.visible;ps.visible=j;
			float[] v=points;points=ps.points;ps.points=v;
			RectF r=bounds;bounds=ps.bounds;ps.bounds=r;
			Matrix m=matrix;matrix=ps.matrix;ps.matrix=m;
			j=locked;locked=ps.locked;ps.locked=j;
			TextBox2 tb=text;text=ps.text;ps.text=tb;
		}	
		
	}
	@Override
	public void write(DataWriter out, float[] coord) throws IOException {
		// Type 20 stores only the stroke width and the points, and read for type 20 reads back the
		// same two.
		if(type==20){
			AppUtils.writeScaled(out, strokeWidth);
			writePoints(out, points, pointCount);
		} else {
			AppUtils.writeInt(out, color);
			AppUtils.writeScaled(out, strokeWidth);
			int flags=0;
			// Keeps at most one of bits 1, 2, 4 and at most one of bits 8, 16, 32, with the lower
			// bit winning: styleFlags 3 writes 1, and 24 writes 8. Bits 8 to 12 mark stroke index,
			// non-identity matrix, locked, non-empty text and curved.
			if(1==(styleFlags&1)){
				flags|=1;
			} else if(2==(styleFlags&2)){
				flags|=2;
			} else if(4==(styleFlags&4)){
				flags|=4;
			}
			if(8==(styleFlags&8)){
				flags|=8;
			} else if(16==(styleFlags&16)){
				flags|=16;
			} else if(32==(styleFlags&32)){
				flags|=32;
			}
			if(locked){
				flags|=1<<10;
			}
			if(strokeIndex!=0){
				flags|=1<<8;
			}
			if(!matrix.isIdentity()){
				flags|=1<<9;
			}
			if(hasText()){
				flags|=1<<11;//have text
			}
			if(curved){
				flags|=1<<12;
			}
			// The optional fields follow the flags in bit order, stroke index and then matrix,
			// before the points; the text content is not written here.
			out.writeLength(flags);
			if((1<<8)==(flags&(1<<8))){
				AppUtils.writeInt(out, strokeIndex);
			}
			if((1<<9)==(flags&(1<<9))){
				writeMatrix(out,matrix,coord);
			}
			writePoints(out, points, pointCount);
		}
	}
	public final void addPoint(float x,float y) {
		// When the array is full, it grows by 200 floats, room for 100 more pairs, and only the
		// used part is copied.
		if(pointCount+2>points.length){
			float[] vw=new float[points.length+200];
			System.arraycopy(points, 0, vw, 0, pointCount);
			points=vw;
		}
		points[pointCount++]=x;
		points[pointCount++]=y;
	}
	@Override
	public void read(String path,String id,DataReader in,int ver,boolean lazy,LoadRequest lr,float[] coord,int color,Paint.FontMetricsInt fm) throws IOException {
		if(type==20){
			strokeWidth=AppUtils.readDpSize(in);
			this.points=readPoints(in);
			pointCount=this.points.length;
			refresh();
		} else {
			this.color=AppUtils.readInt(in);
			this.strokeWidth=AppUtils.readDpSize(in);
			// Decodes the style bits with the same one-of-three priority as write.
			int flags=in.readByte();
			styleFlags=0;
			if(1==(flags&1)){
				styleFlags|=1;
			} else if(2==(flags&2)){
				styleFlags|=2;
			} else if(4==(flags&4)){
				styleFlags|=4;
			}
			if(8==(flags&8)){
				styleFlags|=8;
			} else if(16==(flags&16)){
				styleFlags|=16;
			} else if(32==(flags&32)){
				styleFlags|=32;
			}
			
			// Bit 7 marks four extra bytes, which are skipped unread.
			if((128&flags)==128){
				in.skip(4L);
			}
			if((1<<8)==(flags&(1<<8))){
				strokeIndex=AppUtils.readInt(in);
			} else strokeIndex=0;
			if((1<<9)==(flags&(1<<9))){
				readMatrix(in, matrix,coord);
			}
			locked=(1<<10)==(flags&(1<<10));
			if((1<<11)==(flags&(1<<11))){
				// Only an empty TextBox2 is created here; this method does not read its content.
				text=new TextBox2(null);
			} else text=null;
			curved=(1<<12)==(flags&(1<<12));
				this.points=readPoints(in);
				pointCount=points.length;
				refresh();
		}
		
	}
	@Override
	public float[] getMatrixValues() {
		//trims the points to pointCount and returns the previous array
		float[] coord=new float[pointCount];
		// Afterwards points.length equals pointCount, so the next addPoint must grow the array;
		// with pointCount 0, points becomes an empty array.
		if(pointCount>0){
			System.arraycopy(points, 0, coord, 0, pointCount);
		}
		float[] k=points;
		points=coord;
		return k;
	}
	public final void smooth() {
		// Applies the Savitzky-Golay kernel in place over the first pointCount floats, then
		// refresh rebuilds the shape from the smoothed points.
		SmoothingKernel.forType(KernelType.KERNEL_SAVITZKY_GOLAY_11).smooth(points,pointCount);
		refresh();
	}
	public void setStyle(int st) {
		if(styleFlags!=st){
			int lstFlags=styleFlags;
			styleFlags=st;
			// Only a change in bits 8, 16 or 32 triggers refresh: going from 1 to 2 does not,
			// going from 8 to 16 does.
			if(((lstFlags)&0x38)!=(st&0x38)){
				{
					refresh();
				}
			}		
		}
	}
	/**
	 * Passes this shape to erase on the brush registered for its type; setStrokeWidth, setStyle,
	 * smooth and read all rebuild through here.
	 */
	public void refresh(){
		((AbstractBrush)BrushRegistry.NONE.getBrush(type)).erase(this);
	}
	public final float minX() {
		// Rectangle types 3 and 4 take the smaller of the two corner x values, curved type 11
		// scans every vertex, and any other type uses the first x.
		return type==3 || type==4?
				Math.min(points[0],points[2]):
					type==11 && curved?minX(points,pointCount):
					points[0];
	}
	private static float minX(float[] points,int count) {
		// Returns Float.MAX_VALUE when count is 0.
		float rc=Float.MAX_VALUE;;
		for(int i=0;i<count;i+=2){
			if(points[i]<rc){
				rc=points[i];
			}
		}
		return rc;
	}
	public final float centerY() {
		// Rectangles use the midpoint of the two corner y values, curved type 11 uses the middle
		// of its y range, and other types use the first y.
		return type==3 || type==4?(points[1]+points[3])/2:
			(type==11 && curved)?(max(points,1,pointCount)+min(points,1,pointCount))/2:points[1];
	}
	private static float max(float[] points,int pos,int count) {
		// Starting at pos and stepping by 2 reads one axis only; pos 1 reads the y values.
		float rc=-Float.MAX_VALUE;
		for(int i=pos;i<count;i+=2){
			if(points[i]>rc){
				rc=points[i];
			}
		}
		return rc;
	}
	private static float min(float[] points,int pos,int count) {
		float rc=Float.MAX_VALUE;;
		for(int i=pos;i<count;i+=2){
			if(points[i]<rc){
				rc=points[i];
			}
		}
		return rc;
	}
}
