/*
 * Zero-length placeholder span that HtmlParser sets when a blockquote opens.
 */
package com.selrara.fiinote.io;

final class BlockquoteMarker {
	BlockquoteMarker(){}
}
