/*
 * Sizes and pads the views of the note screen after it is inflated by multiplying fixed design
 * values by AppSettings.scale. For each view, initLayout looks it up by id, edits its current
 * layout params, padding or text size, and writes the params back. The class keeps no state of its
 * own; it reads AppSettings.scale and AppSettings.sp, so both must hold their final values before
 * the call. Every listed id must exist under the root, and each view's parent must match the
 * LayoutParams subtype cast to. Otherwise the lookup yields null or the cast throws.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.BorderTextView;
import com.selrara.fiinote.commonviews.CustomDateView;
import com.selrara.fiinote.commonviews.SimpleTextView;
import com.selrara.fiinote.editor.ScrollFrameLayout;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.TextBox;
import com.selrara.fiinote.editor.core.write.TiledBgLinearLayout;
import com.selrara.fiinote.editor.core.write.WriteArea;
import com.selrara.fiinote.editor.core.write.WritePreview;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

/**
 * Stateless adjuster plugged in through ViewInitializer, so one instance can serve any number of
 * inflated roots.
 */
public final class NoteLayoutAdjuster implements ViewInitializer {

	/**
	 * Applies the scaled sizes only when level is R.layout.note_layout; any other layout id
	 * returns without touching root. Each value is computed as (int)(n * scale), which truncates
	 * toward zero: with scale 1.5, 351 becomes 526 and −11 becomes −16.
	 */
	@Override
	public final void initLayout(View root, int level) {
		if (level == R.layout.note_layout) {

			new LayoutUtils();

			// The overlay gets full width and a fixed height of 351 × scale; the views below are
			// sized inside that budget.
			LinearLayout l = root.findViewById(R.id.overlay);
			LayoutParams lp = l.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = (int) (351 * AppSettings.scale);
			l.setLayoutParams(lp);
			View v = root.findViewById(R.id.shadow);
			// The cast requires the shadow's parent to be a RelativeLayout. This first pass sets
			// height 20 and side margins of 6, both × scale.
			android.widget.RelativeLayout.LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) v
					.getLayoutParams();
			rlp.width = LayoutParams.MATCH_PARENT;
			rlp.height = (int) (20 * AppSettings.scale);
			rlp.leftMargin = (int) (6 * AppSettings.scale);
			rlp.rightMargin = (int) (6 * AppSettings.scale);
			v.setLayoutParams(rlp);
			// A height of 0 with MATCH_PARENT width leaves the vertical size to the parent
			// LinearLayout. Any weight or other field set in the layout XML is kept, because the
			// view's own params object is edited in place.
			TiledBgLinearLayout black_bg = root.findViewById(R.id.id8111);
			android.widget.LinearLayout.LayoutParams llp = (android.widget.LinearLayout.LayoutParams) black_bg
					.getLayoutParams();
			llp.width = LayoutParams.MATCH_PARENT;
			llp.height = 0;
			llp.leftMargin = (int) (6 * AppSettings.scale);
			llp.rightMargin = (int) (6 * AppSettings.scale);
			// setLayoutParams is called after each edit so the view requests a new layout.
			// Changing the fields alone would not trigger remeasurement.
			black_bg.setLayoutParams(llp);
			RelativeLayout rl = root.findViewById(R.id.id8112);
			lp = rl.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = (int) (50 * AppSettings.scale);
			rl.setLayoutParams(lp);
			// Height is MATCH_PARENT, so the drag button and the row of keys below it take the 50
			// × scale height of the bar set just above.
			ImageButton ib = root.findViewById(R.id.drag);
			rlp = (android.widget.RelativeLayout.LayoutParams) ib.getLayoutParams();
			rlp.width = (int) (56 * AppSettings.scale);
			rlp.height = LayoutParams.MATCH_PARENT;
			ib.setLayoutParams(rlp);
			WritePreview preview = root.findViewById(R.id.preview);
			rlp = (android.widget.RelativeLayout.LayoutParams) preview.getLayoutParams();
			rlp.width = LayoutParams.MATCH_PARENT;
			rlp.height = LayoutParams.MATCH_PARENT;
			// The 186 × scale right margin keeps the preview from stretching under the buttons
			// that share its RelativeLayout row.
			rlp.rightMargin = (int) (186 * AppSettings.scale);
			preview.setLayoutParams(rlp);
			ImageView iv = root.findViewById(R.id.hwpalm);
			AppUtils.refreshImage(iv);
			rlp = (android.widget.RelativeLayout.LayoutParams) iv.getLayoutParams();
			rlp.width = (int) (36 * AppSettings.scale);
			rlp.height = LayoutParams.MATCH_PARENT;
			iv.setLayoutParams(rlp);
			iv = root.findViewById(R.id.hwclock);
			AppUtils.refreshImage(iv);
			rlp = (android.widget.RelativeLayout.LayoutParams) iv.getLayoutParams();
			rlp.width = (int) (36 * AppSettings.scale);
			rlp.height = LayoutParams.MATCH_PARENT;
			iv.setLayoutParams(rlp);
			Button btn = root.findViewById(R.id.hwok);
			rlp = (android.widget.RelativeLayout.LayoutParams) btn.getLayoutParams();
			rlp.width = (int) (70 * AppSettings.scale);
			rlp.height = LayoutParams.MATCH_PARENT;
			btn.setLayoutParams(rlp);
			btn = root.findViewById(R.id.hwcancel);
			rlp = (android.widget.RelativeLayout.LayoutParams) btn.getLayoutParams();
			rlp.width = (int) (70 * AppSettings.scale);
			rlp.height = LayoutParams.MATCH_PARENT;
			btn.setLayoutParams(rlp);
			iv = root.findViewById(R.id.hwcolor);
			AppUtils.refreshImage(iv);
			rlp = (android.widget.RelativeLayout.LayoutParams) iv.getLayoutParams();
			rlp.width = (int) (36 * AppSettings.scale);
			rlp.height = LayoutParams.MATCH_PARENT;
			iv.setLayoutParams(rlp);
			iv = root.findViewById(R.id.hwknife);
			AppUtils.refreshImage(iv);
			// Only this icon gets a 3 × scale top inset, which nudges its drawing down inside the
			// full-height slot.
			iv.setPadding(0, (int) (3 * AppSettings.scale), 0, 0);
			rlp = (android.widget.RelativeLayout.LayoutParams) iv.getLayoutParams();
			rlp.width = (int) (36 * AppSettings.scale);
			rlp.height = LayoutParams.MATCH_PARENT;
			iv.setLayoutParams(rlp);
			iv = root.findViewById(R.id.enterKey);
			AppUtils.refreshImage(iv);
			rlp = (android.widget.RelativeLayout.LayoutParams) iv.getLayoutParams();
			rlp.width = (int) (64 * AppSettings.scale);
			rlp.height = LayoutParams.MATCH_PARENT;
			iv.setLayoutParams(rlp);
			iv = root.findViewById(R.id.deleteKey);
			AppUtils.refreshImage(iv);
			rlp = (android.widget.RelativeLayout.LayoutParams) iv.getLayoutParams();
			rlp.width = (int) (64 * AppSettings.scale);
			rlp.height = LayoutParams.MATCH_PARENT;
			iv.setLayoutParams(rlp);
			iv = root.findViewById(R.id.spaceKey);
			AppUtils.refreshImage(iv);
			rlp = (android.widget.RelativeLayout.LayoutParams) iv.getLayoutParams();
			rlp.width = (int) (64 * AppSettings.scale);
			rlp.height = LayoutParams.MATCH_PARENT;
			iv.setLayoutParams(rlp);
			// The writing area gets a fixed 222 × scale height inside its LinearLayout parent.
			WriteArea write = root.findViewById(R.id.inner_rect);
			llp = (LinearLayout.LayoutParams) write.getLayoutParams();
			llp.width = LayoutParams.MATCH_PARENT;
			llp.height = (int) (222 * AppSettings.scale);
			write.setLayoutParams(llp);
			ib = root.findViewById(R.id.drag2);
			FrameLayout.LayoutParams frlp = (FrameLayout.LayoutParams) ib.getLayoutParams();
			frlp.width = (int) (52 * AppSettings.scale);
			frlp.height = (int) (36 * AppSettings.scale);
			// The top margin is −18 × scale, exactly half of the 36 × scale height, so each button
			// is shifted up by half its own height. The close button below uses the same numbers.
			frlp.topMargin = (int) (-18 * AppSettings.scale);
			ib.setLayoutParams(frlp);
			ib = root.findViewById(R.id.close);
			frlp = (FrameLayout.LayoutParams) ib.getLayoutParams();
			frlp.width = (int) (52 * AppSettings.scale);
			frlp.height = (int) (36 * AppSettings.scale);
			frlp.topMargin = (int) (-18 * AppSettings.scale);
			ib.setLayoutParams(frlp);
			ScrollFrameLayout sflayout = root.findViewById(R.id.scroll_page_view);
			// Scrolls the page view horizontally to x = 3000 × scale, for example 4500 px at scale
			// 1.5, with no vertical offset.
			sflayout.scrollTo((int) (3000 * AppSettings.scale), 0);
			iv = (ImageView) root.findViewById(R.id.nest_shadow_l);
			lp = (LayoutParams) iv.getLayoutParams();
			lp.width = (int) (15 * AppSettings.scale);
			lp.height = (int) (-10 * AppSettings.scale);
			iv.setLayoutParams(lp);
			rl = root.findViewById(R.id.toolbar_container);
			lp = rl.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = (int) (62 * AppSettings.scale);
			rl.setLayoutParams(lp);
			// R.id.shadow is looked up a second time and gets the same params object back. Height
			// becomes 7 × scale and a bottom margin is added, while the 6 × scale side margins
			// from the first pass stay in place.
			v = root.findViewById(R.id.shadow);
			rlp = (android.widget.RelativeLayout.LayoutParams) v.getLayoutParams();
			rlp.width = LayoutParams.MATCH_PARENT;
			rlp.height = (int) (7 * AppSettings.scale);
			rlp.bottomMargin = (int) (6 * AppSettings.scale);
			v.setLayoutParams(rlp);
			SimpleTextView stv = root.findViewById(R.id.noteCategory);
			rlp = (android.widget.RelativeLayout.LayoutParams) stv.getLayoutParams();
			rlp.width = LayoutParams.MATCH_PARENT;
			rlp.height = (int) (20 * AppSettings.scale);
			stv.setLayoutParams(rlp);
			v = root.findViewById(R.id.title_shadow_b);
			rlp = (android.widget.RelativeLayout.LayoutParams) v.getLayoutParams();
			rlp.width = LayoutParams.MATCH_PARENT;
			rlp.height = (int) (10 * AppSettings.scale);
			v.setLayoutParams(rlp);
			iv = root.findViewById(R.id.menuBack);
			// Padding order is left, top, right, bottom. The 18 top and 11 bottom insets recur on
			// every toolbar item below, so icons and text share one baseline band.
			iv.setPadding((int) (13 * AppSettings.scale), (int) (18 * AppSettings.scale),
					(int) (24 * AppSettings.scale), (int) (11 * AppSettings.scale));
			llp = (android.widget.LinearLayout.LayoutParams) iv.getLayoutParams();
			llp.width = (int) (53 * AppSettings.scale);
			llp.height = LayoutParams.MATCH_PARENT;
			iv.setLayoutParams(llp);
			TextView tv = root.findViewById(R.id.menuEmpty);
			tv.setPadding(0, (int) (18 * AppSettings.scale), 0, (int) (11 * AppSettings.scale));
			// The single-argument setTextSize reads its value in scaled-pixel units, so the wanted
			// pixel size, 16 × scale, is divided by AppSettings.sp before it is passed.
			tv.setTextSize((16 * AppSettings.scale) / AppSettings.sp);
			tv = root.findViewById(R.id.menuRestore);
			tv.setPadding(0, (int) (18 * AppSettings.scale), 0, (int) (11 * AppSettings.scale));
			tv.setTextSize((16 * AppSettings.scale) / AppSettings.sp);
			tv = root.findViewById(R.id.page_title2);
			tv.setPadding(0, (int) (18 * AppSettings.scale), 0, (int) (11 * AppSettings.scale));
			tv.setTextSize((16 * AppSettings.scale) / AppSettings.sp);
			iv = root.findViewById(R.id.menuOther2);
			iv.setPadding(0, (int) (18 * AppSettings.scale), 0, (int) (11 * AppSettings.scale));
			// The date view sits in a LinearLayout and gets the same 53 × scale width as the back
			// button. Its padding is only on the right and bottom.
			CustomDateView cdv = root.findViewById(R.id.dateView2);
			cdv.setPadding(0, 0, (int) (4 * AppSettings.scale), (int) (21 * AppSettings.scale));
			llp = (android.widget.LinearLayout.LayoutParams) cdv.getLayoutParams();
			llp.width = (int) (53 * AppSettings.scale);
			llp.height = LayoutParams.MATCH_PARENT;
			cdv.setLayoutParams(llp);
			iv = root.findViewById(R.id.menuAdd);
			iv.setPadding((int) (13 * AppSettings.scale), (int) (18 * AppSettings.scale),
					(int) (24 * AppSettings.scale), (int) (11 * AppSettings.scale));
			llp = (android.widget.LinearLayout.LayoutParams) iv.getLayoutParams();
			llp.width = (int) (53 * AppSettings.scale);
			llp.height = LayoutParams.MATCH_PARENT;
			iv.setLayoutParams(llp);
			tv = root.findViewById(R.id.menuKeyboard);
			tv.setPadding(0, (int) (18 * AppSettings.scale), 0, (int) (11 * AppSettings.scale));
			tv.setTextSize((16 * AppSettings.scale) / AppSettings.sp);
			tv = root.findViewById(R.id.menuHandwrite);
			tv.setPadding(0, (int) (18 * AppSettings.scale), 0, (int) (11 * AppSettings.scale));
			tv.setTextSize((16 * AppSettings.scale) / AppSettings.sp);
			tv = root.findViewById(R.id.menuScrawl);
			tv.setPadding(0, (int) (18 * AppSettings.scale), 0, (int) (11 * AppSettings.scale));
			tv.setTextSize((16 * AppSettings.scale) / AppSettings.sp);
			// This second group repeats the spacing of the first menu group, from page_title2 to
			// dateView2. A change to one group's numbers should be mirrored in the other to keep
			// both toolbars alike.
			tv = root.findViewById(R.id.page_title);
			tv.setPadding(0, (int) (18 * AppSettings.scale), 0, (int) (11 * AppSettings.scale));
			tv.setTextSize((16 * AppSettings.scale) / AppSettings.sp);
			iv = root.findViewById(R.id.menuOther);
			iv.setPadding(0, (int) (18 * AppSettings.scale), 0, (int) (11 * AppSettings.scale));
			cdv = root.findViewById(R.id.dateView);
			cdv.setPadding(0, 0, (int) (4 * AppSettings.scale), (int) (21 * AppSettings.scale));
			llp = (android.widget.LinearLayout.LayoutParams) cdv.getLayoutParams();
			llp.width = (int) (53 * AppSettings.scale);
			llp.height = LayoutParams.MATCH_PARENT;
			cdv.setLayoutParams(llp);
			iv = root.findViewById(R.id.topguide);
			AppUtils.refreshImage(iv);
			iv.setPadding(0, (int) (10 * AppSettings.scale), 0, 0);
			// The divider-like image is 10 × scale wide and full height, and uses the toolbar's 18
			// and 11 vertical insets.
			iv = root.findViewById(R.id.id8186);
			AppUtils.refreshImage(iv);
			iv.setPadding(0, (int) (18 * AppSettings.scale), 0, (int) (11 * AppSettings.scale));
			lp = iv.getLayoutParams();
			lp.width = (int) (10 * AppSettings.scale);
			lp.height = LayoutParams.MATCH_PARENT;
			iv.setLayoutParams(lp);
			// The 11 × scale bottom padding matches the toolbar items' bottom inset. The 10 ×
			// scale left margin is the same as the width of the image set just above.
			MenuScrollView msv = root.findViewById(R.id.menu_group);
			msv.setPadding(0, 0, 0, (int) (11 * AppSettings.scale));
			rlp = (android.widget.RelativeLayout.LayoutParams) msv.getLayoutParams();
			rlp.width = LayoutParams.MATCH_PARENT;
			rlp.height = LayoutParams.MATCH_PARENT;
			rlp.leftMargin = (int) (10 * AppSettings.scale);
			msv.setLayoutParams(rlp);
			LinearLayout ll = root.findViewById(R.id.menu_parent);
			lp = ll.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
			ll.setLayoutParams(lp);
			// Both hint texts wrap their content with 10 × scale side margins and a 2 × scale top
			// margin, so their width follows the text length.
			tv = root.findViewById(R.id.text_select_hint);
			rlp = (android.widget.RelativeLayout.LayoutParams) tv.getLayoutParams();
			rlp.width = LayoutParams.WRAP_CONTENT;
			rlp.height = LayoutParams.WRAP_CONTENT;
			rlp.leftMargin = (int) (10 * AppSettings.scale);
			rlp.topMargin = (int) (2 * AppSettings.scale);
			rlp.rightMargin = (int) (10 * AppSettings.scale);
			tv.setLayoutParams(rlp);
			tv.setTextSize((16 * AppSettings.scale) / AppSettings.sp);
			tv = root.findViewById(R.id.drag_remove_hint);
			rlp = (android.widget.RelativeLayout.LayoutParams) tv.getLayoutParams();
			rlp.width = LayoutParams.WRAP_CONTENT;
			rlp.height = LayoutParams.WRAP_CONTENT;
			rlp.leftMargin = (int) (10 * AppSettings.scale);
			rlp.topMargin = (int) (2 * AppSettings.scale);
			rlp.rightMargin = (int) (10 * AppSettings.scale);
			tv.setLayoutParams(rlp);
			tv.setTextSize((16 * AppSettings.scale) / AppSettings.sp);
			rl = root.findViewById(R.id.cmd_bar);
			llp = (LinearLayout.LayoutParams) rl.getLayoutParams();
			llp.width = LayoutParams.MATCH_PARENT;
			llp.height = LayoutParams.WRAP_CONTENT;
			// The −11 × scale top margin pulls the command bar up by the same amount as the
			// toolbar's bottom inset.
			llp.topMargin = (int) (-11 * AppSettings.scale);
			rl.setLayoutParams(llp);
			tv = root.findViewById(R.id.cmd_txt);
			rlp = (android.widget.RelativeLayout.LayoutParams) tv.getLayoutParams();
			rlp.width = LayoutParams.WRAP_CONTENT;
			rlp.height = LayoutParams.WRAP_CONTENT;
			rlp.leftMargin = (int) (13 * AppSettings.scale);
			// The command text reserves 135 × scale on its right. The OK text below uses a −135 ×
			// scale left margin, the same size with opposite sign.
			rlp.rightMargin = (int) (135 * AppSettings.scale);
			tv.setLayoutParams(rlp);
			tv.setTextSize((14 * AppSettings.scale) / AppSettings.sp);
			tv.setMinHeight((int) (38 * AppSettings.scale));
			tv = root.findViewById(R.id.cmd_ok_txt);
			rlp = (android.widget.RelativeLayout.LayoutParams) tv.getLayoutParams();
			rlp.width = LayoutParams.WRAP_CONTENT;
			rlp.height = LayoutParams.WRAP_CONTENT;
			rlp.leftMargin = (int) (-135 * AppSettings.scale);
			tv.setLayoutParams(rlp);
			tv.setTextSize((15 * AppSettings.scale) / AppSettings.sp);
			tv.setMinHeight((int) (38 * AppSettings.scale));
			// setMinWidth and setMinHeight give the OK and cancel texts at least a 60 by 38 ×
			// scale touch area even when their text is short.
			tv.setMinWidth((int) (60 * AppSettings.scale));
			tv = root.findViewById(R.id.cmd_cancel_txt);
			rlp = (android.widget.RelativeLayout.LayoutParams) tv.getLayoutParams();
			rlp.width = LayoutParams.WRAP_CONTENT;
			rlp.height = LayoutParams.WRAP_CONTENT;
			rlp.leftMargin = (int) (5 * AppSettings.scale);
			rlp.rightMargin = (int) (10 * AppSettings.scale);
			tv.setLayoutParams(rlp);
			tv.setTextSize((15 * AppSettings.scale) / AppSettings.sp);
			tv.setMinHeight((int) (38 * AppSettings.scale));
			tv.setMinWidth((int) (60 * AppSettings.scale));
			// The text box and the editor both use a 25 × scale pixel text size, converted through
			// AppSettings.sp like the menu text.
			TextBox tb = root.findViewById(R.id.textbox);
			tb.setTextSize((25 * AppSettings.scale) / AppSettings.sp);
			Editor edit = root.findViewById(R.id.editor);
			// The editor gets 14 × scale horizontal padding only; its vertical padding is set to
			// 0.
			edit.setPadding((int) (14 * AppSettings.scale), 0, (int) (14 * AppSettings.scale), 0);
			edit.setTextSize((25 * AppSettings.scale) / AppSettings.sp);
			FrameLayout cmd2bar = root.findViewById(R.id.cmd2_bar);
			cmd2bar.setPadding(0, (int) (10 * AppSettings.scale), 0, (int) (10 * AppSettings.scale));
			frlp = (android.widget.FrameLayout.LayoutParams) cmd2bar.getLayoutParams();
			frlp.width = LayoutParams.WRAP_CONTENT;
			frlp.height = LayoutParams.WRAP_CONTENT;
			// The second command bar wraps its content and keeps a 70 × scale bottom margin inside
			// its FrameLayout parent.
			frlp.bottomMargin = (int) (70 * AppSettings.scale);
			cmd2bar.setLayoutParams(frlp);
			tv = root.findViewById(R.id.cmd2_txt);
			tv.setPadding((int) (5 * AppSettings.scale), (int) (5 * AppSettings.scale),
					(int) (5 * AppSettings.scale), (int) (5 * AppSettings.scale));
			tv.setTextSize((14 * AppSettings.scale) / AppSettings.sp);
			tv.setMinHeight((int) (32 * AppSettings.scale));
			tv.setMinWidth((int) (58 * AppSettings.scale));
			iv = (ImageView) root.findViewById(R.id.nest_shadow_r);
			lp = (LayoutParams) iv.getLayoutParams();
			lp.width = (int) (15 * AppSettings.scale);
			// The right shadow gets the same 15 × scale width as the left one, and a height of 0.
			lp.height = 0;
			iv.setLayoutParams(lp);
			// The centre thumbnail label has a fixed width of 173 × scale and a height that wraps
			// its text. setMinHeight keeps it at least 80 × scale tall even for a single short
			// line.
			BorderTextView btv = root.findViewById(R.id.thumbnail_center_view);
			btv.setPadding((int) (10 * AppSettings.scale), (int) (10 * AppSettings.scale), (int) (10 * AppSettings.scale),
					(int) (10 * AppSettings.scale));
			frlp = (android.widget.FrameLayout.LayoutParams) btv.getLayoutParams();
			frlp.width = (int) (173 * AppSettings.scale);
			frlp.height = LayoutParams.WRAP_CONTENT;
			btv.setLayoutParams(frlp);
			btv.setTextSize((15 * AppSettings.scale) / AppSettings.sp);
			btv.setMinHeight((int) (80 * AppSettings.scale));
		}
	}

}
