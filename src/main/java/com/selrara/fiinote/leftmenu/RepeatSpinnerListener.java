/*
 * Maps the repeat spinner position to the value kept in the alarm's ringtone field. Positions 0
 * and 1 keep their own value, 2 gives 5, 3 gives 15, 4 gives 30, and any higher position gives 60.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

final class RepeatSpinnerListener implements AdapterView.OnItemSelectedListener {
    final AlarmPanel menu;

    RepeatSpinnerListener(AlarmPanel menu) {
        this.menu = menu;
    }

    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        menu.alarm.ringtone = (position==0||position==1)?position:(position==2)?5:(position==3)?15:(position==4)?30:60;
    }

    public final void onNothingSelected(AdapterView<?> parent) { }
}
