/*
 * Closes the page-colour picker: when canScroll is called it commits the picker and, if the colour
 * changed, saves it and restyles the header. It then clears the presenter's picker reference and
 * always returns true.
 */
package com.selrara.fiinote.calendar;

import android.view.View;

import com.selrara.fiinote.commonviews.ScrollChecker;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NtpPrefs;

final class ColorPickerCallback implements ScrollChecker {

    final CalendarPagePresenter presenter;

    ColorPickerCallback(CalendarPagePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final boolean canScroll( View v, boolean forward) {
        presenter.colorPicker.commitSettings(false);
        if(presenter.colorPicker.isChanged()){
            NtpPrefs.setOffset( presenter.activity, presenter.colorPicker.getColor() );
            // Same derivation as applyTheme: low 24 bits of the stored value with alpha 0x87.
            AppSettings.pageColor = 0x87000000 |( NtpPrefs.getInstance().offsetMillis & 0xffffff );
            presenter.updateHeadStyle();
        }
        presenter.colorPicker=null;
        return true;
    }

}
