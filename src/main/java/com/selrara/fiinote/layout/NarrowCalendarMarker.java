/*
 * Empty final type, instantiated by the calendar adjuster's portrait branch.
 */
package com.selrara.fiinote.layout;

/**
 * 
 * 竖屏模式
 * 
 */
public final class NarrowCalendarMarker {
	public NarrowCalendarMarker() {
	}
}
