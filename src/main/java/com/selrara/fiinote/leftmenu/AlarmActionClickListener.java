/*
 * Click handler that clears the owning AlarmPanel's alarm date whenever its view is tapped.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class AlarmActionClickListener implements View.OnClickListener
{
	final AlarmPanel owner;
	
	AlarmActionClickListener(AlarmPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) 
	{
		owner.clearDate();
	}

}
