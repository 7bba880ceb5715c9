/*
 * Shows a guide message in a panel that is inflated from a ViewStub on first use, with an optional
 * button for enlarging the text. textScale is shared with this package's listeners: showMessage
 * resets it from the saved dpi scale, the seek listener changes it, and the OK listener compares
 * it with the saved value. hide fades the panel out and marks it invisible.
 */
package com.selrara.fiinote.commonviews;

import android.app.Activity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

public final class GuideWindow 
{
	private View guideWindow;
	Activity activity;
	
	TextView guideText;
  View textSizeButton;
  int textScale;
	private Button okButton;
	
	public GuideWindow(Activity activity_)
	{
		activity = activity_;
	}
   
  /**
   * Scales are percentages. SCALE_LABELS is indexed in parallel, and a seek bar's progress is used
   * directly as the index.
   */
  static final int TEXT_SCALES[] = {100, 110, 115, 120, 125};
  // the first label is filled in from resources when the size popup is shown
  static final String SCALE_LABELS[] = {null,  "+ 10%", "+ 15%", "+ 20%", "+ 25%"};
  static int indexOfScale(int textScale)
  {
		int i = 0;
		// Linear search; a scale that is not listed falls back to the largest entry, so 130 gives
		// index 4 (125).
		for(i=0;i<TEXT_SCALES.length;i++) if(textScale==TEXT_SCALES[i]) break;
		if(i==TEXT_SCALES.length) i=TEXT_SCALES.length-1;
		return i;
  }
	public final void showResource(int resource_id, boolean scalable)
	{
		showMessage(activity.getString(resource_id), scalable);
	}
	public final void showMessage(CharSequence message, boolean scalable)
	{
    textScale = AppSettings.load(activity).dpiScale;
	  // Views are looked up once, and later calls reuse the inflated panel.
	  if(guideWindow==null || guideWindow==null)
		{
			((ViewStub)activity.findViewById(R.id.guide_window_stub)).inflate();
			guideWindow = activity.findViewById(R.id.guide_window);
			guideText = (TextView)activity.findViewById(R.id.guide_text);
			guideText.setMovementMethod(new ScrollingMovementMethod());
      textSizeButton = activity.findViewById(R.id.guide_text_size);
      textSizeButton.setOnClickListener(new GuideTextSizeClickListener(this));
			okButton = (Button) activity.findViewById(R.id.guide_ok);
		}
		if(scalable)
		{
			  int i = indexOfScale(textScale);
        ((Button)textSizeButton).setText(i==0 ? activity.getString(R.string.text_size) : SCALE_LABELS[i]);
        textSizeButton.setVisibility(View.VISIBLE);
			  okButton.setText(android.R.string.ok);
		}
		else 
		{
		  textSizeButton.setVisibility(View.INVISIBLE);
			okButton.setText(R.string.i_know);
		}
		guideWindow.setVisibility(View.VISIBLE);
		guideText.setText(message);
    // 16 is multiplied by dp and by textScale/100, then divided by sp, because setTextSize(float)
    // takes sp units; at textScale 110 this gives 17.6 × dp / sp.
    guideText.setTextSize(16 * AppSettings.dp * textScale / 100 / AppSettings.sp);
    okButton.setOnClickListener(new GuideOkListener(this));
	}
	
	public final boolean isVisible()
	{
		return guideWindow!=null && guideWindow.getVisibility() == View.VISIBLE;
	}
	
	public final void hide()
	{
		if(isVisible())
		{
			Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
			guideWindow.startAnimation(animation);
			guideWindow.setVisibility(View.INVISIBLE);
			animation.setAnimationListener(new GuideAnimationListener(this));
		}
	}
}
