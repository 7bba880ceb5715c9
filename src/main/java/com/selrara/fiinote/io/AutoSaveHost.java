package com.selrara.fiinote.io;

/** <p>
 * 自动保存接口
 * </p>
 */
public interface AutoSaveHost
{
	/**
	 * StateMachine looks for this on its context to schedule a save after each state change.
	 */
	AutoSaver getAutoSaver();
}
