/*
 * Callback interface that receives the ColorView that was selected.
 */
package com.selrara.fiinote.colorpicker;

public interface ColorViewListener {
	void onColorSelected(ColorView colorView);
}
