/*
 * Makes one folder name in the displayed path clickable, jumping straight to the prefix it was
 * built with, such as /sd for the sd segment.
 */
package com.selrara.fiinote.file;

import android.text.style.ClickableSpan;
import android.view.View;

final class PathSpan extends ClickableSpan {
	final FileDialog dialog;
	private String path;
	public PathSpan(FileDialog dialog,String path) {
		super();
		this.dialog = dialog;
		this.path = path;
	}
	@Override
	public final void onClick(View widget) {
		dialog.navigateTo(path);
	}
}
