/*
 * A small non-focusable popup that shows a bold, centred hint above a button. showAt places it
 * from the button's rectangle and keeps it within the anchor's width. fadeOut starts a 1 s alpha
 * animation and posts message 1 to the handler after 900 ms; showAt removes that pending message
 * and clears the animation, so a quick second press reuses the same window.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrara.fiinote.fileops.AppSettings;

public final class TipPopup
{
	private LinearLayout container;
	public TextView textView;
	private Animation fadeAnimation;
	private Handler handler = new DismissHandler(this);
	public PopupWindow popup;
  private int textSize;
	
	public TipPopup(Context context, int textSize_)
	{
	  textSize = textSize_;
		// One scaled height is shared by the container, the text and the window.
		int height = (int) (33 * AppSettings.scale);
		
		textView = new TextView(context);
		container = new LinearLayout(context);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		textView.setLayoutParams(params);
		textView.setGravity(Gravity.CENTER);
		textView.getPaint().setTextSize(textSize * AppSettings.scale);
    textView.getPaint().setFakeBoldText(true);

		container.addView(textView);
		
		popup = new PopupWindow(container,(int)(76*AppSettings.scale),height,false);
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		popup.setBackgroundDrawable(new BitmapDrawable());
		fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeAnimation.setDuration(1000);
	}

	public final void fadeOut()
	{
		if(popup.isShowing())
		{
			container.startAnimation(fadeAnimation);
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 900);
		}
	}

	public final void showAt(View v, CharSequence label, Rect button, float gap, float tipBottomOffset)
	{
		handler.removeMessages(1);
		setMessage(label);
		int w = popup.getWidth(), h = popup.getHeight();
		// Centres the popup on the button, then shifts it left by gap; a button centre of 200,
		// width 76 and gap 0 give x = 162.
		int pos_x = (int) (button.centerX() - (w>>1) - gap), pos_y;
		if(pos_x<0) pos_x = 0;
		else if(pos_x > v.getWidth()-w) pos_x = v.getWidth()-w;
		if(popup.isShowing())
		{
			container.clearAnimation();
			// The tip's bottom sits 20 scaled units above the button's top, raised further by
			// tipBottomOffset.
			pos_y = (int) (button.top - AppSettings.scale * 20 - h - tipBottomOffset);
			popup.update(pos_x, pos_y, w, -1);
		}
		else {
		  pos_y = (int) (button.top - AppSettings.scale * 20  - h - tipBottomOffset);
      popup.showAtLocation((View) v.getParent(),Gravity.NO_GRAVITY,pos_x,pos_y);
    }
	}
	public final void setMessage(CharSequence hint)
	{
		textView.setText(hint);
     
    // The width is the measured text plus 10 scaled units, with a floor of 76; at scale 1, text 40
    // px wide gives 76 and text 90 px wide gives 100.
    int exp_width = (int) (textView.getPaint().measureText(hint.toString()) + 10*AppSettings.scale);
    if(exp_width<76*AppSettings.scale)
      exp_width=(int)(76*AppSettings.scale);
    
    popup.setWidth(exp_width);
    		
	}
	public final void setDarkTheme(boolean dark)
	{
	  // The dark theme uses translucent grey behind black text; otherwise translucent black sits
	  // behind white text.
	  container.setBackgroundColor(dark?0xF0808080:0xC0000000);
		textView.setTextColor(dark?Color.BLACK:Color.WHITE);
	}
}
