/*
 * Empty final type, instantiated by the calendar adjuster's landscape branch.
 */
package com.selrara.fiinote.layout;

/**
 * 
 * 横屏模式
 * 
 */
public final class WideCalendarMarker {
	public WideCalendarMarker() {
	}
}
