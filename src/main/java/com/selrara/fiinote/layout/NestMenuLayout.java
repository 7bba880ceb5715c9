/*
 * Sizes the nest menu's views in pixels from AppSettings.scale, but only when initLayout is handed
 * that layout's resource id. A ScrollView and the LinearLayout inside it are both set 80 units
 * wide. Each of twelve ImageView buttons is looked up, passed to AppUtils.refreshImage, and then
 * given an 80 by 70 size through its LinearLayout parameters. Every size is the design value times
 * scale, truncated to int, so the column and its buttons share one pixel width.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;

public final class NestMenuLayout implements ViewInitializer {
	
	/**
	 * Does nothing for any other id, so a caller may offer any view to this initializer. For a
	 * match, rv must contain every id below: a missing view makes findViewById return null, and
	 * the next call on it throws.
	 */
	@Override
	public final void initLayout(View rv, int id) {
		
		if(id == R.layout.nest_menu_layout) {
			
			ScrollView _layout_mui = (ScrollView)rv.findViewById(R.id.id8132);
			// The existing parameters are edited in place and then set back, because
			// setLayoutParams is what asks the view to lay itself out again at the new size.
			ViewGroup.LayoutParams _layout_mui_LL = _layout_mui.getLayoutParams();
			// With scale 1.5 the width is (int)(80 * 1.5) = 120 pixels. The cast truncates, so
			// scale 1.33 gives 106, not 106.4.
			_layout_mui_LL.width = (int)(AppSettings.scale * 80);
			// The height fills the parent while the inner LinearLayout wraps its content. The
			// ScrollView therefore scrolls when the twelve 70-unit buttons, 840 units together,
			// exceed the space available.
			_layout_mui_LL.height = ViewGroup.LayoutParams.MATCH_PARENT;
			_layout_mui.setLayoutParams(_layout_mui_LL);
			
			LinearLayout _layout_in = (LinearLayout)rv.findViewById(R.id.id8133);
			ViewGroup.LayoutParams _layout_in_LL = _layout_in.getLayoutParams();
			_layout_in_LL.width = (int)(AppSettings.scale * 80);
			_layout_in_LL.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			_layout_in.setLayoutParams(_layout_in_LL);
			
			ImageView cameraBtn = (ImageView)rv.findViewById(R.id.camera);
			// refreshImage runs on each button before its size is set, and every block below keeps
			// this same order.
			AppUtils.refreshImage(cameraBtn);
			// The cast needs the button's parent to be a LinearLayout; any other parent type
			// raises ClassCastException here, and the same holds for every button below.
			LinearLayout.LayoutParams camera_LL = (LinearLayout.LayoutParams)cameraBtn.getLayoutParams();
			// Each button gets the same 80-unit width as its column and a 70-unit height, so at
			// scale 2 it is 160 by 140 pixels.
			camera_LL.width = (int)(AppSettings.scale * 80);
			camera_LL.height = (int)(AppSettings.scale * 70);
			cameraBtn.setLayoutParams(camera_LL);
			
			ImageView audioBtn = (ImageView)rv.findViewById(R.id.audio);
			AppUtils.refreshImage(audioBtn);
			LinearLayout.LayoutParams audio_LL = (LinearLayout.LayoutParams)audioBtn.getLayoutParams();
			audio_LL.width = (int)(AppSettings.scale * 80);
			audio_LL.height = (int)(AppSettings.scale * 70);
			audioBtn.setLayoutParams(audio_LL);
			
			ImageView videoBtn = (ImageView)rv.findViewById(R.id.video);
			AppUtils.refreshImage(videoBtn);
			LinearLayout.LayoutParams video_LL = (LinearLayout.LayoutParams)videoBtn.getLayoutParams();
			video_LL.width = (int)(AppSettings.scale * 80);
			video_LL.height = (int)(AppSettings.scale * 70);
			videoBtn.setLayoutParams(video_LL);
			
			ImageView charuBtn = (ImageView)rv.findViewById(R.id.charu);
			AppUtils.refreshImage(charuBtn);
			LinearLayout.LayoutParams charu_LL = (LinearLayout.LayoutParams)charuBtn.getLayoutParams();
			charu_LL.width = (int)(AppSettings.scale * 80);
			charu_LL.height = (int)(AppSettings.scale * 70);
			charuBtn.setLayoutParams(charu_LL);
			
			ImageView shareBtn = (ImageView)rv.findViewById(R.id.share);
			AppUtils.refreshImage(shareBtn);
			LinearLayout.LayoutParams share_LL = (LinearLayout.LayoutParams)shareBtn.getLayoutParams();
			share_LL.width = (int)(AppSettings.scale * 80);
			share_LL.height = (int)(AppSettings.scale * 70);
			shareBtn.setLayoutParams(share_LL);
			
			ImageView skinBtn = (ImageView)rv.findViewById(R.id.skin);
			AppUtils.refreshImage(skinBtn);
			LinearLayout.LayoutParams skin_LL = (LinearLayout.LayoutParams)skinBtn.getLayoutParams();
			skin_LL.width = (int)(AppSettings.scale * 80);
			skin_LL.height = (int)(AppSettings.scale * 70);
			skinBtn.setLayoutParams(skin_LL);
			
			ImageView templateBtn = (ImageView)rv.findViewById(R.id.template);
			AppUtils.refreshImage(templateBtn);
			LinearLayout.LayoutParams template_LL = (LinearLayout.LayoutParams)templateBtn.getLayoutParams();
			template_LL.width = (int)(AppSettings.scale * 80);
			template_LL.height = (int)(AppSettings.scale * 70);
			templateBtn.setLayoutParams(template_LL);
			
			ImageView alarmBtn = (ImageView)rv.findViewById(R.id.alarm);
			AppUtils.refreshImage(alarmBtn);
			LinearLayout.LayoutParams alarm_LL = (LinearLayout.LayoutParams)alarmBtn.getLayoutParams();
			alarm_LL.width = (int)(AppSettings.scale * 80);
			alarm_LL.height = (int)(AppSettings.scale * 70);
			alarmBtn.setLayoutParams(alarm_LL);
			
			ImageView trashBtn = (ImageView)rv.findViewById(R.id.trash);
			AppUtils.refreshImage(trashBtn);
			LinearLayout.LayoutParams trash_LL = (LinearLayout.LayoutParams)trashBtn.getLayoutParams();
			trash_LL.width = (int)(AppSettings.scale * 80);
			trash_LL.height = (int)(AppSettings.scale * 70);
			trashBtn.setLayoutParams(trash_LL);
			
			ImageView findBtn = (ImageView)rv.findViewById(R.id.find);
			AppUtils.refreshImage(findBtn);
			LinearLayout.LayoutParams find_LL = (LinearLayout.LayoutParams)findBtn.getLayoutParams();
			find_LL.width = (int)(AppSettings.scale * 80);
			find_LL.height = (int)(AppSettings.scale * 70);
			findBtn.setLayoutParams(find_LL);
			
			ImageView showBtn = (ImageView)rv.findViewById(R.id.show);
			AppUtils.refreshImage(showBtn);
			LinearLayout.LayoutParams show_LL = (LinearLayout.LayoutParams)showBtn.getLayoutParams();
			show_LL.width = (int)(AppSettings.scale * 80);
			show_LL.height = (int)(AppSettings.scale * 70);
			showBtn.setLayoutParams(show_LL);
			
			ImageView settingBtn = (ImageView)rv.findViewById(R.id.setting);
			AppUtils.refreshImage(settingBtn);
			LinearLayout.LayoutParams setting_LL = (LinearLayout.LayoutParams)settingBtn.getLayoutParams();
			setting_LL.width = (int)(AppSettings.scale * 80);
			setting_LL.height = (int)(AppSettings.scale * 70);
			settingBtn.setLayoutParams(setting_LL);
			
		}
	}

}
