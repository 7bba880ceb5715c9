/*
 * Handles the ScrollChecker callback for a CategoryPanel. It commits the panel's colour picker
 * settings and, while the panel view exists, applies a changed colour before dropping the picker
 * and current path; it returns true.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.commonviews.ScrollChecker;

final class PanelDismissListener implements ScrollChecker {

	final CategoryPanel owner;

	PanelDismissListener(CategoryPanel cp) {
		this.owner = cp;
	}

	@Override
	public final boolean canScroll(View view, boolean isHidden) {
		owner.colorPicker.commitSettings(false);
		if (this.owner.panelView != null) {
			// Only a picker that reports a change is passed to applyPickedColor, so an untouched
			// picker leaves the panel as it was.
			if (owner.colorPicker.isChanged()) {
				CategoryPanel.applyPickedColor(owner,
						owner.colorPicker.getColor());
			}
			owner.colorPicker = null;
			this.owner.currentPath = null;
		}
		return true;
	}

}
