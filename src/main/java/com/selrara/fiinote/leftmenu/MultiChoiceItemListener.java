/*
 * Keeps two groups of rows in a multi-choice dialog exclusive, rows 0–6 against rows 7–8, and
 * mirrors every change into the shared checked array.
 */
package com.selrara.fiinote.leftmenu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

// Referenced classes of package com.selrara.fiinote.leftmenu:
//            AlarmClickListener

final class MultiChoiceItemListener implements DialogInterface.OnMultiChoiceClickListener
{
	
	final AlarmClickListener owner;
	private final boolean[] checked;
	
	MultiChoiceItemListener(final AlarmClickListener ownerx,final boolean[] a)
	{
		this.owner=ownerx;
		this.checked=a;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which, boolean isChecked)
	{
		ListView l = ((AlertDialog)dialog).getListView();
		// Tapping row 3, for example, unchecks rows 7 and 8 in both the list and the array, while
		// tapping row 7 or 8 unchecks rows 0–6; checked needs at least nine entries.
		if(which<7)
		{
			l.setItemChecked(7,false);
			l.setItemChecked(8,false);
			checked[7]=false;
			checked[8]=false;
		}
		else for(int i=0;i<7;i++)
		{
			checked[i]=false;
			l.setItemChecked(i,false);
		}
		checked[which]=isChecked;
	}
}
