/*
 * Keeps a sliding time window of movement deltas with running sums, giving the mean delta per
 * sample over the last windowMillis. Expired samples move into a pool and are reused for new ones.
 * reset returns every sample to the pool and zeroes the sums.
 */
package com.selrara.fiinote.editor.filter;

import com.selrara.fiinote.io.NodeList;

public final class VelocityTracker {
	
	private final int windowMillis;
	private final NodeList pool;
	private final NodeList window;
	
	private float sumX = 0;
	private float sumY = 0;
	public float averageX;
	public float averageY;
	public int pageCount;
	public int sampleCount;
	
	public VelocityTracker(int windowMillis) {
		pool = new NodeList();
		window = new NodeList();
		this.windowMillis = windowMillis;
	}
	
	public final void reset() {
		pool.addAll(window);
		window.clear();
		sumX = sumY = 0;
	}
	
	public final void addSample(float dx, float dy, long t) {
		// Drop samples older than the window and recycle them into the pool
		VelocitySample sample = (VelocitySample)window.head;
		long dt;
		while(sample != null) {
			VelocitySample next = (VelocitySample)sample.next;
			dt = t - sample.timeStamp;
			// The scan stops at the first sample still inside the window, so timestamps are
			// expected in nondecreasing order. For example, with a 100 ms window at t=120, the
			// sample from t=0 is dropped and the one from t=50 is kept.
			if(dt > windowMillis) {
				sumX -= sample.deltaX;
				sumY -= sample.deltaY;
				window.remove(sample);
				pool.addLast(sample);
				sample = next;
			}else {
				break;
			}
		}
		if(pool.tail != null) {
			sample = (VelocitySample)pool.tail;
			pool.remove(sample);
			sample.deltaX = dx;
			sample.deltaY = dy;
			sample.timeStamp = t;
		}else {
			sample = new VelocitySample(dx, dy, t);
		}
		window.addLast(sample);
		sumX += dx;
		sumY += dy;
		
		// The new sample is already in the window, so the size is at least 1. The averages are per
		// sample, not per millisecond.
		averageX = sumX / window.size;
		averageY = sumY / window.size;
		// pageCount adds up the window sizes over all calls, while sampleCount counts the calls.
		pageCount += window.size;
		sampleCount++;
	}

}
