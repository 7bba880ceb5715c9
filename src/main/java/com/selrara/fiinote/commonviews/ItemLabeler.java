/*
 * Lets callers select an item and read its display label without knowing its type.
 */
package com.selrara.fiinote.commonviews;

public interface ItemLabeler
{
	void select(Object item);
	String getLabel(Object item);
}
