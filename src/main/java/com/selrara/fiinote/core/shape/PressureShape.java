/*
 * Extends the polygon shape to store triples of x, y and pressure, so every loop over the points
 * steps by three instead of two. translate and transform move the points and path directly and
 * leave the inherited matrix alone, and transform always scales the stroke. Style changes through
 * setStyle are ignored, while the shape's own style and closed fields travel in the flag byte.
 * Rebuilds go through the registry's pencil brush rather than the brush for the type.
 */
package com.selrara.fiinote.core.shape;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.draw.AbstractBrush;
import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.cache.LoadRequest;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.IOException;

public class PressureShape extends PolyShape {
	public short style;
	public boolean closed;
	public PressureShape(int type, int color, float strokeWidth,float[] points, Path path) {
		// Passes styleFlags -1, so every style bit reads as set, and visible true.
		super(type,color,strokeWidth,-1,points,true,path,true);
	}
	protected static void writePoints3(DataWriter out,float[] points,int pc) throws IOException {
		// Uses the same coordinate encoding as writePoints, with the count given in triples and
		// the pressure written after each pair, truncated to an int.
		out.writeLength(pc/3);
		for(int i=0;i<pc;i+=3){
			float pp;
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
			out.writeLength((int)points[i+2]);
		}
		
	}
	protected static float[] readPoints3(DataReader in) throws IOException {
		// Pressure comes back as a whole number read from one byte.
		float[] points=new float[3*in.readByte()];
		for(int i=0;i<points.length;i+=3){
			points[i]=(in.readInt()/5f-15000f)*AppSettings.scale;
			points[i+1]=(in.readInt()/5f-15000f)*AppSettings.scale;
			points[i+2]=in.readByte();
		}
		return points;
	}
	
	
	
	@Override
	public Element duplicate(Context ctx, String newFolder, String newId) {
		// Copies style, closed and the used points; matrix, strokeIndex, locked and text are left
		// at their constructor defaults.
		PressureShape ps=new PressureShape(type,color,strokeWidth,new float[pointCount],new Path(path));
		ps.pointCount=pointCount;
		ps.bounds=new RectF(bounds);
		ps.style=style;
		ps.closed=closed;
		System.arraycopy(points, 0, ps.points, 0,pointCount);
		return ps;
	}
	@Override
	public final void setStrokeWidth(float strokeWidth) {
		if(this.strokeWidth!=strokeWidth){
			// Any change triggers refresh, with no bounds patching as in the parent.
			this.strokeWidth=strokeWidth;
			refresh();
		}
	}
	@Override
	public final void translate(float dx, float dy) {
		for(int i=0;i<pointCount;i+=3){
			points[i]+=dx;
			points[i+1]+=dy;
		}
		path.offset(dx, dy);
		bounds.offset(dx, dy);
	}
	/**
	 * Left empty, so style changes are ignored for this shape.
	 */
	@Override
	public final void setStyle(int st){
		
	}
	public final void addPoint(float x,float y,float pressure) {
		// Grows by 300 floats, room for 100 more triples.
		if(pointCount+3>points.length){
			float[] vw=new float[points.length+300];
			System.arraycopy(points, 0, vw, 0, pointCount);
			points=vw;
		}
		points[pointCount++]=x;
		points[pointCount++]=y;
		points[pointCount++]=pressure;
	}
	@Override
	public final void transform(float scale, float angle, float dx, float dy,float pivotx,float pivoty,Matrix container) {
		bounds.left=Float.MAX_VALUE;bounds.top=Float.MAX_VALUE;bounds.right=-Float.MAX_VALUE;bounds.bottom=-Float.MAX_VALUE;;
	
		float radians=(float)(Math.PI*angle/180.0);
		// Applies the same scale, rotate and translate steps as the parent's non-filled branch to
		// each triple, leaving pressure as it is.
		for(int i=0;i<pointCount;i+=3){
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
		// Unlike the parent, the stroke always scales here.
		strokeWidth*=scale;
		{
			int radius=AbstractBrush.getHitRadius(this);
			bounds.left-=radius;bounds.top-=radius;
			bounds.right+=radius;bounds.bottom+=radius;
		}
		container.setScale(scale, scale,pivotx,pivoty);
		container.postRotate(angle, pivotx, pivoty);
		container.postTranslate(dx, dy);
		path.transform(container);
	}
	@Override
	public void write(DataWriter out, float[] coord) throws IOException {
		AppUtils.writeInt(out, color);
		AppUtils.writeScaled(out, strokeWidth);
		// The low five bits carry style and bit 6 carries closed; bit 7 is never set here.
		int flags=(style&0x1f);
		if(closed){
			flags|=1<<6;
		}
		out.writeLength(flags);
		writePoints3(out, points, pointCount);
	}
	@Override
	public void read(String path, String id, DataReader in, int ver, boolean lazy, LoadRequest lr, float[] coord,int color,Paint.FontMetricsInt fm) throws IOException {
		this.color=AppUtils.readInt(in);
		this.strokeWidth=AppUtils.readDpSize(in);
		int flags=in.readByte();
		style=(short)(flags&0x1f);
		closed=((flags)&(1<<6))==(1<<6);
		// When bit 7 is set, four bytes are skipped before the points.
		if((128&flags)==128){
			in.skip(4L);
		}
		this.points=readPoints3(in);
		pointCount=this.points.length;
		refresh();
	}
	@Override
	public final float[] getMatrixValues() {
		//trims the points to pointCount and returns the previous array
		float[] coord=new float[pointCount];
		if(pointCount>0){
			System.arraycopy(points, 0, coord, 0, pointCount);
		}
		float[] k=points;
		points=coord;
		return k;
	}
	@Override
	public void refresh(){
		// Uses the registry's pencil brush whatever the type.
		BrushRegistry.NONE.pencilBrush.erase(this);
	}
}
