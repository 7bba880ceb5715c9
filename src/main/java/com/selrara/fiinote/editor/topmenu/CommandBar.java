/*
 * Controls a command strip in the activity layout: a main label with optional OK and cancel
 * buttons, each on a grey background span, and the label highlighted on request. show fills in the
 * bar, reveals it and tags it with a menuId. A later show with the same non-zero menuId only
 * relabels the bar. hideIfCurrent, dismissIfClosable and the default close listener hide the bar
 * only for the current menuId. When a button's label is the shared backLabel instance, that
 * button's listener is kept as pendingClick, and handleBack runs it instead of hiding the bar.
 */
package com.selrara.fiinote.editor.topmenu;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;

public final class CommandBar {

	/**
	 * Listener given to either button when show receives none; it hides the bar under whatever
	 * menuId is current.
	 */
	public View.OnClickListener closeListener = new CommandBarClickListener(this);
	private final FiiNoteBase activity;
	private ViewGroup bar;
	public TextView mainView;
	public TextView okView;
	public TextView cancelView;

	/**
	 * Listener of the button whose label was backLabel in the latest full show, or null;
	 * hideIfCurrent clears it.
	 */
	private View.OnClickListener pendingClick;
	/**
	 * Copied from allowBack in show; dismissIfClosable does nothing while it is false.
	 */
	public boolean closable;
	/**
	 * Id of the shown content, reset to 0 on hide; getVisibleId reports it only while the bar is
	 * visible.
	 */
	public int menuId;
	/**
	 * Label backgrounds picked by show's highlight flag; they are static, so every CommandBar
	 * shares these span objects.
	 */
	public static final BackgroundColorSpan highlightSpan = new BackgroundColorSpan(0xFFFFE57F);
	public static final BackgroundColorSpan normalSpan = new BackgroundColorSpan(0xCCCCCCCC);
	private static final BackgroundColorSpan okSpan = new BackgroundColorSpan(0xCCCCCCCC);
	private static final BackgroundColorSpan cancelSpan = new BackgroundColorSpan(0xCCCCCCCC);
	private static final BackgroundColorSpan backSpan = new BackgroundColorSpan(0xCCCCCCCC);
	/**
	 * Default button labels are built once. Passing backLabel itself to show, compared by
	 * identity, marks that button as the back action.
	 */
	public SpannableStringBuilder okLabel;
	public SpannableStringBuilder cancelLabel;
	public SpannableStringBuilder backLabel;

