/*
 * Drives the alarm-editing layout that the host activity has already inflated. The constructor
 * looks up each control by id and gives it a listener that holds this panel, so the listeners
 * share its fields. It then calls bindAlarm, which fills every control from one Alarm. For a
 * stored alarm (index not -1) the panel edits a copy in alarm and keeps the stored one in
 * originalAlarm. saveAlarm later writes the copy back through AlarmScheduler. The static
 * onActivityResult reopens the panel in full mode once a ringtone, page or sound picker returns.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.fileops.AlarmScheduler;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NoteIndex;
import com.selrara.fiinote.fileops.NoteManager;
import com.selrara.fiinote.notes.Alarm;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.layout.AutoListAdapter;

import java.io.File;
import java.util.Calendar;

/**
 * 提供用于完整编辑一个警报实例的界面。
 */
public final class AlarmPanel {
	
	/**
	 * 母体提醒(编辑此提醒时原始的提醒,可能为·null·)
	 */
	Alarm originalAlarm;

	/**
	 * 用于编辑的提醒
	 */
	Alarm alarm;

	/**
	 * 当前警报的提示音
	 */
	String ringtonePath = "";
	
	final Activity activity;
	final View simpleView, fullView;
	final TimePicker timePicker;
	final TextView timePickerInfo;	
	/**
	 * true if showing the full version, false if showing the simple version.
	 */
	boolean fullMode;	
	private final Button newAlarmButton;
	private final TextView totalAlarmsText;
	private final TextView pagerText;
	final TextView titleText;
	final View showFlagView;
	final View snoozeView, vibrateCheck, soundCheck, beepView, lightView;
	final Button repeatButton;
	private final Button clearDateButton;		
	final TextView dateText, timeText, dueTimeText, soundPathText;
	final ImageView pageImage;
	final TextView pageLinkText;
	private final Button pageClearButton;
	final Spinner snoozeSpinner;
	final Button volumeButton;
	final View okButton;
	/**
	 * Set by storeAlarm.
	 */
	boolean touched;
	private final View removeButton;
	/**
	 * Read and cleared by applyPickerTime; bindAlarm resets it, so a freshly bound alarm is never
	 * overwritten with stale picker values.
	 */
	boolean timeChanged;
	
	/**
	 * Falls back to the raw path string when no Ringtone is found or when parsing or lookup throws
	 * anything, so the label is never empty.
	 */
	private String getRingtoneTitle(String ringtonePath){
		try{
			Ringtone r=RingtoneManager.getRingtone(activity, Uri.parse(ringtonePath));
			if(r!=null)return r.getTitle(activity);
			else return ringtonePath;
		}catch(Throwable t){
			return ringtonePath;
		}
	}
	
