/*
 * Drives the editor's voice recording through the recorder app's IRecordService: bindRecordService
 * binds it, RecordConnection stores the interface and calls refreshState, and startRecord,
 * stopRecord and unbindRecordService issue commands through the service and through START/STOP
 * intents. Recording time, silent time, file size and db are cached in package-private fields that
 * the listener classes and RecordUpdater read and reset. While recording, RecordUpdater is posted
 * on handler to poll the service and redraw the top-menu entry, id 3 while recording and 4 once
 * stopped with a file. Stopping opens an info dialog whose buttons insert, discard or resume the
 * recording.
 */
package com.selrara.fiinote.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.Dialogs;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiirecorder.IRecordService;

import java.text.NumberFormat;

/**
 * 执行FiiNote activity 录音功能, 会请求IRecordService执行录音.
 */
public final class RecordHelper 
{
    
    /**
     * Background spans for the top-menu button titles built in the constructor, one span per
     * title.
     */
    private static final BackgroundColorSpan spanStop = new BackgroundColorSpan(0xCCCCCCCC),
    spanOption = new BackgroundColorSpan(0xCCCCCCCC), 
    spanOptionInfo = new BackgroundColorSpan(0xCCCCCCCC);
    
    final FiiNote activity;
    
    /**
     * Built once in the constructor; optionInfoTitle repeats the option text in its own builder
     * and carries its own span.
     */
    private SpannableStringBuilder stopTitle, optionTitle, optionInfoTitle;
    
