/*
 * Marks the clicked view selected, then asks the owner to show its menu for that view.
 */
package com.selrara.fiinote.category;

import android.view.View;

final class SelectClickListener2 implements View.OnClickListener {
    final CategoryBar owner;

    SelectClickListener2(CategoryBar p) {
        owner = p;
    }

    @Override
    public final void onClick(View v) {
        v.setSelected(true);
        owner.showMenu(v);
    }
}
