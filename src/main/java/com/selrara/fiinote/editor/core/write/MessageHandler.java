/*
 * Handles the end of a writing pause posted by WriteInputHandler, treating it as a tap, as a
 * commit of strokes into the pending hint text, or as the end of a session that inserts that text.
 */
package com.selrara.fiinote.editor.core.write;

import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.fileops.NtpPrefs;

final class MessageHandler extends Handler {
	final WriteInputHandler owner;
	
	MessageHandler(WriteInputHandler owner) {
		this.owner=owner;
	}

	private static final int what_timeout=1;

	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what){
		case what_timeout:
			owner.editor.invalidate();
			owner.dirtyRect.right=Integer.MIN_VALUE;
			owner.selectionPath=null;
			if(owner.text==null){
				// arg1 is the pointer-up x, or -1 when reposted here; a session still active with
				// real coordinates was a tap, so it selects there.
				if( msg.arg1!=-1&&owner.active){
					owner.endSession();
					owner.selectAt(msg.arg1, msg.arg2);
				}else {
					// In shortcut and split modes the first pause commits strokes into a new
					// buffer and waits 1.73 times the interval, e.g. 1730 for 1000.
					if(AppSettings.load(null).handwriteMode==WriteInputHandler.HINT_MODE_SHORTCUT||AppSettings.load(null).handwriteMode==WriteInputHandler.HINT_MODE_SPLIT){
						owner.text=new FiiSpannableStringBuilder();
						owner.rebuildSelection(  AppSettings.load(null).handwriteMode==WriteInputHandler.HINT_MODE_SPLIT,false);
						owner.lastTime=System.currentTimeMillis();
						owner.handler.sendMessageDelayed(owner.handler.obtainMessage(what_timeout,-1,-1), (int)(1.73f * NtpPrefs.getInstance().intervalSeconds));
						break;
					}
					owner.note.touchHandler.recognizeAndApply(null,0 ,owner.buildText() );
					owner.endSession();
				}
				
				
			}else{
				// New strokes extend the buffer and restart the wait; only a pause without strokes
				// inserts it.
				if(!owner.stroker.isEmpty()){
					owner.rebuildSelection(  AppSettings.load(null).handwriteMode==WriteInputHandler.HINT_MODE_SPLIT,false);
					owner.lastTime=System.currentTimeMillis();
					owner.handler.sendMessageDelayed(owner.handler.obtainMessage(what_timeout,-1,-1), NtpPrefs.getInstance().intervalSeconds);
					break;
				}
				owner.endSession();
				if(owner.text.length()>0)owner.note.editor.textInput.replaceSelectionStyled(owner.text, false, true);
				owner.text=null;
			}
			// The early breaks skip this, keeping the hint visible while the buffer is open.
			owner.layoutDirty=false;
			break;
			
		default:
			break;
		}
		
	}	

}
