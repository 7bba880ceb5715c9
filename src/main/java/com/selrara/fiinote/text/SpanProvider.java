/*
 * Factory contract for objects that can produce a new serializable span.
 */
package com.selrara.fiinote.text;

public interface SpanProvider {
	SerializableSpan createSpan();
}
