/*
 * Builds the undo history: each record method turns one edit into a command object and appends it
 * after dropping every command past current, so a new edit discards whatever could have been
 * stepped forward to. Many methods first try to fold the edit into the current command instead,
 * which needs the same level, the same type as the active mode and, for most, a gap under 500 or
 * 1500 ms since lastEditTime. With no current command the history is cleared and the new command
 * becomes its only entry. Each record method that appends a command calls onStateChanged to
 * refresh the toolbar buttons.
 */
package com.selrara.fiinote.editor.action;

import android.text.TextUtils;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.core.shape.Box;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.GroupElement;
import com.selrara.fiinote.core.shape.Page;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.fileops.AppSettings;
import com.selrara.fiinote.io.AutoSaveHost;
import com.selrara.fiinote.io.StateMachine;
import com.selrara.fiinote.io.StateNode;

import java.util.LinkedList;

public final class EditRecorder extends StateMachine {

	/**
	 * Time of the last recorded or merged edit, compared with System.currentTimeMillis() in the
	 * merge checks; some record methods never update it.
	 */
	private long lastEditTime;


	public EditRecorder(FiiNoteBase context) {
		super(context);
	}

	@Override
	protected final void onStateChanged() {
		// The menu strip exists only after TopMenuController.bindViews.
		MenuScrollView menu = ((FiiNoteBase)context).toolbarMenu.menuGroup;
		if(menu != null)
			MenuScrollView.refreshButtonStates(menu);
	}
	
	/**
	 * Appends an already built command without trying to merge it and without touching
	 * lastEditTime.
	 */
	public final void pushCommand(EditAction command){
		if(current == null){
			current = command;
			history.clear();
			history.addLast(current);
			onStateChanged();
		}else{
			history.truncateFrom(current.next);

			current = command;
			history.addLast(current);
			onStateChanged();
		}
	}

	/**
	 * With lastEditTime at zero the gap equals the whole clock value, so the next timed merge
	 * check fails; recordReplace does not look at the time and can still merge.
	 */
	public final void disableCompress(){
		lastEditTime = 0;
	}

	/**
	 * The BatchCommand constructor reads which elements are selected now, so this must be called
	 * while the elements to record are still selected.
	 */
	public final void recordAll(){
		if(current == null){
			current = new BatchCommand(AppSettings.currentHint.document);
			history.clear();
			history.addLast(current);
			onStateChanged();
		}else{
			history.truncateFrom(current.next);

			current = new BatchCommand(AppSettings.currentHint.document);
			history.addLast(current);
			onStateChanged();
		}
	}

	/**
	 * Stores the selection flag of every element; repeated calls within 500 ms in the same mode
	 * keep the first snapshot, provided the page still has as many elements as the stored array.
	 */
	public final void recordSnapshot(){
		if(current == null){
			// The array gets document.size slots, and captureFlags writes one flag per linked
			// element into it.
			current = new CheckStateAction(captureFlags(new boolean[AppSettings.currentHint.document.size]));
			history.clear();
			history.addLast(current);
			onStateChanged();
		}else{
			// The commands after current are dropped even when this call then merges instead of
			// appending.
			history.truncateFrom(current.next);
			if(current.level == 11 &&
					((EditAction)current).type == ((FiiNoteBase)context).activeTarget &&
					AppSettings.currentHint.document.size == ((CheckStateAction)current).flags.length
					&& System.currentTimeMillis() - lastEditTime < 500){
				lastEditTime = System.currentTimeMillis();
			}else{
				lastEditTime = System.currentTimeMillis();
				current = new CheckStateAction(captureFlags(new boolean[AppSettings.currentHint.document.size]));
				history.addLast(current);
				onStateChanged();
			}
		}

	}

	/**
	 * Never merges and leaves lastEditTime unchanged, like recordHead, recordFormat,
	 * recordStyleIndex, recordPageList and recordNodeListFlag.
	 */
	public final void recordClear(){
		if(current == null){
			current = new SingleItemAction(((FiiNoteBase)context).activeTarget);
			history.clear();
			history.addLast(current);
			onStateChanged();
		}else{
			history.truncateFrom(current.next);
			current = new SingleItemAction(((FiiNoteBase)context).activeTarget);
			history.addLast(current);
			onStateChanged();
		}
	}

