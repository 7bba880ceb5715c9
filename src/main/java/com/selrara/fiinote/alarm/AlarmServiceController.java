/*
 * Lets an activity bind to a running AlarmService and silence it through the AlarmBinder it
 * receives. bind() connects only while a service instance is alive. stopService() stops the
 * service through the binder and then unbinds, or, if the binder has not arrived yet, records the
 * request in stopRequested. unbind() always clears that request.
 */
package com.selrara.fiinote.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.selrara.fiinote.fileops.AppSettings;

public final class AlarmServiceController {
	private final ServiceConnection connection = new AlarmConnection(this);
	private final Activity activity;
	AlarmBinder serviceBinder;
	boolean stopRequested;
	private boolean bound;
	public AlarmServiceController(Activity activity){
		this.activity=activity;
	}
	public final void bind(){
		this.stopRequested=false;
        if(AppSettings.tapCount!=0){
	        try {
	        	if(activity.bindService(new Intent(this.activity,AlarmService.class), connection, Context.BIND_AUTO_CREATE)){
	        		this.bound=true;
	        	}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}
	public final void stopService(){
		if(this.serviceBinder!=null){
			this.stopRequested=false;
			try{
				this.serviceBinder.stop();
			}catch (Exception e) {
			}
			this.serviceBinder=null;
			unbind();
		}else if(this.bound){
			this.stopRequested=true;
			Log.d("FreeNote","wait for stop");
		}
	}
	public final void unbind(){
		this.stopRequested=false;
		if(this.bound){
    		try {
    			activity.unbindService(connection);
			} catch (Exception e) {
				e.printStackTrace();
			}	
        	this.bound=false;
        }
	}
}
