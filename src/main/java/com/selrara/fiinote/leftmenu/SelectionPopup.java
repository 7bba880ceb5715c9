package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.ActivityResultHandler;
import com.selrara.fiinote.layout.AutoListAdapter;
import com.selrara.fiinote.widget.WidgetConfigure;

/**
 * Binds the background menu (nest_menu_bg_layout) for a widget: a built-in choice or no image is
 * kept at once, gallery and file pickers answer through WidgetConfigure's request codes 34 and 36.
 * Built-ins "/3" to "/6" are tiled (3); the others and picked images follow the stretch/tile
 * selector (4 or 3). Closing the panel lets the owner's callback apply the settings.
 */
public final class SelectionPopup implements View.OnClickListener {
	/** Built-in backgrounds "/1" to "/9", in the order WidgetUpdateService reads them. */
	static final int[] BUILT_INS = { R.id.bg_pic, R.id.bg_paper, R.id.bg_t1_r, R.id.bg_t2_r, R.id.bg_t3_r, R.id.bg_t4_r,
			R.id.bg_blue, R.id.bg_wyellow, R.id.bg_wblue };
	final WidgetConfigure owner;
	final View panel;
	final ViewGroup tileView;
	final ViewGroup fillView;

	public SelectionPopup(WidgetConfigure owner, View panel) {
		this.owner = owner;
		this.panel = panel;
		tileView = (ViewGroup) panel.findViewById(R.id.tile);
		fillView = (ViewGroup) panel.findViewById(R.id.fill);
		for (int id : BUILT_INS)
			panel.findViewById(id).setOnClickListener(this);
		panel.findViewById(R.id.gallery).setOnClickListener(this);
		panel.findViewById(R.id.file).setOnClickListener(this);
		panel.findViewById(R.id.no_image).setOnClickListener(this);
		// The widget has no camera request code.
		panel.findViewById(R.id.camera).setVisibility(View.GONE);
		String labels[] = new String[2];
		labels[0] = owner.getString(R.string.stretch);
		labels[1] = owner.getString(R.string.tile);
		Spinner typeSpinner = (Spinner) panel.findViewById(R.id.bgtype);
		typeSpinner.setAdapter(new AutoListAdapter(owner, R.layout.spinner_list_item, android.R.id.text1, labels));
		typeSpinner.setSelection(0);
		typeSpinner.setOnItemSelectedListener(new SelectionTypeListener(this));
		tileView.setVisibility(View.GONE);
		fillView.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		boolean tiled = tileView.getVisibility() == View.VISIBLE;
		if (id == R.id.gallery) {
			owner.bgTypeValue = tiled ? 3 : 4;
			ActivityResultHandler.runWithFlags(owner, 34, true, false, false);
		} else if (id == R.id.file) {
			owner.bgTypeValue = tiled ? 3 : 4;
			ActivityResultHandler.runWithPathOptions(owner, 36, "*.jpg;*.png;*.gif;*.bmp", true, null, null);
		} else if (id == R.id.no_image) {
			owner.imagePath = null;
		} else {
			for (int i = 0; i < BUILT_INS.length; i++) {
				if (BUILT_INS[i] == id) {
					owner.imagePath = "/" + (i + 1);
					owner.bgTypeValue = (i >= 2 && i <= 5) ? 3 : 4;
				}
			}
		}
		owner.hidePanel(panel);
	}
}