	/**
	 * Fills every control from an alarm. It is called once by the constructor and again when the
	 * remove button moves to another alarm.
	 */
	void bindAlarm(Alarm a){
		// Runs before disabledCount and enabledCount are read below for the totals and pager text.
		AlarmScheduler.getInstance().refreshStatus();
		
		// An alarm with index -1 gets no original and is edited in place rather than copied.
		originalAlarm=(a!=null && a.index!=-1)?a:null;
		// With no alarm given, the panel shows the scheduler's last alarm as an edit of a copy. If
		// there is none, it starts a new alarm at the current time, using the ring time and volume
		// mode that saveAlarm last stored in settings.
		if(a==null){
			a=AlarmScheduler.getInstance().getLast();
			if(a==null){
				Calendar now=Calendar.getInstance();
				a=new Alarm(now, false, AppSettings.load(activity).ringTime, AppSettings.load(activity).volumeMode);
			}else{
				originalAlarm=a;
				a=originalAlarm.copy();
			}
		}else if (a.index!=-1){
			a=a.copy();
		}
		alarm=a;
		
		// Sound fallback order: the alarm's own sound, then the saved settings path, then the
		// system default ringtone URI.
		ringtonePath=alarm.sound;
		if(ringtonePath==null)
			ringtonePath=AppSettings.load((Context)null).soundPath;		
		if(ringtonePath==null)
			ringtonePath=(String)Settings.System.DEFAULT_RINGTONE_URI.toString();
		// Only a new alarm has the fallback written into it. An existing alarm with no sound keeps
		// null, which leaves the sound check below unselected.
		if(originalAlarm==null)
			alarm.sound=ringtonePath;
		
		// New alarm is only offered while an existing alarm is being shown.
		newAlarmButton.setEnabled(originalAlarm!=null);
		
		SpannableStringBuilder total=new SpannableStringBuilder(activity.getString(R.string.prompt_alarm_total));
		SpannableStringBuilder disabled=SpanUtils.createColoredText(""+AlarmScheduler.getInstance().disabledCount,Color.GREEN);
		SpannableStringBuilder enabled=SpanUtils.createColoredText(""+AlarmScheduler.getInstance().enabledCount,Color.YELLOW);
		// %1 becomes the disabled count in green. %2 is then looked up afresh, because the first
		// replacement may have shifted its position, and becomes the enabled count in yellow.
		int totalPos=TextUtils.indexOf(total, "%1");
		total.replace(totalPos, totalPos+2, disabled);
		totalPos=TextUtils.indexOf(total, "%2");
		total.replace(totalPos, totalPos+2, enabled);
		totalAlarmsText.setText(total);
		
		// Existing alarm: shows its index over the total. New alarm: shows total plus one, so with
		// 3 disabled and 4 enabled it reads "<  8  /  " followed by the new-task label, " *" and
		// ">".
		if(originalAlarm!=null){
			pagerText.setText("<  "+originalAlarm.index+"  /  "+(AlarmScheduler.getInstance().disabledCount+AlarmScheduler.getInstance().enabledCount)+"  >");
		}else{
			pagerText.setText("<  "+(AlarmScheduler.getInstance().disabledCount+AlarmScheduler.getInstance().enabledCount+1)+"  /  "+activity.getString(R.string.new_task)+" *"+"  >");
		}
		
		titleText.setText(a.label);
		showFlagView.setSelected(a.autoDismiss);
		snoozeView.setSelected(a.snooze);
		vibrateCheck.setSelected(a.vibrate);
		soundCheck.setSelected(a.sound!=null);
		beepView.setSelected(a.silent);
		lightView.setSelected(a.light);
		// A silent alarm greys out the sound check, its label and the snooze spinner, without
		// changing their values.
		AppUtils.setEnabledAlpha(soundCheck, !a.silent);
		AppUtils.setEnabledAlpha(activity.findViewById(R.id.list_scheck_txt), !a.silent);
		AppUtils.setEnabledAlpha(snoozeSpinner, !a.silent);
				
		dateText.setText(a.getDateText());
		// The repeat label follows which date parts are -1. A day with month -1 is monthly. A day
		// and month with year -1 is yearly. A full date, or no day, shows the plain repeat label.
		if(a.day!=-1){
			if(a.month==-1){
				repeatButton.setText(R.string.monthly);
			}else if(a.year==-1){
				repeatButton.setText(R.string.yearly);
			}else{
				repeatButton.setText(R.string.alarm_repeat);
			}
		}else{
			repeatButton.setText(R.string.alarm_repeat);
		}
		
		// Any alarm that is not sound-only forces full mode. Nothing here switches back to simple
		// mode, and in simple mode the views keep their layout visibility.
		if(!fullMode && !a.isSoundOnly()){
			fullMode=true;
		}
		if(fullMode){
			simpleView.setVisibility(View.GONE);
			fullView.setVisibility(View.VISIBLE);
		}
		
		// The due time is the alarm time plus offset minutes, wrapped at midnight. For 23:50 with
		// offset 20, dmin is 70, dh is (23+1)%24 = 0 and dmin is 10, giving 00:10.
		if(a.hour!=-1){
			timeText.setText(AppUtils.formatTime(a.hour, a.minute));
			int dh=a.hour;
			int dmin=a.minute+a.offset; 
			dh=(dh+dmin/60)%24;
			dmin%=60;
			dueTimeText.setText(AppUtils.formatTime(dh, dmin));
			// In simple mode the picker shows the alarm's time. The remaining time is shown only
			// for a future alarm, and the info line is cleared otherwise.
			if(!fullMode){
				timePicker.setCurrentHour(a.hour);
				timePicker.setCurrentMinute(a.minute);
				long milis=a.getDateTime().getTime()-System.currentTimeMillis();
				if(milis>0){
					showTimeRemaining(milis);
				}else{
					timePickerInfo.setText("");
				}
			}
		}else{
			dueTimeText.setText(null);
			timeText.setText(null);
			Calendar cal=Calendar.getInstance();
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
			timePickerInfo.setText("");
		}	
			
		soundPathText.setEnabled(a.sound!=null);
		soundPathText.setText(getRingtoneTitle(ringtonePath));
				
		if(a.file!=null){
			NoteEntry ne=NoteManager.findNote(a.file, (NoteIndex)null);
			if(ne!=null){
				pageLinkText.setText(ne.getTitle(true));
				String bit=ne.getThumbnailPath();
				if(!ne.isPinned && new File(bit).exists()){
					pageImage.setVisibility(View.VISIBLE);
					pageImage.setImageURI(Uri.parse(bit));
					AppUtils.refreshImage(pageImage);
				}else pageImage.setVisibility(View.GONE);
			}else{
				pageLinkText.setText(null);
				pageImage.setVisibility(View.GONE);
			}
		}else{
			pageLinkText.setText(null);
			pageImage.setVisibility(View.GONE);
		}
		// Converts the stored minutes to a spinner position matching the entries built in the
		// constructor: 0 to 0 (forever), 1 to 1, 5 to 2, 15 to 3, 30 to 4, and any other value to
		// 5 (one hour).
		snoozeSpinner.setSelection(a.ringtone==0||a.ringtone==1?a.ringtone:(
					a.ringtone==5?2:(
							a.ringtone==15?3:(
									a.ringtone==30?4:5
							)
					)
				)
		);
		volumeButton.setText(a.volume?R.string.alarm_max:R.string.alarm_vol);
		
		timeChanged=false;
		// OK stays disabled until the alarm counts as set; clearDate disables it again.
		okButton.setEnabled(a.isSet());
	}
	
	
	/**
	 * 根据当前的提醒设置创建响应的提醒面板
	 * @param act 所隶属的Activity
	 * @param refView 承载面板的视图，用于挂载保存回调并在删除时播放动画，可能为·null·
	 * @param a 所要编辑的提醒
	 * @param entry ·true· if the panel is to be shown in full mode; ·false· to show in simple mode.
	 */
	public AlarmPanel(Activity act, View refView,Alarm a,boolean entry){
		// fullMode starts from entry, but bindAlarm may still force it to true.
		activity=act;
		simpleView=act.findViewById(R.id.as_simple);
		fullView=act.findViewById(R.id.as_full);
		timePicker = (TimePicker)act.findViewById(R.id.as_tpPicker);
		timePickerInfo=(TextView)act.findViewById(R.id.as_tpInfo);
		
		this.fullMode=entry;
		
		timePicker.setOnTimeChangedListener(new ReminderTimeChangedListener(this));
		activity.findViewById(R.id.as_more).setOnClickListener(new ShowPanelClickListener(this));
					
			
		newAlarmButton=(Button) activity.findViewById(R.id.new_alarm);
		newAlarmButton.setOnClickListener(new AlarmNewListener(this,act));
		totalAlarmsText=(TextView)activity.findViewById(R.id.total_alarms);
		pagerText=(TextView)activity.findViewById(R.id.pager);
		titleText=(TextView) act.findViewById(R.id.title);
		
		// Each toggle listener is attached to both the icon and its text label, so a tap on either
		// does the same thing.
		ShowAnnotationToggleListener  flagToggle=new ShowAnnotationToggleListener(this);
		showFlagView=act.findViewById(R.id.show_flag);
		showFlagView.setOnClickListener(flagToggle);
		act.findViewById(R.id.show_flag_txt).setOnClickListener(flagToggle);
		ShowRepeatToggleListener  repeatToggle=new ShowRepeatToggleListener(this);
		snoozeView=act.findViewById(R.id.snooze);
		snoozeView.setOnClickListener(repeatToggle);
		act .findViewById(R.id.snooze_txt).setOnClickListener(repeatToggle);
		ShowNotifyToggleListener notifyToggle=new ShowNotifyToggleListener(this);
		vibrateCheck=act.findViewById(R.id.list_vcheck);
		vibrateCheck.setOnClickListener(notifyToggle);
		act .findViewById(R.id.list_vcheck_txt).setOnClickListener(notifyToggle);
		ShowReminderToggleListener reminderToggle=new ShowReminderToggleListener(this);
		soundCheck=act.findViewById(R.id.list_scheck);
		soundCheck.setOnClickListener(reminderToggle);
		act .findViewById(R.id.list_scheck_txt).setOnClickListener(reminderToggle);
		ShowSchedulerToggleListener osclToggle=new ShowSchedulerToggleListener(this,act);
		beepView=act.findViewById(R.id.list_beep);
		beepView.setOnClickListener(osclToggle);
		act .findViewById(R.id.list_beep_txt).setOnClickListener(osclToggle);
		ShowLockToggleListener lockToggle=new ShowLockToggleListener(this);
		lightView=act.findViewById(R.id.list_light);
		lightView.setOnClickListener(lockToggle);
		act .findViewById(R.id.list_light_txt).setOnClickListener(lockToggle);
		repeatButton=(Button) act.findViewById(R.id.alarmDateBtn);
		repeatButton.setOnClickListener(new AlarmClickListener(this,act));
		clearDateButton=(Button) act.findViewById(R.id.alarmClearBtn);
		clearDateButton.setOnClickListener(new AlarmActionClickListener(this));
		
		dateText =(TextView)act.findViewById(R.id.alarmDate);
		dateText.setOnClickListener(new AlarmDateClickListener(this,act));
		timeText=(TextView)act.findViewById(R.id.alarmTime);
		timeText.setOnClickListener(new AlarmTimeClickListener(this,act));
		dueTimeText=(TextView)act.findViewById(R.id.dueTime);
		dueTimeText.setOnClickListener(new DueTimeClickListener(this,act));
		soundPathText=(TextView)act.findViewById(R.id.alarmSoundPath);
		soundPathText.setOnClickListener(new RingtoneClickListener(this,act));
		pageImage=(ImageView)act.findViewById(R.id.page_img);
		pageImage.setOnClickListener(new OpenItemClickListener(this,act));
		pageLinkText=(TextView)act.findViewById(R.id.page_link);
		pageLinkText.setOnClickListener(new PickPageClickListener(this,act));
		pageClearButton=(Button) act.findViewById(R.id.pageClearBtn);
		pageClearButton.setOnClickListener(new ClearClickListener(this));
		snoozeSpinner=(Spinner) act.findViewById(R.id.alarm_ring_time);
		// The order of these entries is the order bindAlarm's snooze mapping depends on.
		// Reordering them would make the spinner show the wrong duration.
		String[] ss={
				act.getString(R.string.forever),act.getString(R.string._1minute),
				act.getString(R.string.minutes_).replace("%d", "5"),act.getString(R.string.minutes_).replace("%d", "15"),
				act.getString(R.string.minutes_).replace("%d", "30"),act.getString(R.string._1hour)
		};
		snoozeSpinner.setAdapter(new AutoListAdapter(act,R.layout.spinner_list_item,android.R.id.text1,ss));
		snoozeSpinner.setOnItemSelectedListener(new RepeatSpinnerListener(this));
		volumeButton=(Button) act.findViewById(R.id.volBtn);
		volumeButton.setOnClickListener(new AlarmVolumeClickListener(this,act));
		
			
		act.findViewById(R.id.cancel).setOnClickListener(new RefreshClickListener(this,act));
		act.findViewById(R.id.prev_alarm).setOnClickListener(new ConfirmClickListener(this,act));
		act.findViewById(R.id.next_alarm).setOnClickListener(new ApplyPageClickListener(this,act));	
		okButton=act.findViewById(R.id.ok);		
		okButton.setOnClickListener(new ApplyAndRefreshClickListener(this,act));		
		removeButton=act.findViewById(R.id.remove);
		removeButton.setOnClickListener(new RemoveAlarmClickListener(this,act,refView));

		// %1 in the info text becomes the app name. %2 becomes an underlined reactivate phrase,
		// and tapping the text runs ActivateAlarmClickListener.
		SpannableStringBuilder sb=new SpannableStringBuilder(activity.getString(R.string.set_alarm_info).replace("%1", activity.getString(R.string.app_name)));
		SpannableStringBuilder http=SpanUtils.createUnderlinedText(activity.getString(R.string.reactivate));
		int pos=TextUtils.indexOf(sb, "%2");
		sb.replace(pos, pos+2, http);
		TextView tv=(TextView)activity.findViewById(R.id.set_alarm_info);
		tv.setText(sb);
		tv.setOnClickListener(new ActivateAlarmClickListener(this,activity));
			
		// The save listener is stored as the host view's tag, where the layout can fetch it when
		// the panel closes.
		if(refView!=null)
			refView.setTag(new AlarmSaveListener(this,activity));
		
		// Runs last, because it writes to every view field assigned above.
		bindAlarm(a);
	}
	
	
	/**
	 * Replaces %2 with the ring text first, as a plain string. It then replaces %1 with the
	 * formatted remaining time from AlarmScheduler.
	 */
	void showTimeRemaining(long milis){
		SpannableStringBuilder sb=new SpannableStringBuilder(activity.getString(R.string.alarm_prompt_2).
				replace("%2", activity.getString(R.string.alarm_ring)));
		int pos=TextUtils.indexOf(sb, "%1");
		sb.replace(pos, pos+2, AlarmScheduler.formatRemaining(activity, milis, true));
		timePickerInfo.setText(sb);
	}
	
