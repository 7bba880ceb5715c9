/*
 * Placeholder span that carries an anchor's href until the end tag builds a LinkSpan.
 */
package com.selrara.fiinote.io;

class LinkMarker{
	public String href;
	
	public LinkMarker(String href)
	{
		this.href=href;
	}
}
