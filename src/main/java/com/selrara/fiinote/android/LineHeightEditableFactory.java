/*
 * Turns any source text into a FiiSpannableStringBuilder. A source that already is one is returned
 * itself, not copied. Every result gets the shared default line-height wrapper.
 */
package com.selrara.fiinote.android;

import android.text.Editable;

public final class LineHeightEditableFactory extends Editable.Factory
{
    private static final LineHeightEditableFactory instance        = new LineHeightEditableFactory();
    /**
     * Its null delegate makes chooseHeight take line heights from the handwriting cache.
     */
    private static final LineHeightSpanWrapper     defaultLineHeight   = new LineHeightSpanWrapper(null);

    public static Editable.Factory getInstance()
    {
       return instance;
    }

    @Override
    public final Editable newEditable(CharSequence source)
    {
       Editable e;

       if (!(source instanceof FiiSpannableStringBuilder))
          e = new FiiSpannableStringBuilder(source);
       else
          e = (FiiSpannableStringBuilder)source;

       ((FiiSpannableStringBuilder)e).setLineHeight(defaultLineHeight);

       return e;
    }
}
