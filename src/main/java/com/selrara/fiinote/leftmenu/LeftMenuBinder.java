package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.R;

public final class LeftMenuBinder
{
	/**
	 * One shared listener dispatches on view id for all seven views.
	 */
	private View.OnClickListener clickListener = new LeftMenuClickListener(this);
	Activity activity;

	public LeftMenuBinder(Activity a)
	{
		this.activity = a;
		// Each id must exist in the activity's layout, or findViewById returns null and this
		// throws.
		this.activity.findViewById(R.id.goback).setOnClickListener(this.clickListener);
		this.activity.findViewById(R.id.iv_jpg).setOnClickListener(this.clickListener);
		this.activity.findViewById(R.id.iv_pdf).setOnClickListener(this.clickListener);
		this.activity.findViewById(R.id.iv_notz).setOnClickListener(this.clickListener);
		this.activity.findViewById(R.id.iv_txt).setOnClickListener(this.clickListener);
		this.activity.findViewById(R.id.print).setOnClickListener(this.clickListener);
		this.activity.findViewById(R.id.mail).setOnClickListener(this.clickListener);
	}
}
