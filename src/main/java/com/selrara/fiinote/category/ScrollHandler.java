/*
 * Handles messages that slide a CategoryPanel's view in and out of the scroll_inter layout.
 * Message 1 animates the layout's scroll to minus the panel's measured height and pads both nest
 * shadows by that height. Message 2 hides the panel, snaps the scroll back to zero and clears that
 * padding. Message 3 shows the bottom category shadow.
 */
package com.selrara.fiinote.category;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.MyLinearLayout;

final class ScrollHandler extends Handler {

	final CategoryPanel owner;

	ScrollHandler(CategoryPanel cp) {
		this.owner = cp;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			// Only a panel that is currently visible gets hidden.
			if (owner.panelView == null || owner.panelView.getVisibility() != View.VISIBLE)
				break;
			MyLinearLayout m2 = (MyLinearLayout) owner.activity
					.findViewById(R.id.scroll_inter);
			if (m2 == null)
				break;
			// Aborting first keeps an unfinished message-1 scroll from carrying on after the reset
			// to 0.
			m2.scroller.abortAnimation();
			owner.hidden = false;
			owner.panelView.setVisibility(View.INVISIBLE);
			m2.scrollTo(0, 0);
			((ImageView) owner.activity.findViewById(R.id.nest_shadow_l))
					.setPadding(0, 0, 0, 0);
			((ImageView) owner.activity.findViewById(R.id.nest_shadow_r))
					.setPadding(0, 0, 0, 0);
			break;
		case 1:
			if (!owner.isPanelShown())
				break;
			MyLinearLayout m1 = (MyLinearLayout) owner.activity
					.findViewById(R.id.scroll_inter);
			if (m1 == null)
				break;
			int targetHeight = owner.panelView.getMeasuredHeight();
			// A measured height of 0 leaves the layout where it is, because there is no distance
			// to scroll.
			if (targetHeight != 0) {
				int scrollY = m1.getScrollY();
				if (scrollY != -targetHeight) {
					// The scroll covers only the distance still left over 350 ms. For example,
					// height 200 and scrollY -50 give a delta of -150, which ends at -200.
					m1.scroller.startScroll(0, scrollY, 0, -targetHeight - scrollY,
							350);
					m1.invalidate();
					((ImageView) owner.activity.findViewById(R.id.nest_shadow_l))
							.setPadding(0, targetHeight, 0, 0);
					((ImageView) owner.activity.findViewById(R.id.nest_shadow_r))
							.setPadding(0, targetHeight, 0, 0);
				}
			}
			break;
		case 3:
			owner.activity.findViewById(R.id.category_shadow_b).setVisibility(View.VISIBLE);
		default:
			break;
		}
	}

}
