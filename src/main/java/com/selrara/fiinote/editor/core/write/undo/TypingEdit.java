package com.selrara.fiinote.editor.core.write.undo;

import android.content.Context;

import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.io.StateNode;

/**
 * An operation over a run of consecutive character codes.
 */
public final class TypingEdit extends EditOperation
{
	/**
	 * First code of the run. The run covers character through character + count - 1, so 97 with
	 * count 3 is 97, 98, 99.
	 */
	public int character;
	
	/**
	 * Starts at 1. EditRecorder raises it when the next consecutive code arrives.
	 */
	public int count;

	/**
	 * Constructs an operation for a character at given position.
	 *
	 * @param position document position
	 * @param character first character of the run
	 */
	public TypingEdit( int position , int character )
	{
		super( 1 , position );
		this.character = character;
		this.count = 1;
	}

	@Override
	protected final void activate( Context context )
	{
		canAdvance( context , this );
	}

	@Override
	protected final boolean canAdvance( Context context , StateNode previous )
	{
		FiiNoteBase activity = ( FiiNoteBase ) context;

		// The flag is true only while the range is applied. The finally block clears it even when
		// applyScroll throws.
		activity.isZoomed = true;
		try
		{
			// activate passes this node as previous, so both branches resolve to this operation's
			// own position.
			activity.editor.selectionController.writeArea.applyScroll( previous == null ? position : ( ( EditOperation ) previous ).position , character , count );
		}
		catch ( Exception e )
		{
			return true;
		}
		finally
		{
			activity.isZoomed = false;
		}

		return true;
	}

}