	/**
	 * 在编辑器中显示提示(带编辑按钮)，其他界面中以Toast显示
	 */
	void showMessage(String msg){
		// The top-menu message carries an edit action backed by AlarmOpenListener.
		if(activity instanceof FiiNote){
			((FiiNote)activity).topMenu.show(msg, activity.getString(R.string.edit), new AlarmOpenListener(this),
					activity.getString(android.R.string.ok), null, null, true, true, true, 0, true);
		}else{
			Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 简易模式下把时间选择器上的时间写入提醒；已过去的时间顺延到明天
	 */
	void applyPickerTime(){
		// Only changes made in simple mode since the last bind or apply are written. The candidate
		// time is today at the picked hour and minute, keeping the current seconds. At 14:30:20,
		// picking 14:30 gives -20 s and picking 14:00 gives about -30 min, so both move to
		// tomorrow. Picking 15:00 stays today. A difference of exactly 0 writes nothing.
		if(!fullMode && timeChanged){
			timeChanged=false;
			Calendar cal=Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour().intValue());
			cal.set(Calendar.MINUTE, timePicker.getCurrentMinute().intValue());
			long milis=cal.getTime().getTime()-System.currentTimeMillis();
			if(milis!=0){
				if(milis<0){
					cal.add(Calendar.DAY_OF_MONTH, 1);
				}
				alarm.year=cal.get(Calendar.YEAR);
				alarm.month=cal.get(Calendar.MONTH);
				alarm.day=cal.get(Calendar.DAY_OF_MONTH);
				alarm.hour=timePicker.getCurrentHour();
				alarm.minute=timePicker.getCurrentMinute();
				dateText.setText(alarm.getDateText());
				timeText.setText(AppUtils.formatTime(alarm.hour, alarm.minute));
				// Same due-time wrap as in bindAlarm, so both code paths show the same value.
				int dh=alarm.hour;
				int dmin=alarm.minute+alarm.offset;
				dh=(dh+dmin/60)%24;
				dmin%=60;
				dueTimeText.setText(AppUtils.formatTime(dh, dmin));
			}
		}
	}
	
	/**
	 * 保存正在编辑的提醒，返回需要提示的信息(可能为·null·)
	 */
	String saveAlarm(){
		// A blank or whitespace-only title is stored as no label.
		String msg=null;
		alarm.label=titleText.getText().toString().trim();
		if(alarm.label.length()==0)
			alarm.label=null;
		// The ring time and volume mode are saved as defaults even when nothing is scheduled;
		// bindAlarm uses them for the next fresh alarm.
		AppSettings.setRingTime(alarm.ringtone);
		AppSettings.setVolumeMode(alarm.volume);
		// A new alarm is scheduled only when it is set, and an existing one only when it differs
		// from the original. Any equivalent alarm is cancelled first so no duplicate remains.
		// After addOrUpdate the original is cancelled, and the edited copy is scheduled.
		if(alarm.isSet() && (originalAlarm==null || !alarm.isSameAs(originalAlarm))){
			Alarm same=AlarmScheduler.getInstance().findEquivalent(alarm);
			if(same!=null)
				AlarmScheduler.getInstance().cancelOne(activity, same);
			AlarmScheduler.getInstance().addOrUpdate(activity, alarm);
			if(originalAlarm!=null)
				AlarmScheduler.getInstance().cancelOne(activity, originalAlarm);
			String info=AlarmScheduler.getInstance().scheduleAlarm(activity, alarm);
			// The scheduler's message is returned only for a new alarm or a changed time. Edits to
			// other fields save silently and return null.
			if(originalAlarm==null || !alarm.isSameTime(originalAlarm))
				msg=info;
		}
		return msg;
	}
	
	/**
	 * Marks the edits as handled, so closing the panel no longer asks about unsaved changes.
	 */
	void storeAlarm(){
		touched=true;
	}
	
	/**
	 * Clears the alarm's date and blanks the matching texts. OK is disabled because the alarm no
	 * longer counts as set.
	 */
	void clearDate(){
		alarm.clearDate();
		dueTimeText.setText(null);
		timeText.setText(null);
		dateText.setText(null);
		repeatButton.setText(R.string.alarm_repeat);
		okButton.setEnabled(false);
	}
	
	/**
	 * 按星期位返回各位是否已设置
	 */
	public final boolean[] getRepeatDays(){
		// Reports bits 0 to 8 of weekMask, so days[i] is true when bit i is set; a weekMask of 5
		// gives true at 0 and 2.
		boolean[] days=new boolean[9];
		for(int i=0;i<days.length;i++){
    		int mask=1<<i;
    		if((alarm.weekMask&mask) == mask){
    			days[i]=true;
    		}
    	}
		return days;
	}
	
	/**
	 * 根据数组的前七个元素设置按星期重复的位
	 */
    public final void setRepeatDays(boolean[] days){
    	// Resets the whole mask, including bits 7 and 8, and rebuilds only bits 0 to 6. days needs
    	// at least seven elements; days[0] and days[2] true give 5.
    	alarm.weekMask=0;
    	for(int i=0;i<7;i++){
    		int mask=1<<i;
    		if(days[i]){
    			alarm.weekMask|=mask;
    		}
    	}
    }
	
	public static void onActivityResult( Activity activity,int requestCode, int resultCode, Intent data){
		// Continues only when the scheduler returns an alarm it kept while the picker was open.
		// Otherwise the result is ignored and the panel is not reopened.
		Alarm a=AlarmScheduler.getInstance().takeSnoozed(activity);
		if(a!=null){
			try{
				if(resultCode==Activity.RESULT_OK){
					switch(requestCode){
					// 16: the ringtone picker URI becomes the alarm's sound and the saved default.
					case 16:{
					Uri uri=data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					if(uri!=null){
						a.sound=uri.toString();
						AppSettings.setSoundPath(a.sound);
					}
					break;}
					// 17: a page is linked only if it resolves to an existing note.
					case 17:{
					String p=data.getStringExtra("BOOKMARK_PAGE");
					if(p!=null){
						NoteEntry ne=NoteManager.findNote(p,(NoteIndex)null);
						if(ne!=null){
							a.file=p;
						}
					}
					break;}
					// 18: a returned sound path is used as in case 16.
					case 18:{
					String path=data.getStringExtra("RESULT_PATH");
					if(path!=null){
						a.sound=path;
						AppSettings.setSoundPath(a.sound);
					}
					break;}
					}
				}
			}finally{
				// Runs whether or not the result was OK. The panel is reopened in full mode on the
				// same alarm for the three known activity types, and any other activity returns
				// without showing it.
				View view=null;
				if(activity instanceof FiiNote){
					view= ((FiiNote)activity).scrollLayout.showContent(R.layout.alarm_set,false,true, ((FiiNote)activity).scrollLayout.closeCallback);
				}else if(activity instanceof CalendarActivity){
					view= ((CalendarActivity)activity).pageView.showContent(R.layout.alarm_set,false,true, ((CalendarActivity)activity).pageView.closeCallback);
				}else if(activity instanceof BrowserActivity){
					view= ((BrowserActivity)activity).scrollFrame.showContent(R.layout.alarm_set,false,true,((BrowserActivity)activity).scrollFrame.closeCallback);
				}else{
					return;
				}					
				new AlarmPanel(activity,view,a,true);
			}
		}
	}
}
