/*
 * Stores one movement delta and its timestamp as a list node, so that nodes can move between
 * lists.
 */
package com.selrara.fiinote.editor.filter;

import com.selrara.fiinote.io.ListNode;

final class VelocitySample extends ListNode {
	
	public float deltaX;
	public float deltaY;
	public long timeStamp;
	
	public VelocitySample(float dx, float dy, long t) {
		deltaX = dx;
		deltaY = dy;
		timeStamp = t;
	}

}
