/*
 * Runs the delayed long-press message that PageTouchListener schedules for a button. It sets
 * owner.moved so the later release does not also click. Then it either opens that button's popup
 * menu or, for the two add buttons, toggles the recent pages panel in scrollFrame.
 */
package com.selrara.fiinote.browser;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.leftmenu.RecentPagesView;

final class LongPressHandler extends Handler {
   final PageTouchListener owner;

   LongPressHandler(PageTouchListener owner) {
      this.owner = owner;
   }

   public final void handleMessage(Message message) {
      View target = (View)message.obj;
      this.owner.activity.updateTitleStyle();
      this.owner.moved = true;
      target.setPressed(false);
      // Only addButton and add3Button get the recent pages panel; any other target gets a popup
      // menu.
      if (target != this.owner.activity.addButton && target != this.owner.activity.add3Button) {
         target.setSelected(true);
         this.owner.activity.showPopupMenu(target);
      } else if (this.owner.activity.scrollFrame.getState() != R.layout.nest_menu_recent_layout) {
         this.owner.activity.scrollFrame.showContent(R.layout.nest_menu_recent_layout, true, true, null);
         new RecentPagesView(this.owner.activity, false);
      } else {
         // When the recent pages layout is already shown, another long press returns scrollFrame
         // to its default content.
         this.owner.activity.scrollFrame.openDefault();
         this.owner.activity.scrollFrame.invalidate();
      }

   }
}
