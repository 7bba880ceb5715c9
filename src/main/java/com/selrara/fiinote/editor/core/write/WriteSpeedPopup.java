/*
 * Builds a popup with a seek bar for choosing the write speed, preset from the saved horizTimeout,
 * and shows it centred below a given view. SpeedSeekListener handles changes to the bar and saves
 * them.
 */
package com.selrara.fiinote.editor.core.write;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.layout.ViewInflater;

public final class WriteSpeedPopup {
   private final PopupWindow popup;
   /**
    * Timeouts indexed by seek-bar progress; SpeedSeekListener saves the entry at the released
    * position.
    */
   static final int[] valueslist = {1000, 560, 480, 400, 330};
   public WriteSpeedPopup(FiiNoteBase write) {
      View v = ViewInflater.inflate3(write, R.layout.hwclock_popup);
      String[] speed_type = write.getResources().getStringArray(R.array.speed_type);
      TextView textView = (TextView)v.findViewById(R.id.hw_write_speed_txt);
      SeekBar seek = (SeekBar)v.findViewById(R.id.hw_write_speed);
      int p = AppUtils.indexOf(valueslist, AppSettings.load(write).horizTimeout);
      // A saved timeout that is not in the table falls back to 330's position, index 4.
      if(p==-1)
         p = AppUtils.indexOf(valueslist, 330);
      seek.setProgress(p);
      textView.setText(write.getString(R.string.prompt_write_speed).replace("%s", speed_type[p]));
      textView.setTextColor(PaintPool.blackColor);
      seek.setOnSeekBarChangeListener(new SpeedSeekListener(this, textView, write, speed_type));
      popup = new PopupWindow(v,(int)(158 * AppSettings.scale), (int)(80 * AppSettings.scale),true);
      popup.setOutsideTouchable(true);
      popup.setBackgroundDrawable(new BitmapDrawable());
      popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
   }

   public final void showAt(View view) {
      if (popup != null)
         popup.showAsDropDown(view, (int) ((view.getWidth() - 158 * AppSettings.scale) / 2), 0);
   }
}
