/*
 * Contract for items that take a canvas width and view matrix and report a width.
 */
package com.selrara.fiinote.text;

import android.graphics.Matrix;

public interface Transformable {
	void transform(float canvasWidth, Matrix matrixFiiNoteToView);
	int getWidth();
}
