/*
 * Adds a timestamp to the pressure shape and stores it with each stroke. write always sets flag
 * bit 7 and puts the timestamp, a long, between the flags and the points, and read takes it back
 * only when that bit is set. Copies keep the timestamp, style and closed state. Rebuilds go
 * through the registry's text brush instead of the pencil brush.
 */
package com.selrara.fiinote.core.shape;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.fileops.cache.LoadRequest;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;

import java.io.IOException;

public final class TimestampShape extends PressureShape {
	public long timestamp;
	public TimestampShape(int type, int color, float strokeWidth, float[] points, Path path) {
		super(type, color, strokeWidth, points, path);
	}
	@Override
	public final Element duplicate(Context ctx, String newFolder, String newId) {
		TimestampShape ps=new TimestampShape(type,color,strokeWidth,new float[pointCount],
				new Path(path));
			ps.pointCount=pointCount;
			ps.bounds=new RectF(bounds);
			ps.timestamp=timestamp;
			ps.style=style;
			ps.closed=closed;
			System.arraycopy(points, 0, ps.points, 0,pointCount);
			return ps;
	}
	@Override
	public final void write(DataWriter out, float[] coord) throws IOException {
		AppUtils.writeInt(out, color);
		AppUtils.writeScaled(out, strokeWidth);
		int flags=(style&0x1f)|0x80;//always has timestamp
		if(closed){
			flags|=1<<6;
		}
		out.writeLength(flags);
		out.writeLong(timestamp);
		writePoints3(out, points, pointCount);
	}
	@Override
	public final void read(String path,String id,DataReader in,int ver,boolean lazy,LoadRequest lr,float[] coord,int color,Paint.FontMetricsInt fm) throws IOException {
		this.color=AppUtils.readInt(in);
		this.strokeWidth=AppUtils.readDpSize(in);
		
		int flags=in.readByte();
		style=(short)(flags&0x1f);
		closed=((flags)&(1<<6))==(1<<6);
		if((128&flags)==128){
			// Unlike the parent, bit 7 means the timestamp is read rather than skipped; without
			// that bit, timestamp keeps its current value.
			this.timestamp=in.readLong();
		}
		
		this.points=readPoints3(in);
		pointCount=this.points.length;
		refresh();
	}
	@Override
	public final void refresh(){
		// Uses the registry's text brush whatever the type.
		BrushRegistry.NONE.textBrush.erase(this);
	}
}
