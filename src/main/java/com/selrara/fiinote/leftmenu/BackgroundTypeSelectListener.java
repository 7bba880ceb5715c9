/*
 * Keeps the picker's tile and fill groups in step with the stretch/tile spinner. Position 0 shows
 * fillView and any other position shows tileView, so exactly one of the two is visible.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

final class BackgroundTypeSelectListener implements AdapterView.OnItemSelectedListener {
  final BackgroundPicker owner;

  BackgroundTypeSelectListener(BackgroundPicker owner) {
    this.owner = owner;
  }

  @Override
  public final void onItemSelected(AdapterView parent, View view, int position, long id) {
    if (position == 0) {
      owner.tileView.setVisibility(View.GONE);
      owner.fillView.setVisibility(View.VISIBLE);
    } else {
      owner.tileView.setVisibility(View.VISIBLE);
      owner.fillView.setVisibility(View.GONE);
    }
  }

  @Override
  public final void onNothingSelected(AdapterView parent) {

  }
}
