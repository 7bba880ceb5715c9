/*
 * A stroke shape that keeps a color, a point array and a duration; its style and stroke width are
 * fixed, and the setters ignore their input. It is written as the color, a zero scaled value, a
 * flag header, the duration and the points, and after reading, the shape is rebuilt through
 * refresh(). duplicate() and getMatrixValues() copy only the first pointCount points.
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

public final class PenStroke extends PolyShape {
	public long duration;

	public PenStroke(int type, int color, float[] points, Path path) {
		super(type, color, 0, -1, points, true, path, false);
	}

	@Override
	public final void setStyle(int style) {
	}

	@Override
	public final void setStrokeWidth(float width) {
	}

	@Override
	public final void refresh() {
		BrushRegistry.NONE.strokeBrush.erase(this);
	}

	@Override
	public final Element duplicate(Context ctx, String srcFolder, String dstFolder) {
		PenStroke c = new PenStroke(this.type, this.color, new float[this.pointCount], new Path(this.path));
		c.pointCount = this.pointCount;
		c.bounds = new RectF(this.bounds);
		c.duration = this.duration;
		System.arraycopy(this.points, 0, c.points, 0, this.pointCount);
		return c;
	}

	@Override
	public final float[] getMatrixValues() {
		// The element keeps a trimmed copy and hands back its previous array, which may be longer
		// than pointCount, so callers receive the original buffer.
		float[] temp = new float[pointCount];
		if (pointCount > 0)
			System.arraycopy(points, 0, temp, 0, pointCount);
		float[] first = temp;
		temp = points;
		points = first;
		return temp;
	}

	@Override
	public final void write(DataWriter output, float[] scaled) throws IOException {
		AppUtils.writeInt(output, this.color);
		AppUtils.writeScaled(output, 0.0F);
		// 0x80: duration follows
		int header = 0x00;
		header |= (0x80);
		output.writeLength(header);
		output.writeLong(this.duration);
		writePoints(output, this.points, this.pointCount);
	}

	@Override
	public final void read(String folder, String mediaDir, DataReader input, int version, boolean match, LoadRequest request, float[] cachedPoints, int quality, Paint.FontMetricsInt fmi) throws IOException {
		this.color = AppUtils.readInt(input);
		input.skip(1);
		int header = input.readByte();
		// Header bit 0x80 marks a duration, while 0x100 and 0x200 mark blocks of 4 and 18 bytes
		// that are read past and not used, leaving only the points.
		if (0x80 == (header & 0x80)) {
			this.duration = input.readLong();
		}
		if (0x100 == (header & 0x100)) {
			input.skip(4);
		}
		if (0x200 == (header & 0x200)) {
			input.skip(18);
		}
		this.points = readPoints(input);
		this.pointCount = this.points.length;
		this.refresh();
	}
}