    protected RecordHelper(FiiNote activity)
    {
        this.activity = activity;
        stopTitle = new SpannableStringBuilder(activity.getString(R.string.stop));
        stopTitle.setSpan(spanStop, 0, stopTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        optionTitle = new SpannableStringBuilder(activity.getString(R.string.option));
        optionTitle.setSpan(spanOption, 0, optionTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        optionInfoTitle = new SpannableStringBuilder(activity.getString(R.string.option));
        optionInfoTitle.setSpan(spanOptionInfo, 0, optionInfoTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    
    /**
     * 根据录音状态显示或隐藏相关按钮.
     */
    final boolean showRecordStatus(boolean silent, boolean recording, boolean hasFile)
    {
        // When activity.activeTarget is -1, nothing is shown or hidden and the method reports false.
        if (activity.activeTarget == -1)
        {
            return false;
        }
        // Recording takes precedence over a finished file; with neither, both entries are hidden
        // and false is returned.
        if (recording || hasFile)
        {
            if (recording)
            {
                final String message;
                // RecordUpdater passes silent true when the service flag is 20; refreshState
                // always passes false.
                int state = silent ? R.string.silent : R.string.record;
                // recorderTime / 60F and fileSize / 1024F print with exactly one decimal, so 90
                // and 2048 show as 1.5 and 2.0.
                message = String.format(activity.getString(R.string.recording_info), activity
                    .getString(state), numberFormat.format(recorderTime / 60F), numberFormat.format(fileSize / 1024F));
                // Entry 3: the stop title runs RestartRecordListener (stop, then the info dialog)
                // and the option title opens the seek bar dialog. The stopped branch shows entry 4
                // with formatRecordInfo, onRestartClick and onDiscardClick.
                activity.topMenu.show(message, stopTitle, onRestartClick,
                    optionTitle, onSeekClick,
                    null, true, true, false, 3, false);
            } else
            {
                //停止时的状态
                activity.topMenu.show(formatRecordInfo(), optionInfoTitle, onRestartClick, null, onDiscardClick,
                    null, true, true, false, 4, false);
            }
            // True tells refreshState's caller that a recording or file was found and shown.
            return true;
        }
        activity.topMenu.hideIfCurrent(3);
        activity.topMenu.hideIfCurrent(4);
        return false;
    }
    
    /**
     * Static block below fixes the output to exactly one decimal with no grouping, so 1234.56
     * prints as 1234.6, using the default locale's decimal separator.
     */
    private static NumberFormat numberFormat = NumberFormat.getNumberInstance();
    static
    {
    	numberFormat.setGroupingUsed(false);
    	numberFormat.setMaximumFractionDigits(1);
    	numberFormat.setMinimumFractionDigits(1);
    }
    
    /**
     * Fills record_info2 with recorded minutes, silent minutes and kilobytes, in that order,
     * scaled as in showRecordStatus.
     */
    private String formatRecordInfo()
    {
        return String.format(activity.getString(R.string.record_info2),  numberFormat.format(recorderTime / 60F),  numberFormat.format(silentTime / 60F),  numberFormat.format(fileSize / 1024F));
    }
    
    /**
     * Needs a connected service; without one it only prompts for the recorder app. Otherwise it
     * reads db, may reset it, sends START by intent, schedules the first poll and refreshes.
     */
    public final void startRecord()
    {
        if (recordService != null)
        {
            try
            {
                db = recordService.getDb();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            // Only when the service reports 30 does the recorder app's own preference file get
            // checked.
            if (db == 30)
            {
                /* 没打开过App, 应启用默认的相对分贝 */
                try
                {
                    // Reading another app's preferences needs its package context; any failure is
                    // logged and start proceeds with the current db.
                    Context ctx = activity.createPackageContext("com.selrara.fiirecorder", Context.CONTEXT_IGNORE_SECURITY);
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
                    // -1 is the default here, so the branch runs only when the key is absent or
                    // stored as -1.
                    if (-1 == pref.getInt("RECORDER_appDir", -1))
                    {
                        // Re-reading after setDb keeps db equal to what the service actually
                        // holds.
                        recordService.setDb(10);
                        db = recordService.getDb();
                    }
                    
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            recordIntent.putExtra("MSG", "START");
            activity.startService(recordIntent);
            // First poll after 100 ms; RecordUpdater then reposts itself.
            handler.postDelayed(updateTask, 100);
            // If the service already reports recording, refreshState removes and reposts
            // updateTask, so only one poll stays queued.
            refreshState();
        } else
        {
            Dialogs.showNeedAppDialog(activity, activity.getString(R.string.app_voice_recorder),
                "com.selrara.fiirecorder");
        }
    }
    private View.OnClickListener onRestartClick = new RestartRecordListener(this), onSeekClick = new SeekBarOpenListener(this), onDiscardClick = new ResetRecordListener(this);
    /**
     * The open info dialog, if any; refreshState dismisses it and the dialog button listeners null
     * it.
     */
    AlertDialog dialog;
    /**
     * Created in bindRecordService; startRecord, ResumeRecordListener and unbindRecordService
     * reuse it to send MSG extras, so binding must happen first.
     */
    Intent recordIntent;
    //Handler used to update the UI
    Handler handler = new Handler();
    /**
     * A single instance, so removeCallbacks(updateTask) cancels every pending poll.
     */
    Runnable updateTask = new RecordUpdater(this);
    ServiceConnection connection = new RecordConnection(this);
    /**
     * Set only when bindService returns without throwing, and cleared before unbindService, so
     * unbindService runs at most once per bind.
     */
    private boolean bound = false;
    /**
     * Binding is asynchronous: recordService stays null until RecordConnection.onServiceConnected
     * runs, so callers see "no service" until then.
     */
    protected final void bindRecordService()
    {
        //绑定服务
        recordIntent = new Intent(IRecordService.class.getName());
        // The recorder app's package makes the intent explicit, as bindService requires.
        recordIntent.setPackage("com.selrara.fiirecorder");
        Intent activityIntent = new Intent(activity, FiiNote.class);
        Bundle extras = new Bundle();
        extras.putParcelable("CLIENT", activityIntent);
        recordIntent.putExtras(extras);
        try
        {
            // An exception here leaves bound false, so unbindRecordService skips unbindService.
            activity.bindService(recordIntent, connection, Context.BIND_AUTO_CREATE);
            bound = true;
        }
        catch (Exception e)
        {
        }
    }
    /**
     * 刷新状态
     * @return true=已检测到状态
     */
    public final boolean refreshState()
    {
        // Without a connected service nothing is queried and false is returned.
        if (recordService != null)
        {
            try {
                boolean f = recordService.isFile();
                boolean r = recordService.isRecording();
                db = recordService.getDb();
                // Any open info dialog is closed because the top menu is redrawn from fresh
                // service state.
                if(dialog != null)
                {
                    dialog.dismiss();
                    dialog = null;
                }
                
                // Counters are overwritten only when there is a recording or file; otherwise the
                // previous values stay.
                if(r || f){
                	recorderTime = recordService.getRecorderTime();
                	silentTime = recordService.getSilentTime();
                    fileSize = recordService.getFileSize();
                }
                if (r)
                {
                    // Removing before posting keeps at most one poll pending.
                    handler.removeCallbacks(updateTask);
                    handler.postDelayed(updateTask, 100);
                }
                return showRecordStatus(false, r, f);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * 返回静音帮助信息
     */
    public final String getSilentInfo()
    {
    	// Formats the current db, which the seek bar changes live before the service receives it
    	// on release.
    	return String.format(activity.getString(R.string.recording_silent_info), db);
    }
    
    /**
     * These three are set while the seek bar dialog is open and cleared by DialogCancelListener;
     * seekBarActive also shortens RecordUpdater's interval from 500 to 100 ms.
     */
    TextView infoView;
    VoiceSeekBar seekBar;
    boolean seekBarActive = false;
    /**
     * The seek bar starts at db converted by VoiceSeekBar.toPercent; moves go through
     * SeekBarChangeListener, which sends the value to the service when the user releases the bar.
     */
    public final void showSeekBarDialog()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	View dialogView = ViewInflater.inflate3(activity, R.layout.mydialog_seebar);
    	builder.setView(dialogView).setPositiveButton(android.R.string.ok, new DialogCancelButtonListener(this)).setTitle(R.string.option)
    	.setOnCancelListener(new DialogCancelListener(this));
    	infoView = (TextView)dialogView.findViewById(R.id.info);
    	infoView.setText(getSilentInfo());
    	seekBar = (VoiceSeekBar)dialogView.findViewById(R.id.seekbar1);
    	seekBarActive = true;
    	// The change listener is attached after setProgress, so setting the initial position does
    	// not rewrite db.
    	seekBar.setProgress(VoiceSeekBar.toPercent(db));
    	seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
    	
        // This dialog is not stored in dialog, so refreshState never dismisses it.
        builder.create();
        builder.show();
    }
    
    /**
     * Polling is cancelled first so RecordUpdater cannot redraw the recording state after the
     * stop; the final counters are then cached for the info dialog title.
     */
    public final void stopRecord()
    {
        handler.removeCallbacks(updateTask);
        if (recordService != null )
        {
            try
            {
                recordService.stopRecord();
                randomDb = 0;
                recorderTime = recordService.getRecorderTime();
                fileSize = recordService.getFileSize();
                silentTime = recordService.getSilentTime();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Null until RecordConnection connects, and again after unbindRecordService.
     */
    IRecordService recordService;
    
    /**
     * db is the value shown by getSilentInfo and edited by the seek bar; randomDb is refreshed by
     * RecordUpdater from getRondomDb and zeroed by stopRecord.
     */
    int db, randomDb;
    /**
     * Cached service values; showRecordStatus and formatRecordInfo divide both times by 60 and
     * fileSize by 1024.
     */
    int recorderTime = 0;
    long fileSize = 0;
    int silentTime = 0;
    
    /**
     * 解绑定录音服务
     */
    public final void unbindRecordService()
    {
        // Polling stops first because RecordUpdater calls recordService without a null check.
        handler.removeCallbacks(updateTask);
        if (recordService != null)
        {
            try
            {
                // STOP is sent only when not recording, so a recording in progress keeps running
                // after the editor unbinds.
                if (!recordService.isRecording())
                {
                    recordIntent.putExtra("MSG", "STOP");
                    activity.startService(recordIntent);
                }
                
            }
            catch (Exception e)
            {
            }
            recordService = null;
        }
        if (bound)
        {
            bound = false;
            activity.unbindService(connection);
        }
    }
    
    /**
     * The title shows the counters cached by stopRecord. Insert, abandon and resume map to
     * SaveRecordListener, DiscardListener and ResumeRecordListener, and the play view to
     * InsertRecordListener. The dialog is not cancelable, so one of these must close it; it is
     * stored so refreshState and InsertRecordListener can dismiss it.
     */
    public final void showInfoDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        
        View dialogView = ViewInflater.inflate3(activity, R.layout.mydialog_info);
        builder.setView(dialogView);
        builder.setTitle(formatRecordInfo());
        View b = dialogView.findViewById(R.id.play);
        builder.setPositiveButton(R.string.insert, new SaveRecordListener(this)).setNegativeButton(R.string.abandon, new DiscardListener(this)).setNeutralButton(R.string.resume_record, new ResumeRecordListener(this)).setCancelable(false);
        b.setOnClickListener(new InsertRecordListener(this));
        builder.create();
        dialog = builder.show();
    }
}
