/*
 * Placeholder span for b and strong tags, which endElement replaces with a BoldStyleSpan.
 */
package com.selrara.fiinote.io;

class BoldMarker {
	BoldMarker(){}
}
