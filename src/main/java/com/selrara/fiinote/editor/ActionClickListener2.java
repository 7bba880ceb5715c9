/*
 * Click handler that turns the given AudioBar back one page on every click.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class ActionClickListener2 implements View.OnClickListener
    {
    	final AudioBar bar;

		ActionClickListener2(AudioBar ibar) { bar=ibar; }
		@Override
		public final void onClick( View v )
		{
			bar.previousPage();
		}
    }
