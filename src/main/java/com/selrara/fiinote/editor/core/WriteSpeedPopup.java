/*
 * Builds a focusable popup with a seek bar and label for the write-speed setting, restored from
 * the saved fptTimeout index. SpeedSeekBarListener updates the label and saves changes, and
 * PopupDismissListener runs when it closes. showAt only displays it, centered under an anchor.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.PaintPool;
import com.selrara.fiinote.layout.ViewInflater;

public final class WriteSpeedPopup {
   private final PopupWindow popup;

   public WriteSpeedPopup(FiiNoteBase note) {
      View view = ViewInflater.inflate3(note, R.layout.hwclock_popup);
      String[] items = note.getResources().getStringArray(R.array.speed_type);
      // The first speed name is replaced by a prompt string, so index 0 shows that text rather
      // than the array entry.
      items[0] = note.getString(R.string.click2edit_).replace("%s", note.getString(R.string.next));
      TextView speedText = (TextView)view.findViewById(R.id.hw_write_speed_txt);
      SeekBar speedBar = (SeekBar)view.findViewById(R.id.hw_write_speed);
      int speedIndex = AppSettings.load(note).fptTimeout;
      speedBar.setProgress(speedIndex);
      speedText.setText(note.getString(R.string.prompt_fpt_speed).replace("%s", items[speedIndex]));
      speedText.setSelected(true);
      speedText.setTextColor(PaintPool.blackColor);
      speedBar.setOnSeekBarChangeListener(new SpeedSeekBarListener(this, speedText, note, items));
      // The size is 158 by 80 units times AppSettings.scale; showAt uses the same 158 width to
      // center the popup.
      this.popup = new PopupWindow(view, (int)(158.0F * AppSettings.scale), (int)(80.0F * AppSettings.scale), true);
      this.popup.setOutsideTouchable(true);
      this.popup.setBackgroundDrawable(new BitmapDrawable());
      // Mode 2 is INPUT_METHOD_NOT_NEEDED, keeping the soft keyboard from interacting with the
      // popup.
      this.popup.setInputMethodMode(2);
      this.popup.setOnDismissListener(new PopupDismissListener(this, note));
   }

   public final void showAt(View anchor) {
      if(this.popup != null) {
         // The offset centers the popup: anchor width 400 with scale 2 gives (400 - 316) / 2 = 42
         // pixels.
         this.popup.showAsDropDown(anchor, (int)((anchor.getWidth() - 158.0F * AppSettings.scale) / 2.0F), 0);
      }

   }
}
