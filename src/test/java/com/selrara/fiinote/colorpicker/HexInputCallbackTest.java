/*
 * Checks that confirming a hex value in the input dialog sets a ColorPickerPanel's colour and its
 * opacity bar. It covers both eight-digit ARGB and six-digit RGB input.
 */
package com.selrara.fiinote.colorpicker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HexInputCallbackTest {
	@Test
	public void eightDigitHexSetsTheColourAndMovesTheOpacityBar() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Settings are loaded before the picker layout is inflated and the panel is built.
		AppSettings.load(activity);
		View root = activity.getLayoutInflater().inflate(R.layout.color_picker_layout, null);
		// Mode 12 (widget colour) takes its opacity from the colour passed in.
		ColorPickerPanel picker = new ColorPickerPanel(root, activity, 12, 0x80ff0000, 0);
		View input = activity.getLayoutInflater().inflate(R.layout.text, null);
		// "80FF0000" is the starting text the callback is given, matching the panel's initial
		// colour.
		HexInputCallback callback = new HexInputCallback(new HexDialogClickListener(picker, activity), activity, "80FF0000");

		// An alpha of 0x80 or more no longer overflows the parse.
		((EditText) input.findViewById(R.id.editValue)).setText("CC00FF00");
		// confirm reads the editValue field of the view passed in. For "CC00FF00" the colour
		// becomes 0xff00ff00: the RGB stays and is opaque, while the alpha 0xCC goes to the
		// opacity bar.
		callback.confirm(input);
		assertEquals(0xff00ff00, picker.color);
		// The expected progress goes through alphaToProgress, so the check does not depend on the
		// bar's scale.
		assertEquals(picker.alphaToProgress(0xcc), picker.opacitySeekBar.getProgress());

		// Six digits mean a fully opaque colour.
		((EditText) input.findViewById(R.id.editValue)).setText("0000FF");
		callback.confirm(input);
		assertEquals(0xff0000ff, picker.color);
		assertEquals(picker.alphaToProgress(0xff), picker.opacitySeekBar.getProgress());
	}
}
