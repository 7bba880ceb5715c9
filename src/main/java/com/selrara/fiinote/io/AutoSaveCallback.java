/*
 * Contract that AutoSaver hands its dirty checks, resets and saves to.
 */
package com.selrara.fiinote.io;

public interface AutoSaveCallback
{
	boolean isDirty();
	void reset();
	boolean saveIfDirty(boolean disableUndoModification,boolean asTask);
	void setSaving(boolean value);
	boolean save(boolean sync);
}
