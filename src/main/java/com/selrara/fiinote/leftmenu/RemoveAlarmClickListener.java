/*
 * Handles the panel's remove button. When the panel shows a new alarm with no original, nothing is
 * removed: it shows the scheduler's last alarm, or closes the panel when there is none. Otherwise
 * it removes the original by key, cancels it, and binds the alarm the scheduler returns next. If
 * that is null, bindAlarm falls back to the last alarm. The panel then slides in from the right
 * over 150 ms.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.fileops.AlarmScheduler;
import com.selrara.fiinote.notes.Alarm;

final class RemoveAlarmClickListener implements View.OnClickListener {
	final AlarmPanel owner;
	private final View anchorView;
	private final Activity activity;
	RemoveAlarmClickListener(AlarmPanel owner,Activity activity,View anchorView){
		this.owner=owner;
		this.anchorView=anchorView;
		this.activity=activity;
	}
	public final void onClick(View v){
		if(owner.originalAlarm==null){
			Alarm a=AlarmScheduler.getInstance().getLast();
			if(a==null){
				if(activity instanceof FiiNote){
					((FiiNote)activity).scrollLayout.hideContent(true);
				}else if(activity instanceof CalendarActivity){
					((CalendarActivity)activity).pageView.hideContent(true);
				}else if(activity instanceof BrowserActivity){
					((BrowserActivity)activity).scrollFrame.hideContent(true);
				}
			}else owner.bindAlarm(a);
		}else{
		Alarm next=AlarmScheduler.getInstance().removeById(activity, owner.originalAlarm.key);
		AlarmScheduler.getInstance().cancelOne(activity, owner.originalAlarm);
		owner.bindAlarm(next);
		if(anchorView!=null){
			TranslateAnimation anim=new TranslateAnimation(anchorView.getWidth(),0,0,0);
			anim.setDuration(150);
			anchorView.startAnimation(anim);
		}
		}
	}
}
