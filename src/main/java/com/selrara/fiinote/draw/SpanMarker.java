package com.selrara.fiinote.draw;

/**
 * Common type of the color spans in the pick prompt, used to look them up
 * with getSpans().
 */
interface SpanMarker {
}
