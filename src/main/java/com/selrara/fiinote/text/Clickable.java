/*
 * Contract for items that react to a click on a view and report an index.
 */
package com.selrara.fiinote.text;

import android.view.View;

public interface Clickable {
	void onClick(View widget);
	int getIndex();
}
