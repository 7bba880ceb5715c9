/*
 * Produces editables as FiiSpannableStringBuilder. Other text goes into a new builder built from
 * it, and an existing builder is returned as is. Either way, the shared line-height span is set on
 * the result.
 */
package com.selrara.fiinote.android;

import android.text.Editable;

public final class SpanEditableFactory extends Editable.Factory {
	private static final SpanEditableFactory INSTANCE = new SpanEditableFactory();
    /**
     * Returns the shared factory instance.
     */
    public static Editable.Factory getInstance() {
        return INSTANCE;
    }
	@Override
	public Editable newEditable(CharSequence source) {
		Editable ret;
		if(!(source instanceof FiiSpannableStringBuilder)){
			ret= new FiiSpannableStringBuilder(source);
		}else{
			ret= (Editable)source;
		}
		((FiiSpannableStringBuilder)ret).setLineHeight(lineHeightSpan);
		return ret;
	}
	/**
	 * One wrapper instance is shared by every editable this factory returns.
	 */
	public static final LineHeightSpanWrapper2 lineHeightSpan=new LineHeightSpanWrapper2(new FontMetricsLineHeight());
}
