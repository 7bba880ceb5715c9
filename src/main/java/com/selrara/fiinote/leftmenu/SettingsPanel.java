/*
 * Wires the activity's settings views by reading current values from AppSettings and NtpPrefs,
 * setting each control to match, and attaching this package's listeners, which write changes back.
 * Visibility follows the stored handwrite mode: 0 shows only the language prompt, 4 selects
 * English, and 2 or 3 show the guideline row. A preview TextView renders two sample ink strokes as
 * EquationSpans so thickness and spacing changes are visible. The constructor does all the work
 * and keeps no instance state.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.write.InkStroke;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NtpPrefs;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.text.EquationSpan;
import com.selrara.fiinote.text.TextStyleState;

public final class SettingsPanel 
{
	/**
	 * Bold-width choices, indexed directly by the thickness bar's progress in
	 * ThicknessSeekListener.
	 */
	static final float[] thicknessValues = { 1.5f, 1.7f, 1.9f, 2.2f, 2.4f,2.6f,2.8f,3.5f };
	/**
	 * Write-interval values, indexed by the write-speed bar's progress and saved to NtpPrefs.
	 */
	static final int[] writeSpeedValues = { 1000,560,480,400,330 };
	/**
	 * Compares at two decimals so float drift still matches, e.g. 2.2000001 and 2.2 both round to
	 * 220; an unlisted thickness falls back to index 4 (2.4).
	 */
	private static int indexOfThickness(float thickness){
		for(int i=0;i<thicknessValues.length;++i){
			if(Math.round(thickness*100)==Math.round(thicknessValues[i]*100))
				return i;
		}
		return 4;
	}
	public SettingsPanel(Activity activity)
	{
		ImageView guideline = (ImageView)activity.findViewById(R.id.set_guideline);
		GuidelineClickListener guideline_listener = new GuidelineClickListener(this, guideline);
		guideline.setOnClickListener(guideline_listener);
		// The caption shares the image's listener so both act as one toggle; the same pattern
		// follows for real pen and anti-shake.
		activity.findViewById(R.id.set_guideline_txt).setOnClickListener(guideline_listener);
		guideline.setSelected(AppSettings.load(null).guideline);
		
		ImageView real_pen = (ImageView)activity.findViewById(R.id.set_real_pen);
		RealPenClickListener real_pen_listener = new RealPenClickListener(this, real_pen);
		real_pen.setOnClickListener(real_pen_listener);
		activity.findViewById(R.id.set_real_pen_txt).setOnClickListener(real_pen_listener);
		real_pen.setSelected(AppSettings.load(null).fusiformInk);
		
		ImageView anti_shake = (ImageView)activity.findViewById(R.id.set_anti_shake);
		AntiShakeClickListener anti_shake_listener = new AntiShakeClickListener(this, anti_shake);
		anti_shake.setOnClickListener(anti_shake_listener);
		activity.findViewById(R.id.set_anti_shake_txt).setOnClickListener(anti_shake_listener);
		anti_shake.setSelected(AppSettings.load(null).antijudder);
		
		activity.findViewById(R.id.gesture_builder).setOnClickListener(new GestureBuilderClickListener(this, activity));
		
		RadioButton rbStd = (RadioButton) activity.findViewById(R.id.write_std);
		RadioButton rbH2 = (RadioButton) activity.findViewById(R.id.write_h_2cells);
		RadioButton rbV2 = (RadioButton) activity.findViewById(R.id.write_v_2cells);
		RadioButton rbEnglish = (RadioButton) activity.findViewById(R.id.language_english);
		RadioButton rbIdeographic = (RadioButton) activity.findViewById(R.id.language_ideographic);
		RadioGroup langGroup=(RadioGroup)activity.findViewById(R.id.language);
		// Modes 2 and 3 check a two-cell button and show the guideline row; any other mode,
		// including 0, checks the standard button.
		if (AppSettings.load(activity).handwriteMode == 2) {
			rbH2.setChecked(true);
			activity.findViewById(R.id.guideline_layout).setVisibility(View.VISIBLE);
		} else if(AppSettings.load(activity).handwriteMode == 3){
			rbV2.setChecked(true);
			activity.findViewById(R.id.guideline_layout).setVisibility(View.VISIBLE);
		}else
			rbStd.setChecked(true);
		
		// Mode 0 means no language has been chosen, so both language buttons are cleared and the
		// writing options stay hidden until LanguageCheckedListener runs.
		if(AppSettings.load(activity).handwriteMode==0){
			activity.findViewById(R.id.select_language).setVisibility(View.VISIBLE);
			rbEnglish.setChecked(false);
			rbIdeographic.setChecked(false);
			activity.findViewById(R.id.set_ideographic).setVisibility(View.GONE);
			activity.findViewById(R.id.set_english).setVisibility(View.GONE);
			activity.findViewById(R.id.pen_options).setVisibility(View.GONE);
			activity.findViewById(R.id.set_penwidth).setVisibility(View.GONE);
			activity.findViewById(R.id.set_gesture).setVisibility(View.GONE);
		}
		else
		{
			activity.findViewById(R.id.select_language).setVisibility(View.INVISIBLE);
			if(AppSettings.load(activity).handwriteMode==4)
				rbEnglish.setChecked(true);
			else
				rbIdeographic.setChecked(true);
			
			activity.findViewById(R.id.set_ideographic).setVisibility(AppSettings.load(activity).handwriteMode==4?View.GONE:View.VISIBLE);
			activity.findViewById(R.id.set_english).setVisibility(AppSettings.load(activity).handwriteMode==4?View.VISIBLE:View.GONE);
		}
		// Group listeners are attached only after the initial checks, so setting the buttons above
		// writes nothing back to settings.
		langGroup.setOnCheckedChangeListener(new LanguageCheckedListener(this, activity, rbStd, rbH2));
		
		RadioGroup rgWriteMethod = (RadioGroup)activity.findViewById(R.id.write_method);
		rgWriteMethod.setOnCheckedChangeListener(new WriteMethodCheckedListener(this, activity));
		// Skin editing and the text-direction prompt exist only for FiiNote; other activities hide
		// them.
		if(activity instanceof FiiNote)
		{
            activity.findViewById(R.id.edit).setOnClickListener(new EditSkinClickListener(this, activity));												
			TextView std = ((TextView)activity.findViewById(R.id.text_direction));
			// %s is replaced by the right-to-left or left-to-right string, chosen by the current
			// hint's rtl flag.
			std.setText(activity.getString(R.string.prompt_text_direction).replace("%s", AppSettings.currentHint.rtl?activity.getString(R.string.right_to_left):activity.getString(R.string.left_to_right)));
		}
		else 
		{
			activity.findViewById(R.id.edit).setVisibility(View.GONE);
			((TextView)activity.findViewById(R.id.text_direction)).setVisibility(View.GONE);
		}
		
		
		
		String[] speeds = activity.getResources().getStringArray(R.array.speed_type);
		TextView web = (TextView) activity.findViewById(R.id.set_write_speed);
		SeekBar webSpeed = (SeekBar)activity.findViewById(R.id.writeSpeed);
		// The stored interval is mapped back to its bar index; an unknown value falls back to
		// 330's index, which is 4.
		int setting = AppUtils.indexOf(writeSpeedValues,NtpPrefs.getInstance().intervalSeconds);
		if(setting==-1)setting=AppUtils.indexOf(writeSpeedValues, 330);
		webSpeed.setProgress(setting);
		web.setText(activity.getString(R.string.prompt_write_speed).replace("%s", speeds[setting]));
		webSpeed.setOnSeekBarChangeListener(new WriteSpeedSeekListener(this, web, activity, speeds));
		
		SeekBar penWidth = (SeekBar)activity.findViewById(R.id.penWidth);
		// Inverse of PenWidthSeekListener's (progress+1)*2, e.g. width 8 gives progress 3.
		penWidth.setProgress(AppSettings.load(activity).pencilWidth/2-1);
		penWidth.setOnSeekBarChangeListener(new PenWidthSeekListener(this));
		
		TextView thickness = (TextView)activity.findViewById(R.id.thickness_preview);
		Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
		Paint wordss = new Paint();
		// Preview metrics scale with AppSettings.scale; top and bottom are then overridden with
		// fixed sizes, rounded by adding 0.5.
		wordss.setTextSize(22f*AppSettings.scale*0.9f);
		wordss.getFontMetricsInt(fm);
		fm.top=(int) (-23.24f*AppSettings.scale * 0.9f+0.5f);
		fm.bottom=(int) (29.2f*AppSettings.scale * 0.9f+0.5f)+fm.top;
		// Each of the two object-replacement characters carries one sample-stroke EquationSpan.
		final FiiSpannableStringBuilder res = new FiiSpannableStringBuilder("\ufffc\ufffc");
		int[] points= new int[]{29,10,5,2,6,2,38,7,12,19};
		float real_WUnit = 23.652f*AppSettings.scale/222f;
		// First sample stroke, styled with the stored fusiform flag and word spacing;
		// WordSpacingSeekListener later changes this span's state level.
		final EquationSpan any = new EquationSpan(new TextStyleState(-1,new InkStroke(null, AppSettings.firstInkSample, 410, points, 10, true, AppSettings.load(null).fusiformInk, 222, real_WUnit, 1, false, 378, -172, 74), 0, 0, 0, 0xffbebebe, false, 0,AppSettings.load(null).wordSpacing, false, false, false, false, 1f), fm);
		res.setSpan(any, 0, 1, any.getTypeId());
		points= new int[]{23,26,14,6,3,44};
		real_WUnit = 23.652f*AppSettings.scale/222f;
		final EquationSpan two = new EquationSpan(new TextStyleState(-1,new InkStroke(null, AppSettings.secondInkSample, 366, points, 6, true, AppSettings.load(null).fusiformInk, 222, real_WUnit, 1, false, 351, -120, 4), 0, 0, 0, 0xffbebebe, false, 0,AppSettings.load(null).wordSpacing, false, false, false, false, 1f), fm);
		res.setSpan(two, 1, 2, two.getTypeId());
		thickness.setText(res);
		
		SeekBar sbThickness = (SeekBar)activity.findViewById(R.id.thickness);
		// Bar position comes from the stored bold width through indexOfThickness.
		sbThickness.setProgress(indexOfThickness(AppSettings.load(activity).boldWidth));
		sbThickness.setOnSeekBarChangeListener(new ThicknessSeekListener(this, thickness, activity));
		
		
		SeekBar wordSpacing = (SeekBar)activity.findViewById(R.id.wordSpacing);
		int level = AppSettings.load(activity).wordSpacing;
		// Stored spacing is remapped to bar order: the last two lineSpacings indices go to
		// progress 0 and 1, and the rest shift up by 2, e.g. with 6 entries, 4 gives 0, 5 gives 1
		// and 0 gives 2. WordSpacingSeekListener applies the inverse.
		if(level==AppSettings.lineSpacings.length-2)
			level=0;
		else if(level==AppSettings.lineSpacings.length-1)
			level=1;
		else level+=2;
		wordSpacing.setProgress(level);
		wordSpacing.setOnSeekBarChangeListener(new WordSpacingSeekListener(this, any, res, thickness));
	} 
}
