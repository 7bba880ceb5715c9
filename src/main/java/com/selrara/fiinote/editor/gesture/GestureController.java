/*
 * Recognizes a drawn gesture against the saved gesture library and applies the matching action to
 * the note editor or to a given text builder. startRecognition arms capture, dispatchEvent feeds
 * touch events to the overlay, and the registered GestureListener stores the finished stroke in
 * gesture and sets ended. recognizeAndApply then reads gesture and performs the action. The next
 * event dispatched after the stroke has ended cancels recognition and clears gesture, so
 * recognizeAndApply must run before that event. The recognizing, ended and gesture fields are
 * shared with GestureListener.
 */
package com.selrara.fiinote.editor.gesture;

import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.text.ScaleSpan;

import java.util.ArrayList;

public final class GestureController {
	
	private final GestureOverlayView overlay;
	boolean recognizing;
	public Gesture gesture;
	final FiiNoteBase note;
	boolean ended;

	public GestureController( FiiNoteBase _note,GestureOverlayView view ) {
		note = _note;
		overlay = view;
		// The overlay only collects strokes here, so its drawing and drawing cache are turned off.
		view.setDrawingCacheEnabled(false);
		view.setWillNotDraw(true);
		view.addOnGestureListener(new GestureListener(this, (byte) 0));
	}

	/**
	 * Arms recognition only when the library has entries. Otherwise the fields stay unchanged, and
	 * if recognizing was false, dispatchEvent keeps ignoring events.
	 */
	public final void startRecognition() {
		GestureLibrary gLibrary = AppSettings.loadGestures();
		if (!gLibrary.getGestureEntries().isEmpty()) {
			gesture = null;
			recognizing = true;
			ended = false;
			overlay.clear(false);
		}
	}

	public final void dispatchEvent( MotionEvent e){
		if (recognizing){
			if ( ended ) {
				cancelGesture();
				return;
			}
			overlay.dispatchTouchEvent(e);
		}
	}
	
