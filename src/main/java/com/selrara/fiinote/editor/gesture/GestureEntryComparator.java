/*
 * Orders GestureEntry rows for GestureBuilderActivity.refreshList by encoded name with
 * case-sensitive String.compareTo, so "B" sorts before "a".
 */
package com.selrara.fiinote.editor.gesture;

import java.util.Comparator;

final class GestureEntryComparator implements Comparator
{
	final GestureBuilderActivity activity;

	GestureEntryComparator( GestureBuilderActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public final int compare( Object x , Object y )
	{
		GestureEntry tX = (GestureEntry) x;
		GestureEntry tY = (GestureEntry) y;

		return tX.name.compareTo( tY.name );
	}
}
