/*
 * Walks a straight segment from the previous point to the current point in fixed-length steps, so
 * evenly spaced points can be emitted along a stroke. setOrigin puts both ends at one point.
 * moveTo makes the old end the new start, sets a new end, and picks the step axis and slope.
 * Repeated nextPoint calls then yield each point until one returns false at the end.
 */
package com.selrara.fiinote.editor.filter;

import android.graphics.PointF;

import com.selrara.fiinote.fileops.AppSettings;

public final class PathWalker {
	
	private float minDelta=2 * AppSettings.scale;
	
	private float previousX;
	private float previousY;
	private float currentX;
	private float currentY;
	private float slope;
	private int mode;
	/**
	 * Steps taken since moveTo; it is 0 only on a fresh walker, where the first call returns the
	 * start point.
	 */
	private int stepCount;
	
	public void setOrigin(float x, float y){
		previousX = x;
		previousY = y;
		currentX  = x;
		currentY  = y;
	}
	
	public boolean nextPoint(PointF out, float steps){
		// Doubled and capped at 1, so the step length 1/steps is never below 1: an input of 0.25
		// gives 2 units per step, and any input from 0.5 up gives 1.
		steps *= 2;
		if (steps>1) steps=1;
		boolean res;
		
		if (stepCount==0) {
			res = true;
			stepCount++;
			out.x = previousX;
			out.y = previousY;
			
		} else if (mode==0) {
			if (currentX>previousX) {
				out.x = previousX + stepCount * (1/steps);
				if (out.x > currentX) {
					out.x = currentX;
					out.y = currentY;
					return false;
				}
			} else {
				out.x = previousX - stepCount * (1/steps);
				if (out.x < currentX) {
					out.x = currentX;
					out.y = currentY;
					return false;
				}
			}
			
			// In mode 0, x moved at least as far as y, so |slope| is at most 1. From (0, 0) to
			// (10, 4) with one-unit steps, the points are (1, 0.4), (2, 0.8) and so on, until the
			// end point is returned with false.
			out.y = previousY + slope * (out.x - previousX);
			
			if ((currentY > previousY) && (out.y > currentY)) {
				out.x = currentX;
				out.y = currentY;
				res = false;
			} else if ((currentY < previousY) && (out.y < currentY)) {
				out.x = currentX;
				out.y = currentY;
				res = false;
			} else {
				stepCount++;
				res = true;
			}
		
		} else if (mode==1) {
			if (currentY>previousY) {
				out.y = previousY + stepCount * (1/steps);
				if (out.y > currentY) {
					out.x = currentX;
					out.y = currentY;
					return false;
				}
			} else {
				out.y = previousY - stepCount * (1/steps);
				if (out.y < currentY) {
					out.x = currentX;
					out.y = currentY;
					return false;
				}
			}
			
			out.x = previousX + slope * (out.y - previousY);
			
			if ((currentX > previousX) && (out.x > currentX)) {
				out.x = currentX;
				out.y = currentY;
				res = false;
			} else if ((currentX < previousX) && (out.x < currentX)) {
				out.x = currentX;
				out.y = currentY;
				res = false;
			} else {
				stepCount++;
				res = true;
			}
			
		} else {
			res = false;
			out.x = currentX;
			out.y = currentY;
		}
		return res;
	}
	
	public void moveTo(float x, float y){
		previousX = currentX;
		previousY = currentY;
		currentX  = x;
		currentY  = y;
		
		// Mode 0 steps along x, mode 1 along y: the axis that moved further, when it moved at
		// least minDelta; mode 2 returns the end point at once.
		if (Math.abs(x-previousX) >= minDelta && Math.abs(x-previousX) >= Math.abs(y-previousY)) {
			slope = (y - previousY) / (x - previousX);
			mode  = 0;
		} else if (Math.abs(y-previousY) >= minDelta) {
			slope = (x - previousX) / (y - previousY);
			mode  = 1;
		} else {
			mode = 2;
		}
		// Because the count starts at 1, the first point after moveTo is one step away and the
		// start is not emitted again.
		stepCount=1;
	}
}