	/**
	 * A null builder means the action acts on the editor's text input; otherwise text actions are
	 * inserted into builder at index. A non-null buf is pending text that is put back wherever the
	 * action does not consume it. Returns true when the action was applied through the editor or
	 * note. Returns false when nothing matched, the action failed, or the text went into builder.
	 */
	public final boolean recognizeAndApply(SpannableStringBuilder builder,int index,SpannableStringBuilder buf){
		if (gesture != null) {
			GestureLibrary gLibrary = AppSettings.loadGestures();
			ArrayList<Prediction> predictions = gLibrary.recognize(gesture);
			if (predictions != null && !predictions.isEmpty()) {
				final Prediction prediction = (Prediction) predictions.get(0);
				// Only the best prediction is considered, and only when its score is above 3.1;
				// weaker matches fall through to putting buf back.
				if (prediction.score > 3.1) { // We have a match, apply action!
					final int id = GestureActions.parseActionId(prediction.name);
					final String params = GestureActions.parseArgument(prediction.name);
				    int repeat = 0;
				    // Ids 1 to 7 carry a repeat count. An unparsable count leaves 0, which makes
				    // buildAction throw.
				    if ( id <= 7){
				    	try{
				    	    repeat = Integer.parseInt(params);
				    	}catch(Exception e){
				    	}
				    }
					FiiSpannableStringBuilder ssb;
					try {
						// A null result means the id is not a text action, and the id branches
						// below handle it.
						ssb = GestureActions.buildAction(id,params,repeat);
					} catch (Exception e) {
						// On failure, buf is restored to the selection or to builder and no action
						// runs.
						if ( buf!=null){
							if ( builder==null)
								note.editor.textInput.replaceSelectionStyled(buf,false,true);		
							else
								builder.insert(index, buf);
						}
						return false;
					}
					if (ssb != null) {
						if ( builder == null){
							// The last flag passed is whether the built text contains any
							// ScaleSpan.
							if (buf != null)
							note.editor.textInput
									.replaceSelection(
											buf,
											ssb,
											ssb.getSpans(0, ssb.length(),
													ScaleSpan.class).length > 0);
							else
								note.editor.textInput
								.replaceSelectionStyled(
										ssb,
										ssb.getSpans(0, ssb.length(),
												ScaleSpan.class).length > 0,true);
							note.showToast(note.gestureHandler.describe(prediction.name), Toast.LENGTH_SHORT);
							return true;
						}else{
							builder.insert(index, ssb);
							note.showToast(note.gestureHandler.describe(prediction.name), Toast.LENGTH_SHORT);
							// Inserting into builder returns false even though the action text was
							// added.
							return false;
						}
					}else if ( id == 3){
						// For editor-only actions, a builder with a non-zero index gets buf back
						// and no action runs. A builder with index 0 still acts on the editor's
						// text input.
						if ( builder!=null && index!=0){
							if ( buf!=null)
								builder.insert(index,buf);
							return false;
						}
						if ( buf !=null)
						note.editor.textInput.insertAtCursor(buf,repeat);
						else
							note.editor.textInput.deleteBackward(repeat);
						note.showToast(note.gestureHandler.describe(prediction.name), Toast.LENGTH_SHORT);
						return true;
					}else if ( id == 4){	
						if ( builder!=null && index!=0){
							if ( buf!=null)
								builder.insert(index,buf);
							return false;
						}
						if ( buf !=null)
							note.editor.textInput.insertAboveLine(buf,repeat);
						else
							note.editor.textInput.deleteLines(repeat);
						note.showToast(note.gestureHandler.describe(prediction.name), Toast.LENGTH_SHORT);
						return true;
					} else if ( id == 16 ){// highlight line
						if ( builder!=null && index!=0){
							if ( buf!=null)
								builder.insert(index,buf);
							return false;
						}
						if ( buf !=null)
							note.editor.textInput.replaceSelection(buf,null,false);
						note.editor.textInput.applyDefaultLineStyle();
						note.showToast(note.gestureHandler.describe(prediction.name), Toast.LENGTH_SHORT);
						return true;
					} else if (id == 6) { // undo
						// Id 6 calls toolHandler.advance repeat times and id 7 calls back repeat
						// times, whatever builder and index are.
						for ( int ii=0;ii<repeat ;++ii )
							note.toolHandler.advance();
						note.showToast(note.gestureHandler.describe(prediction.name), Toast.LENGTH_SHORT);
						return true;
					} else if (id == 7) { // redo
						for ( int ii=0;ii<repeat ;++ii )
							note.toolHandler.back();
						note.showToast(note.gestureHandler.describe(prediction.name), Toast.LENGTH_SHORT);
						return true;
					}else if ( id == 11 ){ // select all
						if ( builder!=null && index!=0){
							if ( buf!=null)
								builder.insert(index,buf);
							return false;
						}
						if ( buf !=null)
							note.editor.textInput.replaceSelection(buf,null,false);
						if (note.getActiveEditText() != null)
							note.getActiveEditText().selectAll();
						note.showToast(note.gestureHandler.describe(prediction.name), Toast.LENGTH_SHORT);
						return true;
					}else if ( id == 10 ){ // select paragraph
						if ( builder!=null && index!=0){
							if ( buf!=null)
								builder.insert(index,buf);
							return false;
						}
						if ( buf !=null)
							note.editor.textInput.replaceSelection(buf,null,false);
						note.editor.textInput.selectLine();
						note.showToast(note.gestureHandler.describe(prediction.name), Toast.LENGTH_SHORT);
						return true;
					}else if ( id == 18 ){ //run app
						// params is read as package;class;label. For example,
						// "com.a;com.a.Main;Cam" gives name "com.a" and cls "com.a.Main". An empty
						// package or class leaves cls null, so no app is launched.
						int pos = params.indexOf(';');
						String name = null,cls = null;
						if ( pos >0){
							name = params.substring(0,pos);
							int pos2 = params.indexOf(';',pos+1);
							if ( pos2 > pos + 1 )
								cls = params.substring(pos+1,pos2);
						}
						if ( cls!=null ){
							if ( builder==null || index == 0){
								if ( buf!=null )
									note.editor.textInput.replaceSelection(buf,null,false);
								// LaunchActivityRunnable starts the activity and shows the toast
								// itself.
								AppUtils.runWithProgress(note,  new LaunchActivityRunnable(this,name,cls,prediction.name), false);
								return true;
							}
						}
						if ( buf!=null){
							if ( builder==null)
								note.editor.textInput.replaceSelectionStyled(buf,false,true);
							else
								builder.insert(index,buf);
						}
						return false;
					}else if ( id == 14 && note instanceof FiiNote){
						if ( builder==null || index == 0){
							AppUtils.runWithProgress(note,  new NoteCommandRunnable(this,prediction.name), false);
							return true;
						}
						if ( buf!=null)
							builder.insert(index,buf);
						return false;
					}else if ( id == 15 && note instanceof FiiNote){
						if ( builder==null || index == 0){
							((FiiNote)note).openDefaultNote();
							note.showToast(note.gestureHandler.describe(prediction.name), Toast.LENGTH_SHORT);
							return true;
						}
						if ( buf!=null)
							builder.insert(index,buf);
						return false;
					}
				}
			}
		}
		// Fallback for no gesture, no strong match or an unhandled id: buf goes back to the
		// selection or to builder.
		if ( buf!=null){
			if ( builder == null)
				note.editor.textInput.replaceSelectionStyled(buf,false,true);
			else
				builder.insert(index, buf);
		}
		return false;
	}

	/**
	 * Also called by GestureListener on a cancelled or mismatched stroke, and by dispatchEvent
	 * once a stroke has ended.
	 */
	public final void cancelGesture() {
		gesture = null;
		recognizing = false;
	}

}
