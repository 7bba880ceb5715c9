/*
 * Orders maps by their String "simpleName" value, case-sensitively; a missing value on either side
 * throws.
 */
package com.selrara.fiinote.io;

import java.util.Comparator;
import java.util.HashMap;

final class SimpleNameComparator implements Comparator<Object>
{
	@Override
	public final int compare(Object lhs, Object rhs)
	{
		String lname=(String)((HashMap)lhs).get("simpleName");
		String rname=(String)((HashMap)rhs).get("simpleName");
		return lname.compareTo(rname);
	}
}
