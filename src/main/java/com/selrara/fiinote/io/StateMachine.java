/*
 * Tracks a current node in a linked history and moves along it, letting subclasses react in
 * onStateChanged. advance follows the prev link when canAdvance allows it. back follows next and
 * activates that node, or starts at the history head when no node is current. When the context is
 * an AutoSaveHost, an autosave is scheduled after each step.
 */
package com.selrara.fiinote.io;

import android.content.Context;

public abstract class StateMachine
{
	protected final Context context;
	public StateMachine(Context context)
	{
		this.context=context;
	}
	public NodeList history=new NodeList();

	public StateNode current;
	
	public void advance()
	{
		if(current!=null)
		{
			if(current.canAdvance(context,(StateNode)current.prev))//检查是否允许切到下一个状态
			{
				this.current=(StateNode)current.prev;
			}
			// This runs even when canAdvance refused the move, so listeners and autosave still
			// fire.
			onStateChanged();//通知所有代码状态改变
			if(context instanceof AutoSaveHost)
				((AutoSaveHost)context).getAutoSaver().scheduleSave();
		}
	}
	
	public void back()
	{
		if(this.current!=null&&this.current.next!=null)
		{
			this.current=(StateNode)this.current.next;
			this.current.activate(context);
			onStateChanged();//通知所有代码状态改变
			if(context instanceof AutoSaveHost)
				((AutoSaveHost)context).getAutoSaver().scheduleSave();
		}
		else if(this.current==null&&history.size!=0)
		{
			this.current=(StateNode)history.head;//打回第一个状态
			this.current.activate(context);
			onStateChanged();//通知所有代码状态改变
			if(context instanceof AutoSaveHost)
				((AutoSaveHost)context).getAutoSaver().scheduleSave();
		}
	}
	
	public final boolean hasState()
	{
		return this.current!=null;
	}
	
	protected abstract void onStateChanged();
	
	public final boolean canGoBack()
	{
		// Checks the same two conditions back checks, so it is true exactly when back would move.
		return this.current!=null&&this.current.next!=null||this.current==null&&this.history.size!=0;
	}
	
	public final void clear()
	{
		// Notifies listeners but, unlike the moves, schedules no autosave.
		this.history.clear();
		this.current=null;
		this.onStateChanged();
	}
}
