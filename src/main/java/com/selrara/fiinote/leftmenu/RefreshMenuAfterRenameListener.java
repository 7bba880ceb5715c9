/*
 * Reloads the template list once the rename dialog reports completion.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class RefreshMenuAfterRenameListener implements View.OnClickListener {

    final RenameTemplateListener parent;

    RefreshMenuAfterRenameListener(final RenameTemplateListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(final View view) {
        this.parent.menu.loadTemplates();
    }
}
