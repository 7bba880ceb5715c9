/*
 * Hook that adjusts an inflated view for a given layout resource id.
 */
package com.selrara.fiinote.layout;

import android.view.View;

interface ViewInitializer {
    void initLayout(View view, int i);
}
