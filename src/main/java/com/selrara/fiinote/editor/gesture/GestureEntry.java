/*
 * Pairs a stored gesture with its encoded action string for listing.
 */
package com.selrara.fiinote.editor.gesture;

import android.gesture.Gesture;

final class GestureEntry {
	    String name;
	    Gesture gesture;
}
