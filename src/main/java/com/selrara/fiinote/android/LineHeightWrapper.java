/*
 * Wrapper contract: return the wrapped span and accept a FiiSpannableStringBuilder in onAttach.
 */
package com.selrara.fiinote.android;

interface LineHeightWrapper
{
    public Object getSpan();

    public void onAttach(FiiSpannableStringBuilder spannable);
}
