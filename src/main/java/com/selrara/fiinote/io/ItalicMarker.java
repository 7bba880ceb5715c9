/*
 * Placeholder span for em, cite, dfn and i, later closed into a BoldItalicSpan.
 */
package com.selrara.fiinote.io;

class ItalicMarker {
	ItalicMarker(){}
}
