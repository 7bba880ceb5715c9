package com.selrara.fiinote.io;

import android.content.Context;

/** <p>
 * 状态节点
 * </p>
 */
public abstract class StateNode extends ListNode
{
	/**
	 * In StateMachine, prev is the node advance moves to and next is the one back returns to.
	 */
	public final int level;
	public StateNode(int level)
	{
	   this.level=level;
	}

	/** <p>
	 * 该状态是否允许切到下一个状态
	 * </p>
	 */
	protected abstract boolean canAdvance(Context context,StateNode next);
	
	/**<p>
	 * 切换到该状态时调用
	 * </p>
	 */
	protected abstract void activate(Context context);
}
