/*
 * Supplies the short text the pager shows for an item, and scrolls a list or grid to a chosen
 * item. The label depends on the activity's search and sort state. Most searches give a one-based
 * "n / total". searchIndex 0 or 8 gives a modified date. Outside search, sortIndex picks a created
 * date, a modified date or a shortened title. isLeftList chooses which view select() scrolls.
 */
package com.selrara.fiinote.browser;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.BrowserItem;
import com.selrara.fiinote.commonviews.ItemLabeler;
import com.selrara.fiinote.fileops.AppSettings;

import java.util.Date;

final class PageLabelProvider implements ItemLabeler {
   final BrowserActivity activity;
   private final boolean isLeftList;

   public PageLabelProvider(BrowserActivity activity, boolean isLeftList) {
      this.activity = activity;
      this.isLeftList = isLeftList;
   }

   public final String getLabel(Object obj) {
      BrowserItem item = (BrowserItem)obj;
      // searchIndex 0 and 8 skip to the modified-date label at the end; -1 means no search.
      if (this.activity.searchIndex != 0 && this.activity.searchIndex != 8) {
         if (this.activity.searchIndex != -1) {
            // The position is one-based: the third of 40 items reads "3 / 40".
            StringBuilder builder = (new StringBuilder(String.valueOf(this.activity.currentAdapter.indexOf(item) + 1))).append(" / ");
            return builder.append(this.activity.currentAdapter.getCount()).toString();
         } else {
            if (this.activity.sortIndex == 0) {
               // A subtitle, when present, is shown instead of the dated text.
               if (item.subtitle != null) {
                  return item.subtitle;
               }

               if (item.source != null) {
                  // In the prompt template, %1 is replaced by the source's sortIndex and %2 by the
                  // creation time formatted with AppSettings.dateFormat.
                  return this.activity.getString(R.string.prompt_pager_created).replace("%1", "" + item.source.sortIndex).replace("%2", AppSettings.dateFormat.format(new Date(item.source.sortTime)));
               }
            } else if (this.activity.sortIndex == 1) {
               if (item.subtitle != null) {
                  return item.subtitle;
               }

               if (item.source != null) {
                  return this.activity.getString(R.string.prompt_pager_modified).replace("%1", "" + item.source.sortIndex).replace("%2", AppSettings.dateFormat.format(new Date(item.source.getTime())));
               }
            } else if (this.activity.sortIndex == 2 && item.source != null) {
               String title = item.source.title;
               // A missing title shows the untitled string in parentheses.
               if (title == null) {
                  StringBuilder builder = (new StringBuilder("(")).append(this.activity.getString(R.string.untitled));
                  title = builder.append(")").toString();
               } else if (title.length() > 10) {
                  title = (new StringBuilder(String.valueOf(title.substring(0, 7)))).append("...").toString();
               }

               return this.activity.getString(R.string.prompt_pager_title).replace("%1", "" + item.source.sortIndex).replace("%2", title);
            }

            // Reached when an item has neither subtitle nor source, when sort 2 has no source, or
            // when sortIndex is any other value.
            return "";
         }
      } else {
         return item.source != null ? this.activity.getString(R.string.prompt_pager_modified).replace("%1", "" + item.source.sortIndex).replace("%2", AppSettings.dateFormat.format(new Date(item.source.getTime()))) : "";
      }
   }

   public final void select(Object obj) {
      BrowserItem item = (BrowserItem)obj;
      if (this.isLeftList) {
         // The adapter position from indexOf is used directly as the selection of the chosen view.
         this.activity.pageList.setSelection(this.activity.currentAdapter.indexOf(item));
      } else {
         this.activity.pageGrid.setSelection(this.activity.currentAdapter.indexOf(item));
      }

   }
}
