package com.selrara.fiinote.editor.core.write.undo;

import com.selrara.fiinote.io.StateNode;

/**
 * Base undo/redo operation at a document position.
 */
public abstract class EditOperation extends StateNode
{
	/**
	 * Fixed at construction; TypingEdit and MultiCharEdit apply their characters at this position.
	 */
	public final int position;

	/**
	 * Constructs an operation at the given level and position.
	 *
	 * @param level operation level
	 * @param position document position
	 */
	public EditOperation( int level , int position )
	{
		super( level );
		this.position = position;
	}
}
