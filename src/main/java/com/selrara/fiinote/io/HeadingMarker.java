/*
 * Placeholder span for h1 to h6, whose level 0 to 5 indexes HEADING_SCALES.
 */
package com.selrara.fiinote.io;

class HeadingMarker {
	int level;
	
	public HeadingMarker(int level)
	{
		this.level=level;
	}
}
