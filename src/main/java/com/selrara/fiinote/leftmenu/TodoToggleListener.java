package com.selrara.fiinote.leftmenu;

import android.view.View;

final class TodoToggleListener implements View.OnClickListener {
    final SearchPanel panel;

    TodoToggleListener(SearchPanel searchPanel) {
        panel = searchPanel;
    }

    @Override
    public final void onClick(View v) {
        boolean select = !panel.todoButton.isSelected();
        panel.selectTodo(select);
    }
}