	public final void recordHead(){
		if(current == null){
			current = new SnapshotAction(((FiiNoteBase)context).activeTarget);
			history.clear();
			history.addLast(current);
			onStateChanged();
		}else{
			history.truncateFrom(current.next);
			current = new SnapshotAction(((FiiNoteBase)context).activeTarget);
			history.addLast(current);
			onStateChanged();
		}
	}

	/**
	 * Never merges, but it does restamp lastEditTime.
	 */
	public final void recordList(LinkedList items){
		if(current == null){
			current = new ItemBatchAction(((FiiNoteBase)context).activeTarget, items);
			history.clear();
			history.addLast(current);
			onStateChanged();
		}else{
			history.truncateFrom(current.next);
			lastEditTime = System.currentTimeMillis();
			current = new ItemBatchAction(((FiiNoteBase)context).activeTarget, items);
			history.addLast(current);
			onStateChanged();
		}
	}

	public final void recordFormat(Box oldState){
		if(current == null){
			current = new SwapStateAction(((FiiNoteBase)context).activeTarget, oldState);
			history.clear();
			history.addLast(current);
			onStateChanged();
		}else{
			history.truncateFrom(current.next);
			current = new SwapStateAction(((FiiNoteBase)context).activeTarget, oldState);
			history.addLast(current);
			onStateChanged();
		}
	}

	public final void recordStyleIndex(GroupElement node,int oldIndex){
		if(current == null){
			current = new GroupAction(node, oldIndex);
			history.clear();
			history.addLast(current);
			onStateChanged();
		}else{
			history.truncateFrom(current.next);
			current = new GroupAction(node, oldIndex);
			history.addLast(current);
			onStateChanged();
		}
	}

	@Override
	public final void back(){
		// Stepping back is ignored while isSaved is set; advance and flushPending check the same
		// flag.
		if(((FiiNoteBase)context).isSaved)
			return;
		super.back();
	}

	public final void recordHome(){
		// Counts as one indent step, so quick repeats in the same mode add up in one
		// BatchInsertAction.
		recordIndent(1);
	}


	public final void recordPageList(Page items){
		if(current == null){
			current = new ItemListAction(((FiiNoteBase)context).activeTarget,items);
			history.clear();
			history.addLast(current);
			onStateChanged();
		}else{
			history.truncateFrom(current.next);
			current = new ItemListAction(((FiiNoteBase)context).activeTarget,items);
			history.addLast(current);
			onStateChanged();
		}
	}
	
	public final void recordNoteIndex(int index){
		if(current == null){
			current = new NoteIndexCommand(((FiiNoteBase)context).activeTarget,index);
			history.clear();
			history.addLast(current);
			onStateChanged();
		}else{
			history.truncateFrom(current.next);
			// Page-index changes within 500 ms in the same mode keep the first NoteIndexCommand
			// and only restamp the time.
			if(current.level == 16 && 
					((EditAction)current).type == ((FiiNoteBase)context).activeTarget && System.currentTimeMillis() - lastEditTime < 500){
				lastEditTime = System.currentTimeMillis();
			}else{
				lastEditTime = System.currentTimeMillis();
				current = new NoteIndexCommand(((FiiNoteBase)context).activeTarget,index);
				history.addLast(current);
				onStateChanged();			
			}
		}
	}

	
	/**
	 * Steps current back over consecutive NoteIndexCommand entries, replaying each through
	 * canAdvance with the previous node. After each step it refreshes the buttons and schedules an
	 * autosave when the context is an AutoSaveHost. Returns true if at least one step was taken.
	 */
	public final boolean flushPending(){
		boolean result = false;
		if(((FiiNoteBase)context).isSaved)
			return false;
		// Stops at the first command of another level or at the start of the history;
		// NoteIndexCommand.canAdvance always returns true, so the break is never reached for those
		// commands.
		while(current != null && current.level == 16){
			if(((NoteIndexCommand)current).canAdvance(context, (StateNode)current.prev))
				current = (StateNode)current.prev;
			else
				break;
			onStateChanged();
			if(context instanceof AutoSaveHost){
				((AutoSaveHost)context).getAutoSaver().scheduleSave();
			}
			result = true;
		}
		return result;
	}
	
	@Override
	public final void advance(){
		if(((FiiNoteBase)context).isSaved)
			return;
		super.advance();

	}
	
	public final void recordInsert(int pos,
			int inserted,
			int deleted,
			FiiSpannableStringBuilder message){
		recordInsertOrDelete(pos, inserted, deleted, message, false);
	}

