package com.selrara.fiinote.editor.core.write.undo;

import android.content.Context;

import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.io.StateNode;

/**
 * An operation covering several characters as a single action.
 */
public final class MultiCharEdit extends EditOperation
{
	/**
	 * Sized by the constructor's count argument. Only the first count entries hold recorded codes.
	 */
	public int[] characters;

	/**
	 * Number of filled slots in characters, starting at 1.
	 */
	public int count;

	/**
	 * Constructs an operation for the first character.
	 *
	 * @param position document position
	 * @param character first character
	 * @param count initial character capacity
	 */
	public MultiCharEdit( int position , int character , int count )
	{
		super( 2 , position );
		// The count parameter is the array capacity; the filled length is set to 1 below.
		characters = new int[count];
		characters[0] = character;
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

		// The flag is true only while the characters are applied. The finally block clears it even
		// when applyScrollPoints throws.
		activity.isZoomed = true;

		try
		{
			// activate passes this node, so this resolves to this operation's own position.
			activity.editor.selectionController.writeArea.applyScrollPoints( previous == null ? position : ( ( EditOperation ) previous ).position , characters , count );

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
