/*
 * Handles the guide's OK button. If the chosen text scale differs from the saved dpi scale, it
 * stores the new scale, releases the handwriting caches and restarts the activity; otherwise it
 * only hides the guide.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

import com.selrara.fiinote.editor.core.write.HandwriteCache;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

final class GuideOkListener implements View.OnClickListener {
  final GuideWindow owner;

  GuideOkListener(GuideWindow owner_) {
    owner = owner_;
  }

  public final void onClick(View view)
  {
    if(owner.textScale != AppSettings.load(owner.activity).dpiScale)
    {
    	AppSettings.setDpiScale(owner.textScale);
      HandwriteCache.releaseAll();
      AppUtils.restartActivity(owner.activity, false);
    } 
    else owner.hide();
  }
}
