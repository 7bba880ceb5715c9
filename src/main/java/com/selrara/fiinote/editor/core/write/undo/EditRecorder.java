package com.selrara.fiinote.editor.core.write.undo;

import android.content.Context;

import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.io.StateMachine;

/**
 * Groups character edits made in quick succession into undo/redo operations.
 */
public final class EditRecorder extends StateMachine
{
	/**
	 * Time of the last recorded edit in milliseconds. Only edits within 500 ms of it can extend
	 * the current node.
	 */
	private long lastEditTime;

	/**
	 * Creates an editor edit recorder.
	 *
	 * @param context editor activity
	 */
	public EditRecorder( Context context )
	{
		super( context );
	}

	@Override
	protected final void onStateChanged()
	{
		MenuScrollView menu = ( (FiiNoteBase) context ).toolbarMenu.menuGroup;
		if ( menu != null )
			MenuScrollView.refreshButtonStates( menu );
	}

	/**
	 * Records a character edit, extending the current run when it continues it.
	 *
	 * @param position document position
	 * @param character edited character
	 */
	public final void recordInsert( int position , int character )
	{
		// First edit: start a fresh history with the new run as its only node.
		if ( current == null )
		{
			current = new TypingEdit( position , character );
			history.clear();
			history.addLast( current );
			onStateChanged();
			return;
		}

		// Nodes from current.next onward are dropped before anything new is recorded.
		history.truncateFrom( current.next );

		// Extends only a level-1 node at the same position whose next expected code arrives. For
		// example, character 97 with count 3 accepts 100, and only if it comes within 500 ms.
		if ( current.level == 1 && ( (EditOperation) current ).position == position && ( ( (TypingEdit) current ).character + ( (TypingEdit) current ).count == character )
				&& ( System.currentTimeMillis() - lastEditTime < 500 ) )
		{
			( (TypingEdit) current ).count++;

			// No onStateChanged here, because extending a run adds no node to history.
			lastEditTime = System.currentTimeMillis();
		}
		else
		{
			lastEditTime = System.currentTimeMillis();
			current = new TypingEdit( position , character );
			history.addLast( current );
			onStateChanged();
		}
	}

	/**
	 * Records a character into a multi-character operation.
	 *
	 * @param position document position
	 * @param character edited character
	 * @param capacity backing character capacity
	 */
	public final void recordInsertRun( int position , int character , int capacity )
	{
		if ( current == null )
		{
			current = new MultiCharEdit( position , character , capacity );
			history.clear();
			history.addLast( current );
			onStateChanged();
			return;
		}

		history.truncateFrom( current.next );

		// Level-2 grouping accepts any code at the same position within 500 ms. Each code goes
		// into the array sized by the capacity of the call that created the node.
		if ( current.level == 2 && ( (EditOperation) current ).position == position && ( System.currentTimeMillis() - lastEditTime < 500 )
				&& ( (MultiCharEdit) current ).count < ( (MultiCharEdit) current ).characters.length )
		{
			( (MultiCharEdit) current ).characters[( (MultiCharEdit) current ).count++] = character;
			lastEditTime = System.currentTimeMillis();
		}
		else
		{
			lastEditTime = System.currentTimeMillis();
			current = new MultiCharEdit( position , character , capacity );
			history.addLast( current );
			onStateChanged();
		}
	}
}
