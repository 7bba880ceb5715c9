/*
 * Wires the eight left-menu action views of the given activity to one shared
 * LeftMenuClickListener, which reads this binder's activity field to choose what each tap does.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;

public final class LeftMenuBinder
{
	/**
	 * One shared listener dispatches on view id for all eight views.
	 */
	private View.OnClickListener clickListener = new LeftMenuClickListener(this);
	/**
	 * Left package-visible so LeftMenuClickListener can tell the editor from the browser.
	 */
	Activity activity;

	public LeftMenuBinder(Activity a)
	{
		this.activity = a;
		this.activity.findViewById(R.id.goback).setOnClickListener(this.clickListener);
		this.activity.findViewById(R.id.iv_jpg).setOnClickListener(this.clickListener);
		this.activity.findViewById(R.id.iv_pdf).setOnClickListener(this.clickListener);
		this.activity.findViewById(R.id.iv_notz).setOnClickListener(this.clickListener);
		this.activity.findViewById(R.id.iv_txt).setOnClickListener(this.clickListener);
		this.activity.findViewById(R.id.print).setOnClickListener(this.clickListener);
		this.activity.findViewById(R.id.mail).setOnClickListener(this.clickListener);
		// The page's web link (UrlDialog) is the editor's alone.
		this.activity.findViewById(R.id.url).setOnClickListener(this.clickListener);
		// Outside FiiNote the url view is hidden, because the listener's url branch casts the
		// activity to FiiNote.
		if (!(this.activity instanceof FiiNote))
			this.activity.findViewById(R.id.url).setVisibility(View.GONE);
	}
}
