/*
 * A ListView that, whenever its layout changes, marks the image of the preselected row as
 * selected; an index of -1 marks nothing.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.selrara.fiinote.R;

final class MenuListView extends ListView
{
  private ImageView selectedIcon;
  private int selectedIndex;

  public MenuListView(Context context, int selectedIndex_)
  {
    super(context);
    selectedIndex=selectedIndex_;
  }

  protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    if(changed && selectedIndex!=-1)
    {
      // getChildAt indexes visible children, so a row that is not laid out gives null and nothing
      // is marked.
      View child = getChildAt(selectedIndex);
      if(child!=null)
      {
        // The previously marked icon is cleared first, so at most one icon stays selected.
        if(selectedIcon!=null) selectedIcon.setSelected(false);
        ImageView imageview = (ImageView) child.findViewById(R.id.list_item_imgview);
        if(imageview!=null)
        {
          imageview.setSelected(true);
          selectedIcon = imageview;
        }
      }
    }
  }
}
