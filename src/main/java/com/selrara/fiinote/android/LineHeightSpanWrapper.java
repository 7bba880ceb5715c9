/*
 * Wraps an optional LineHeightSpan. With a delegate, each chooseHeight call is forwarded to it;
 * without one, the line metrics come from the m values of the HandwriteCache instance.
 */
package com.selrara.fiinote.android;

import android.graphics.Paint;
import android.text.NoCopySpan;
import android.text.style.LineHeightSpan;

import com.selrara.fiinote.editor.core.write.HandwriteCache;

final class LineHeightSpanWrapper implements NoCopySpan, LineHeightSpan, LineHeightWrapper
{
    private final LineHeightSpan delegate;

    public LineHeightSpanWrapper(LineHeightSpan delegate)
    {
       this.delegate = delegate;
    }

    @Override
    public final Object getSpan()
    {
       return delegate;
    }

    @Override
    public final void onAttach(FiiSpannableStringBuilder spannable) {
    }

    @Override
    public final void chooseHeight(CharSequence text, int start, int end,
                                   int spanstartv, int v, Paint.FontMetricsInt fm) {
        if (delegate != null)
           delegate.chooseHeight(text, start, end, spanstartv, v, fm);
        else
        {
            // Example: m.top -40 and m.bottom 10 give ascent -40, top -50, and descent and bottom
            // 10.
            fm.ascent = HandwriteCache.getInstance().m.top;
            fm.top = fm.ascent - HandwriteCache.getInstance().m.bottom;
            fm.descent = fm.bottom = HandwriteCache.getInstance().m.bottom;
        }
    }
}