	public CommandBar(FiiNoteBase activity) {
		this.activity = activity;
		backLabel = new SpannableStringBuilder(activity.getString(R.string.goback));
		backLabel.setSpan(backSpan, 0, backLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		okLabel = new SpannableStringBuilder(activity.getString(android.R.string.ok));
		okLabel.setSpan(okSpan, 0, okLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		cancelLabel = new SpannableStringBuilder(activity.getString(android.R.string.cancel));
		cancelLabel.setSpan(cancelSpan, 0, cancelLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The views are looked up once, so the activity's layout must already contain these ids
		// when the bar is built.
		bar = (ViewGroup) activity.findViewById(R.id.cmd_bar);
		mainView = (TextView) activity.findViewById(R.id.cmd_txt);
		okView = (TextView) activity.findViewById(R.id.cmd_ok_txt);
		cancelView = (TextView) activity.findViewById(R.id.cmd_cancel_txt);
	}

	/**
	 * Returns -1 while hidden, so the result can be compared directly with a menu id.
	 */
	public final int getVisibleId() {
		final int ret;
		if (bar.getVisibility() == View.VISIBLE)
			ret = menuId;
		else
			ret = -1;
		return ret;
	}

	public final void handleBack(int menuId) {

		// A pending back action is run with a null view in place of hiding. Otherwise the bar is
		// hidden only if menuId is current.
		if (pendingClick != null)
			pendingClick.onClick(null);
		else
			hideIfCurrent(menuId);
	}

	public final void show(CharSequence label, CharSequence okLabel, View.OnClickListener okListener, CharSequence cancelLabel,
			View.OnClickListener cancelListener, View.OnClickListener labelListener, boolean enableOk, boolean enableCancel, boolean allowBack,
			int menuId, boolean highlight) {

		// The prompt bar is hidden before either path below.
		activity.promptBar.hideBar();
		// Same non-zero menuId: only the label text and span change. Buttons, listeners, margins
		// and closable keep their earlier values.
		if (menuId != 0 && this.menuId == menuId) {
			final SpannableStringBuilder ss;
			if(label instanceof SpannableStringBuilder)
				ss = (SpannableStringBuilder)label;
			else
				ss = new SpannableStringBuilder(label);
			// A SpannableStringBuilder label is styled in place, so the caller's object gains the
			// span. The priority bit ranks this background above spans of default priority.
			ss.setSpan(highlight ? highlightSpan : normalSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
					| (1 << Spanned.SPAN_PRIORITY_SHIFT));
			mainView.setText(ss);
		} else {

			// Cleared first, so only a back-labelled button in this call can set it.
			pendingClick = null;
			// Each button reserves at least 60 scaled units, widened to its measured text when
			// shown. A hidden button still counts the 60.
			float okWidth = 60 * AppSettings.scale;
			float cancelWidth = 60 * AppSettings.scale;
			if (enableOk) {
				final SpannableStringBuilder okText;
				if (okLabel != null) {
					if(okLabel instanceof SpannableStringBuilder) {
						okText = (SpannableStringBuilder)okLabel;
						// Identity test: only the shared backLabel instance counts as back. A
						// SpannableStringBuilder label is used as given, without the grey span
						// added.
						if(okText == backLabel)
							pendingClick = okListener;
					} else {
						// Plain text is copied and given the grey button span.
						okText = new SpannableStringBuilder(okLabel);
						okText.setSpan(okSpan, 0, okText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} else {
					okText = this.okLabel;
				}
				okView.setText(okText);
				if (okListener != null)
					okView.setOnClickListener(okListener);
				else
					okView.setOnClickListener(closeListener);
				okView.setVisibility(View.VISIBLE);

				okWidth = Math.max(okView.getPaint().measureText(okText.toString()), okWidth);
			} else {
				okView.setVisibility(View.GONE);
			}

			if (enableCancel) {
				final SpannableStringBuilder cancelText;
				if (cancelLabel != null) {
					if(cancelLabel instanceof SpannableStringBuilder) {
						cancelText = (SpannableStringBuilder)cancelLabel;
						if(cancelText == backLabel)
							pendingClick = cancelListener;
					} else {
						cancelText = new SpannableStringBuilder(cancelLabel);
						cancelText.setSpan(cancelSpan, 0, cancelText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} else {
					cancelText = this.cancelLabel;
				}
				cancelView.setText(cancelText);
				if (cancelListener != null)
					cancelView.setOnClickListener(cancelListener);
				else
					cancelView.setOnClickListener(closeListener);
				cancelView.setVisibility(View.VISIBLE);

				cancelWidth = Math.max(cancelView.getPaint().measureText(cancelText.toString()), cancelWidth);
			} else {
				cancelView.setVisibility(View.GONE);
			}

			// Example at scale 1 with both labels narrower than 60 px: 60 + 60 + 20 = 140 px of
			// right margin, which keeps the main label clear of the buttons.
			final int rightMargin = (int) (cancelWidth + okWidth + 20 * AppSettings.scale);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
			lp.rightMargin = rightMargin;
			mainView.setLayoutParams(lp);

			lp = (RelativeLayout.LayoutParams) okView.getLayoutParams();
			// At scale 1 with a 140 px reserve, this gives the OK view a left margin of -135 px.
			lp.leftMargin = (int) (-rightMargin + 5 * AppSettings.scale);
			okView.setLayoutParams(lp);

			final SpannableStringBuilder ss;
			if(label instanceof SpannableStringBuilder)
				ss = (SpannableStringBuilder)label;
			else
				ss = new SpannableStringBuilder(label);
			ss.setSpan(highlight ? highlightSpan : normalSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
					| (1 << Spanned.SPAN_PRIORITY_SHIFT));
			mainView.setText(ss);

			// With no label listener, the label is only made non-clickable.
			if (labelListener != null) {
				mainView.setClickable(true);
				mainView.setOnClickListener(labelListener);
			} else {
				mainView.setClickable(false);
			}
			closable = allowBack;
			this.menuId = menuId;
			bar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides only content shown under menuId 0, since it passes 0 to hideIfCurrent.
	 */
	public final void dismissIfClosable() {
		if (closable)
			hideIfCurrent(0);
	}

	public final void hideIfCurrent(int menuId) {
		// Example: with menuId 0 and isTextChanged true, the bar stays up; with a non-zero id,
		// only the id has to match.
		if (this.menuId == menuId && (activity.isTextChanged == false || menuId != 0)) {
			bar.setVisibility(View.GONE);
			this.menuId = 0;
			closable = false;
			pendingClick = null;
		}
	}

	/**
	 * Acts only while a back action is pending, and then only if the bar is closable.
	 */
	public final void cancelPending() {
		if (pendingClick != null)
			dismissIfClosable();
	}

	/**
	 * 0 while hidden; while visible, the height from the last measure pass.
	 */
	public final int getBarHeight() {
		return bar.getVisibility() == View.VISIBLE ? bar.getMeasuredHeight() : 0;
	}
}
