/*
 * Opens a popup under the guide's text-size button, with a seek bar for choosing one of
 * GuideWindow's text scales. The popup is inflated while the saved settings briefly hold the
 * pending scale, so its layout is built at the scale being previewed. Seek bar changes then go to
 * TextSizeSeekListener, which updates the owner's textScale.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.layout.ViewInflater;

final class GuideTextSizeClickListener implements View.OnClickListener {

	final GuideWindow owner;
	
	GuideTextSizeClickListener(GuideWindow owner_)
	{
		owner = owner_;
	}
	public final void onClick(View v)
	{
        Context context=v.getContext();
        
        // inflate the popup with the chosen scale, then restore the saved one
        int dpiScale = AppSettings.load(context).dpiScale;
        AppSettings.load(context).dpiScale = owner.textScale;
        View popup = ViewInflater.inflate3(context,R.layout.hwclock_popup);
        // The saved value must be put back, because the OK button compares it with textScale to
        // decide whether to restart.
        AppSettings.load(context).dpiScale = dpiScale;

        // Slot 0 has no fixed label, so it is filled from resources before any label is read.
        GuideWindow.SCALE_LABELS[0] = context.getString(R.string.set_write_std);
        TextView scaleText = (TextView) popup.findViewById(R.id.hw_write_speed_txt);
        SeekBar seekBar = (SeekBar) popup.findViewById(R.id.hw_write_speed);
        // A scale that is not in the table maps to the last index, so the bar then starts at its
        // top.
        int i = GuideWindow.indexOfScale(owner.textScale);
        seekBar.setProgress(i);
        scaleText.setText(GuideWindow.SCALE_LABELS[i]);
        scaleText.setSelected(true);
        scaleText.setTextColor(PaintPool.blackColor);
        
        SeekBar.OnSeekBarChangeListener seekListener = new TextSizeSeekListener(owner, scaleText, context);
        seekBar.setOnSeekBarChangeListener(seekListener);

        PopupWindow menu = new PopupWindow(popup,(int)(158*AppSettings.scale),(int)(80*AppSettings.scale),true);
        menu.setOutsideTouchable(true);
        menu.setBackgroundDrawable(new BitmapDrawable());
        menu.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        // The x offset centres the popup, which is 158 scaled units wide, under the button; for a
        // 200 px button at scale 1 it is (200-158)/2 = 21.
        menu.showAsDropDown(v,(int)((v.getWidth()-158*AppSettings.scale)/2),0);
	}
}
