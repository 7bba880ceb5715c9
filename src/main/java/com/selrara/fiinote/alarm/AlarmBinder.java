/*
 * Gives a bound client a way to silence the alarm: stop() removes the pending auto-stop message,
 * leaves foreground and drops the notification, cancels vibration, resets the player and asks the
 * service to stop itself.
 */
package com.selrara.fiinote.alarm;

import android.os.Binder;

public final class AlarmBinder extends Binder {
	final AlarmService service;
	public AlarmBinder(AlarmService s) {
		this.service=s;
	}
	public final void stop(){
        this.service.autoStopHandler.removeMessages(1);
        if(service.notification!=null){
        	service.stopForeground(true);
        	service.notification=null;
        }
        service.vibrator.cancel();
        if(service.player!=null){
			service.player.reset();
		}
        try{
        	service.stopSelf();
        }catch (Exception e) {
		}
	}
}
