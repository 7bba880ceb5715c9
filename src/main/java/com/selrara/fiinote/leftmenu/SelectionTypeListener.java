package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

/**
 * Position 0 (stretch) shows the fill choices, any other position (tile) the tiled ones.
 */
final class SelectionTypeListener implements AdapterView.OnItemSelectedListener {
	final SelectionPopup owner;

	SelectionTypeListener(SelectionPopup owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		owner.tileView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		owner.fillView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
	}
}
