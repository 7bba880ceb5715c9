/*
 * Draws a seek bar whose track is overlaid by a segment between two levels read from the host's
 * tipManager, db and randomDb, each mapped to a percentage. The context must be a FiiNote.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public class VoiceSeekBar extends SeekBar 
{
	private FiiNote note;
	private Drawable trackDrawable;
	private Drawable progressDrawable;
	public VoiceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		note=(FiiNote)context;
		setDrawingCacheEnabled(false);
		trackDrawable=context.getResources().getDrawable( R.drawable.cao3);
		progressDrawable=context.getResources().getDrawable(R.drawable.sekuai1);
	}
	// maps a value in 10..60 onto 0..100
	public static int toPercent(int progress)
	{
		if(progress < 10)
			return 0;
		if(progress > 60)
			return 100;
		// Integer math: 35 gives 50 and 11 gives 2.
		return 100*(progress-10)/50;
	}
	/**
	 * Inverse of toPercent up to integer rounding: 50 gives 35 and 3 gives 11.
	 */
	public static int fromPercent(int progress)
	{
		return progress*50/100+10;
	}
	@Override
	protected void onDraw(Canvas canvas) 
	{
		int readPassed=toPercent(note.tipManager.db),readLoaded=toPercent(note.tipManager.randomDb);
		trackDrawable.setBounds((int)(10*AppSettings.dp),(int)(12*AppSettings.dp),(int)(10*AppSettings.dp+259*AppSettings.dp),
				(int)(12*AppSettings.dp+14*AppSettings.dp));
		trackDrawable.draw(canvas);
		// Percentages map onto 239 units starting at 25, later scaled by AppSettings.dp; 50 gives
		// 144.
		int right=readPassed*239/100+10+15;
		int lastRight=(int)((readLoaded/100f)*239)+10+15;
		progressDrawable.setBounds((int)(25*AppSettings.dp),(int)(13*AppSettings.dp),
				(int)(10*AppSettings.dp-5*AppSettings.dp+259*AppSettings.dp),(int)(13*AppSettings.dp+12*AppSettings.dp));
		canvas.save();
		// only the span between the two positions is drawn
		if(lastRight>right)
		{
			canvas.clipRect((int)(right*AppSettings.dp),(int)(13*AppSettings.dp),
				(int)(lastRight*AppSettings.dp),(int)(13*AppSettings.dp+12*AppSettings.dp));
			progressDrawable.draw(canvas);
		}
		canvas.restore();
		super.onDraw(canvas);
	}
}