	public final void recordInsertOrDelete(int pos,
			int inserted,
			int deleted,
			FiiSpannableStringBuilder message,boolean afterMove){
		final Element source;
		// Only text edits in modes 1 and 2, or in mode 5 with a text box selected, are recorded;
		// the first case marks the hint's text dirty, the second the page, and any other mode
		// returns without recording.
		if(((FiiNoteBase)context).activeTarget == 1 || 
				((FiiNoteBase)context).activeTarget == 2){

			source = null;
			AppSettings.currentHint.textDirty = true;
		}else if((source = ((FiiNoteBase)context).editor.textBoxManager.selected) != null && 
				((FiiNoteBase)context).activeTarget == 5 ){

			AppSettings.currentHint.document.dirty = true;
		}else{
			return;
		}
		// Pure insertion becomes a level 2 command over the inserted text; deletion or replacement
		// becomes level 1 over the deleted range, with end still pos + inserted. Typing 3
		// characters at 10 gives level 2, remove 13, end 13; deleting 2 at 10 gives level 1,
		// remove 12, end 10; replacing 2 with 3 at 10 gives level 1, remove 12, end 13.
		if(inserted > 0){
			if(deleted == 0){
				mergeOrPush(2,source, pos, pos + inserted, 
						message, pos + inserted,afterMove);
			}else{
				mergeOrPush(1,source,pos, pos + deleted, 
						message, pos + inserted,afterMove);
			}
		}else{
			mergeOrPush(1,source,pos, pos + deleted, 
					message, pos + inserted,afterMove);
		}
	}

	// Extends the last text command when the same kind of edit continues quickly, else records a new one.
	private void mergeOrPush(int level,Element source,int pos, int remove,
			FiiSpannableStringBuilder message, int end,boolean afterMove) {
		if(current == null){
			AppSettings.currentHint.ensureLoaded();
			current = RangeAction.create(level,((FiiNoteBase)context).activeTarget,source,pos,remove,
					SpanUtils.copySpans(message, pos, end, null, null),afterMove);
			history.clear();
			history.addLast(current);
			onStateChanged();
		}else{
			history.truncateFrom(current.next);
			// Merging needs the same level, the same type as the active mode and a gap under 500
			// ms; any failed condition falls through to a new command.
			if(current.level == level && 
					((EditAction)current).type == ((FiiNoteBase)context).activeTarget && System.currentTimeMillis() - lastEditTime < 500){
				if(level == 1){
					TextReplaceAction lastCommand = (TextReplaceAction)current;
					// Same node and start, some text inserted, and the new text begins with the
					// text already held: the command's length is reset to this call's deleted
					// length, remove - pos.
					if(source == lastCommand.node && pos == lastCommand.position && end >  pos &&
							(lastCommand.text == null || TextUtils.substring(message, pos, end).startsWith(
									lastCommand.text.toString()))){
						lastCommand.length = remove - pos;
						lastEditTime = System.currentTimeMillis();
						return;
					}else if(source == lastCommand.node && end <= pos
							&& pos == lastCommand.position + lastCommand.length){
						lastCommand.length += remove - pos;
						lastEditTime = System.currentTimeMillis();
						return;
					}
				}else if(level == 2){
					TextRemoveAction lastCommand = (TextRemoveAction)current;
					// An insertion ending where the held removed text begins is put in front of
					// it: with end 15 and removed length 3, a 2-character insertion at 10 has
					// remove 12 and merges.
					if(source == lastCommand.node && 
							remove == lastCommand.end - lastCommand.removed.length()){

						lastCommand.removed.insert(0, message,pos,end);
						lastEditTime = System.currentTimeMillis();
						return;
					}
				}
			}
			lastEditTime = System.currentTimeMillis();
			AppSettings.currentHint.ensureLoaded();
			current = RangeAction.create(level, ((FiiNoteBase)context).activeTarget, source, pos, remove, 
					SpanUtils.copySpans(message, pos, end, null, null),afterMove);
			history.addLast(current);
			onStateChanged();
		}
	}

