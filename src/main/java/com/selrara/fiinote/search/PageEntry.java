/*
 * A list node for one cached note preview, holding its lookup key, preview text and flag.
 */
package com.selrara.fiinote.search;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.io.ListNode;

public class PageEntry extends ListNode {
    public String key;
    public FiiSpannableStringBuilder text;
    public boolean truncated;
}
