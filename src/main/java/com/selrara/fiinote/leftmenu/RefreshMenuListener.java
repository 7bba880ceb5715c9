/*
 * Reloads the template menu once the save dialog finishes, reaching it through two parent links.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class RefreshMenuListener implements View.OnClickListener {

    final SaveTemplateChoiceListener parent;

    RefreshMenuListener(final SaveTemplateChoiceListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(final View view) {
        this.parent.parent.menu.loadTemplates();
    }
}
