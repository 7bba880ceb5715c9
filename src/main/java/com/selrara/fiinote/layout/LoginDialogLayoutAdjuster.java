/*
 * Adjusts the login dialog for the current AppSettings.scale when initLayout gets the login layout
 * id. The container gets 10-unit padding except at the bottom. The account and password labels and
 * fields get 16-unit text, and the forget and reg texts get 14-unit text. The first label and the
 * inner row also get margins. Nothing is caught, so a view missing from the layout ends the method
 * with an exception.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public final class LoginDialogLayoutAdjuster implements ViewInitializer {
	@Override
	public final void initLayout(View view, int layoutResId) {
		if (layoutResId == R.layout.dlg_login) {
			// id8057 LinearLayout
			{
				LinearLayout v = (LinearLayout) view.findViewById(R.id.id8057);
				// Bottom padding is 0 here, while the lock dialog pads all four sides.
				v.setPadding((int) (10 * AppSettings.scale), (int) (10 * AppSettings.scale),
						(int) (10 * AppSettings.scale), 0);
			}
			// id8058 TextView, account EditText
			{
				TextView v = (TextView) view.findViewById(R.id.id8058);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
				layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				// The 10-unit top margin spaces the first label from the container's top padding.
				layoutParams.topMargin = (int) (10 * AppSettings.scale);
				v.setLayoutParams(layoutParams);
				v.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			}
			{
				EditText v = (EditText) view.findViewById(R.id.account);
				v.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			}
			// id8059 TextView, password EditText
			{
				TextView v = (TextView) view.findViewById(R.id.id8059);
				v.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			}
			{
				EditText v = (EditText) view.findViewById(R.id.password);
				v.setTextSize(16 * AppSettings.scale / AppSettings.sp);
			}
			// id8060 LinearLayout
			{
				LinearLayout v = (LinearLayout) view.findViewById(R.id.id8060);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
				layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				// The inner row gets 5-unit margins above and below, e.g. 7 pixels at scale 1.5
				// after truncation.
				layoutParams.topMargin = (int) (5 * AppSettings.scale);
				layoutParams.bottomMargin = (int) (5 * AppSettings.scale);
				v.setLayoutParams(layoutParams);
			}
			// forget TextView, reg TextView
			{
				TextView v = (TextView) view.findViewById(R.id.forget);
				v.setTextSize(14 * AppSettings.scale / AppSettings.sp);
			}
			{
				TextView v = (TextView) view.findViewById(R.id.reg);
				v.setTextSize(14 * AppSettings.scale / AppSettings.sp);
			}
		}
	}
}
