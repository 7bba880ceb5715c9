/*
 * Any message sent to this handler dismisses the owning tip's popup, and the message contents are
 * ignored.
 */
package com.selrara.fiinote.commonviews;

import android.os.Handler;
import android.os.Message;

final class DismissHandler extends Handler
{
	final TipPopup tip;

	DismissHandler(TipPopup tip)
	{
		this.tip = tip;
	}

	public final void handleMessage(Message message_m)
	{
		tip.popup.dismiss();
	}
}
