/*
 * Placeholder span that HtmlParser sets at a big tag and later turns into ScaleSpan(1.25).
 */
package com.selrara.fiinote.io;

class BigSpanMarker {
	BigSpanMarker(){}
}
