/*
 * Binds the toolbar buttons of the note editor or of the browser activity to one shared
 * ToolbarClickListener, which dispatches on the view id. When the loaded settings have helpSkin
 * set, the skin button gets the guide background. In a BrowserActivity the skin and show buttons
 * are hidden. The click handler also acts on those two only in a FiiNote.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.fileops.AppSettings;

public final class ToolbarButtonBinder {
  Activity activity;
  /**
   * This one instance serves every button. It reaches the host through this binder's activity
   * field.
   */
  private View.OnClickListener clickListener;

  public ToolbarButtonBinder(Activity activity) {
    clickListener = new ToolbarClickListener(this);
    this.activity = activity;

    if (AppSettings.load(activity).helpSkin) {
      activity.findViewById(R.id.skin).setBackgroundResource(R.drawable.guide_btn_background);
    }

    // 删除-trash
    activity.findViewById(R.id.trash).setOnClickListener(clickListener);

    // 视频录制video
    activity.findViewById(R.id.video).setOnClickListener(clickListener);

    // 拍摄camera
    activity.findViewById(R.id.camera).setOnClickListener(clickListener);

    // 录音audio
    activity.findViewById(R.id.audio).setOnClickListener(clickListener);

    // 插入charu
    activity.findViewById(R.id.charu).setOnClickListener(clickListener);

    // 共享share
    activity.findViewById(R.id.share).setOnClickListener(clickListener);

    // 设置setting
    activity.findViewById(R.id.setting).setOnClickListener(clickListener);

    // 皮肤skin
    activity.findViewById(R.id.skin).setOnClickListener(clickListener);

    // 模板template
    activity.findViewById(R.id.template).setOnClickListener(clickListener);

    // 闹钟alarm
    activity.findViewById(R.id.alarm).setOnClickListener(clickListener);

    // 查找find
    activity.findViewById(R.id.find).setOnClickListener(clickListener);

    // FPT
    activity.findViewById(R.id.show).setOnClickListener(clickListener);

    if (activity instanceof BrowserActivity) {
      activity.findViewById(R.id.skin).setVisibility(View.GONE);
      activity.findViewById(R.id.show).setVisibility(View.GONE);
    }
  }
}