	public final void recordReplace(int start,int end,FiiSpannableStringBuilder message){
		final Element source;
		// Records a span swap over start to end; modes 0 and 6 are filed as mode 1, the dirty
		// marking follows recordInsertOrDelete, and a save is scheduled on historyHolder before
		// recording.
		int type = ((FiiNoteBase)context).activeTarget;
		if(type == 0 || type == 6)
			type = 1;
		if(type == 1 || 
				type == 2){

			source = null;
			AppSettings.currentHint.textDirty = true;

		}else if((source = ((FiiNoteBase)context).editor.textBoxManager.selected)!= null && 
				type == 5){
			AppSettings.currentHint.document.dirty = true;
		}else{
			return;
		}

		((FiiNoteBase)context).historyHolder.scheduleSave();

		if(current == null){
			current = RangeAction.create(3,
					type,source,start,end,
					message,false);
			history.clear();
			history.addLast(current);
			onStateChanged();
		}else{
			history.truncateFrom(current.next);
			// A replace over exactly the same range in the same mode merges with no time limit and
			// keeps the spans stored by the first call.
			if(current.level == 3 && 
					((EditAction)current).type == type && 
					start == ((ReplaceSpansCommand)current).start &&
					end == ((ReplaceSpansCommand)current).end){
				lastEditTime = System.currentTimeMillis();
			}else{
				lastEditTime = System.currentTimeMillis();
				current = RangeAction.create(3,
						type, source,start,end,
						message,false);
				history.addLast(current);
				onStateChanged();
			}
		}
	}

	public final void recordNodeFlag(Element element,int type){
		if(current == null){
			current = new ItemListAction2(((FiiNoteBase)context).activeTarget,element,type);
			history.clear();
			history.addLast(current);
			onStateChanged();
		}else{
			history.truncateFrom(current.next);
			// Quick flag changes in the same mode are added to the current ItemListAction2 rather
			// than stacked as new commands.
			if(current.level == 5 && 
					((EditAction)current).type == ((FiiNoteBase)context).activeTarget && System.currentTimeMillis() - lastEditTime < 500){
				((ItemListAction2)current).add(element,type);
				lastEditTime = System.currentTimeMillis();
			}else{
				lastEditTime = System.currentTimeMillis();
				current = new ItemListAction2(((FiiNoteBase)context).activeTarget,element,type);
				history.addLast(current);
				onStateChanged();			
			}
		}
	}
	
	public final void recordNodeStyle(Element element,GroupElement state){
		if(current == null){
			current = new MultiAction(context, ((FiiNoteBase)context).activeTarget,element,state);
			history.clear();
			history.addLast(current);
			onStateChanged();
		}else{
			history.truncateFrom(current.next);
			// Quick style changes in the same mode are added to the current MultiAction.
			if(current.level == 6 && 
					((EditAction)current).type == ((FiiNoteBase)context).activeTarget && System.currentTimeMillis() - lastEditTime < 500){
				((MultiAction)current).add(context,element,state);
				lastEditTime = System.currentTimeMillis();
			}else{
				lastEditTime = System.currentTimeMillis();
				current = new MultiAction(context, ((FiiNoteBase)context).activeTarget,element,state);
				history.addLast(current);
				onStateChanged();			
			}
		}
	}
	
	public final void recordNodeListFlag(Page items,boolean readOnly){
		if(current == null){
			current = new ReorderAction(((FiiNoteBase)context).activeTarget,items,readOnly);
			history.clear();
			history.addLast(current);
			onStateChanged();
		}else{
			history.truncateFrom(current.next);
			current = new ReorderAction(((FiiNoteBase)context).activeTarget,items,readOnly);
			history.addLast(current);
			onStateChanged();
		}
	}

	public final void recordMove(float dx,float dy){
		if(current == null){
			current = new ScrollCommand(dx,dy);
			history.clear();
			history.addLast(current);
			onStateChanged();
		}else{
			history.truncateFrom(current.next);
			// Quick moves within 1500 ms are summed: (3, 4) then (2, -1) leaves (5, 3).
			// ScrollCommand has type 4, so merging only happens while mode 4 is active.
			if(current.level == 12 && 
					((EditAction)current).type == ((FiiNoteBase)context).activeTarget && System.currentTimeMillis() - lastEditTime < 1500){
				((ScrollCommand)current).dx += dx;
				((ScrollCommand)current).dy += dy;
				lastEditTime = System.currentTimeMillis();
			}else{
				lastEditTime = System.currentTimeMillis();
				current = new ScrollCommand(dx,dy);
				history.addLast(current);
				onStateChanged();		
			}
		}
	}

