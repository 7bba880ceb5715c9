package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.selrara.fiinote.editor.ActivityResultHandler;
import com.selrara.fiinote.fileops.AlarmScheduler;

/**
 * Item 0 opens the system ringtone picker (request 16), any other item the file picker for an
 * audio file (request 18). The edited alarm is kept with AlarmScheduler.setSnoozed first, so
 * AlarmPanel.onActivityResult can reopen it with the chosen sound.
 */
final class RingtoneChoiceListener implements DialogInterface.OnClickListener {
    final RingtoneClickListener owner;
    private final Activity activity;

    RingtoneChoiceListener(RingtoneClickListener owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        final AlarmPanel panel = owner.menu;
        panel.applyPickerTime();
        panel.storeAlarm();
        AlarmScheduler.getInstance().setSnoozed(activity, panel.alarm);
        if (which == 0) {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            if (panel.ringtonePath != null)
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(panel.ringtonePath));
            try { activity.startActivityForResult(intent, 16); } catch (Exception e) { }
        } else {
            ActivityResultHandler.runWithPathOptions(activity, 18, "*.mp3;*.ogg;*.wav;*.mid;*.m4a;*.amr", true, null, null);
        }
    }
}
