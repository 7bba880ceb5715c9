/*
 * Previews the guide text at the scale chosen on the popup's seek bar, writing it into the owner's
 * shared textScale so that OK can compare it with the saved setting. Progress is used directly as
 * the index into the scale and label tables, so it must stay within 0..4.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

final class TextSizeSeekListener implements SeekBar.OnSeekBarChangeListener
	{
		private final TextView scaleText;
		private final Context context;
		 final GuideWindow owner;
		
		TextSizeSeekListener(GuideWindow owner_, TextView scaleText_, Context context_)
		{
		  owner = owner_;
			scaleText = scaleText_;
			context = context_;
		}
		
		public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Changes made from code, such as the initial setProgress, are ignored.
			if(fromUser)
			{
				scaleText.setSelected(false);
				scaleText.setText(GuideWindow.SCALE_LABELS[progress]);
				owner.textScale = GuideWindow.TEXT_SCALES[progress];
         owner.guideText.setTextSize(16 * AppSettings.dp * owner.textScale / 100 / AppSettings.sp);
			}
		}
		public final void onStartTrackingTouch(SeekBar seekBar)
		{
		}
		public final void onStopTrackingTouch(SeekBar seekBar)
		{
			int i = seekBar.getProgress();
			scaleText.setText(GuideWindow.SCALE_LABELS[i]);
      owner.textScale = GuideWindow.TEXT_SCALES[i];
      owner.guideText.setTextSize(16 * AppSettings.dp * owner.textScale / 100 / AppSettings.sp);
      ((Button)owner.textSizeButton).setText(i==0 ? context.getString(R.string.text_size) : GuideWindow.SCALE_LABELS[i]);
	  	scaleText.setSelected(false);
			scaleText.setSelected(true);
		}
	}