	public final void recordNodeMove(Element node, float dx, float dy) {
		if(current == null){
			current = new MoveNodeCommand(node,dx,dy);
			history.clear();
			history.addLast(current);
			onStateChanged();
		}else{
			history.truncateFrom(current.next);
			// MoveNodeCommand has type 5, so merging needs mode 5; a merge keeps the first
			// command's node and only adds the offsets.
			if(current.level == 14 && 
					((EditAction)current).type == ((FiiNoteBase)context).activeTarget && System.currentTimeMillis() - lastEditTime < 1500){
				((MoveNodeCommand)current).dx += dx;
				((MoveNodeCommand)current).dy += dy;
				lastEditTime = System.currentTimeMillis();
			}else{
				lastEditTime = System.currentTimeMillis();
				current = new MoveNodeCommand(node,dx,dy);
				history.addLast(current);
				onStateChanged();		
			}
		}
	}

	public final void recordIndent(int count){
		if(current == null){
			current = new BatchInsertAction(((FiiNoteBase)context).activeTarget,count);
			history.clear();
			history.addLast(current);
			onStateChanged();
		}else{
			history.truncateFrom(current.next);
			// Quick indents in the same mode add their counts to the current BatchInsertAction.
			if(current.level == 4 && 
					((EditAction)current).type == ((FiiNoteBase)context).activeTarget && System.currentTimeMillis() - lastEditTime < 500){
				((BatchInsertAction)current).count += count;
				lastEditTime = System.currentTimeMillis();
			}else{
				lastEditTime = System.currentTimeMillis();
				current = new BatchInsertAction(((FiiNoteBase)context).activeTarget,count);
				history.addLast(current);
				onStateChanged();		
			}
		}
	}

	
	public final void recordTransform(final float scale, final float shiftX, final float shiftY, 
			final float skew, final float pivotX, final float pivotY){
		if(current == null){
			current = new MatrixAction(scale,shiftX,shiftY,skew,pivotX,pivotY);
			history.clear();
			history.addLast(current);
			onStateChanged();
		}else{
			history.truncateFrom(current.next);
			// Only a pure scale plus horizontal shift around the same pivot merges: scale
			// multiplies and shiftX adds, so 1.2 then 1.5 gives 1.8. Any vertical shift or skew,
			// in the new call or the stored one, starts a new MatrixAction.
			if(current.level == 13 && 
					((EditAction)current).type == ((FiiNoteBase)context).activeTarget && 
					shiftY == 0 && skew == 0 &&
					((MatrixAction)current).shiftY == 0 &&
					((MatrixAction)current).skew == 0 &&
					((MatrixAction)current).pivotX == pivotX &&
					((MatrixAction)current).pivotY == pivotY &&
					System.currentTimeMillis() - lastEditTime < 1500){
				((MatrixAction)current).scale *= scale;
				((MatrixAction)current).shiftX += shiftX;
				lastEditTime = System.currentTimeMillis();
			}else{
				lastEditTime = System.currentTimeMillis();
				current = new MatrixAction(scale,shiftX,shiftY,skew,pivotX,pivotY);
				history.addLast(current);
				onStateChanged();
			}
		}
	}


	public final void recordNodeTransform(
			final Element node,final float scale, final float shiftX, final float shiftY, 
			final float skew, final float pivotX, final float pivotY){
		if(current == null){
			current = new ObjectTransformAction(node,scale,shiftX,shiftY,skew,pivotX,pivotY);
			history.clear();
			history.addLast(current);
			onStateChanged();
		}else{
			history.truncateFrom(current.next);
			// Same merge rule as recordTransform, applied to one element through
			// ObjectTransformAction; a merge keeps the first command's node.
			if(current.level == 15 && 
					((EditAction)current).type == ((FiiNoteBase)context).activeTarget && 
					shiftY == 0 && skew == 0 &&
					((ObjectTransformAction)current).shiftY == 0 &&
					((ObjectTransformAction)current).skew == 0 &&
					((ObjectTransformAction)current).pivotX == pivotX &&
					((ObjectTransformAction)current).pivotY == pivotY &&
					System.currentTimeMillis() - lastEditTime < 1500){
				((ObjectTransformAction)current).scale *= scale;
				((ObjectTransformAction)current).shiftX += shiftX;
				lastEditTime = System.currentTimeMillis();
			}else{
				current = new ObjectTransformAction(node, scale, shiftX, shiftY, skew, pivotX, pivotY);
				lastEditTime = System.currentTimeMillis();
				history.addLast(current);
				onStateChanged();
			}
		}
	}
	
	// Fills the array with the selection state of every element on the current page.
	private static boolean[] captureFlags(boolean[] flags){
		int index = 0;
		for(Element e = (Element)AppSettings.currentHint.document.head ; e != null ; e = (Element)e.next)
		{
			flags[index ++] = e.selected;
		}
		return flags;
	}
}
