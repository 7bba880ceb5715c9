/*
 * Handler that refreshes an AudioBar's progress and reschedules itself only while the bar has a
 * view and is playing.
 */
package com.selrara.fiinote.editor;

import android.os.Handler;
import android.os.Message;

final class ClockTickHandler extends Handler {


	final AudioBar bar;
	ClockTickHandler(AudioBar bar)
	{
		this.bar = bar;
	}

	public final void handleMessage(Message message)
	{
		if (bar.barView != null && !bar.unusedFlag && bar.isPlaying)
		{
			// A return of 3400 gives a delay of 1000 - 400 = 600, so the next tick lands on 4000.
			int i = AudioBar.updateProgress(bar);
			// Tick again at the next full second
			sendMessageDelayed(obtainMessage(1), 1000 - (i % 1000));
		}
	}
}
