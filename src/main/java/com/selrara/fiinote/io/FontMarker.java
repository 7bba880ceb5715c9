/*
 * Placeholder span that holds a font tag's color and face until the end tag.
 */
package com.selrara.fiinote.io;

class FontMarker
{
	public String color;
	public String face;
	
	public FontMarker(String color,String face)
	{
		this.color=color;
		this.face=face;
	}
}
