/*
 * Placeholder span for tt, later closed into a monospace TypefaceSpan.
 */
package com.selrara.fiinote.io;

final class MonospaceMarker
{
	MonospaceMarker(){}
}
