/*
 * Marker interface with no members, implemented here by EquationSpan and PlaceholderSpan.
 */
package com.selrara.fiinote.text;

public interface SpanMarker
{
}
