/*
 * Updates the write-speed label while the seek bar is dragged, and on release saves the timeout
 * from WriteSpeedPopup.valueslist at the bar's position. The speed names and that table are both
 * indexed by progress, so they must match in length and order.
 */
package com.selrara.fiinote.editor.core.write;

import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;

final class SpeedSeekListener implements SeekBar.OnSeekBarChangeListener {
   final WriteSpeedPopup owner;
   private final TextView label;
   private final FiiNoteBase editor;
   private final String[] speedNames;
   SpeedSeekListener(WriteSpeedPopup writeSpeedPopup, TextView textView, FiiNoteBase write, String[] strings) {
      owner = writeSpeedPopup;
      label = textView;
      editor = write;
      speedNames = strings;
   }
   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Programmatic changes, such as the popup's initial setProgress, leave the label alone; the
      // popup sets that text itself.
      if(fromUser) {
         String format = editor.getString(R.string.prompt_write_speed);
         String replace = format.replace("%s", speedNames[progress]);
         label.setText(replace);
      }
   }
   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }
   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
      String format = editor.getString(R.string.prompt_write_speed);
      int progress = seekBar.getProgress();
      String replace = format.replace("%s", speedNames[progress]);
      label.setText(replace);
      AppSettings.setHorizTimeout(WriteSpeedPopup.valueslist[progress]);
   }
}
