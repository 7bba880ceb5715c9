/*
 * Applies the choice from the alarm volume dialog: item 1 sets the panel alarm's volume flag and
 * shows the max label, any other item clears the flag; then the dialog is closed.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.R;

final class AlarmVolumeChoiceListener implements DialogInterface.OnClickListener {
    final AlarmVolumeClickListener owner;

    AlarmVolumeChoiceListener(AlarmVolumeClickListener owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface d, int which) {
        owner.menu.alarm.volume = (which==1);
        owner.menu.volumeButton.setText((which==1)?R.string.alarm_max:R.string.alarm_vol);
        d.dismiss();
    }
}
