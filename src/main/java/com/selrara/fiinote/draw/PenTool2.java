/*
 * Pen brush that strokes each path with a round-capped, anti-aliased paint and a drop shadow sized
 * by AppSettings.scale. The shadow is switched off when the canvas would draw the stroke under one
 * pixel wide.
 */
package com.selrara.fiinote.draw;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;

final public class PenTool2 extends SmoothStrokeTool {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected PenTool2() {
		super(7, //id
				1f,//size
				15f,//minSize
				3f, //sizeRange
				true, //canHasSize
				true,  //containPoints
				false,//dashEnabled
				17 //elementFlags
		);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);	
		paint.setStrokeCap(Paint.Cap.ROUND);
	}
	@Override
	protected void drawPath(Canvas canvas, Path path){
		canvas.drawPath(path, paint);
	}
	@Override
	protected void applyPaint(Canvas canvas, PolyShape si){
		paint.setColor(si.color);
		paint.setStrokeWidth(adjustWidth(si.strokeWidth));
		this.applyDashEffect(si, paint);
		if(canvas!=null){
			canvas.getMatrix(matrix);
			matrix.getValues(matrixValues);
			float scaleX = matrixValues[Matrix.MSCALE_X];
			float skewY = matrixValues[Matrix.MSKEW_Y];
			// Length of the transformed x axis, so rotation does not hide zoom: a 90 degree turn
			// at zoom 2 gives scaleX 0, skewY 2 and scale 2.
			float scale = (float)Math.sqrt(scaleX * scaleX + skewY * skewY);
			if(si.strokeWidth * scale<1f) {
				paint.setShadowLayer(0, 0, 0, PaintPool.blackColor);
				return;
			}
		}
		paint.setShadowLayer(4f * AppSettings.scale, 2f * AppSettings.scale,
				2f * AppSettings.scale, PaintPool.blackColor);
	}
	/**
	 * Reused on every applyPaint call so the canvas matrix is read without allocating.
	 */
	private float[] matrixValues = new float[9];
	private Matrix matrix = new Matrix();
	@Override
	public float measureWidth(Element e){
		// Adds 8 scaled pixels on top of the adjusted width, so the measured width also covers the
		// shadow.
		return adjustWidth(((PolyShape)e).strokeWidth+1f)+8f*AppSettings.scale;
	}
}
