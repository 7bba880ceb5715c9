/*
 * Holds one element touched by a MultiAction, the duplicate it is swapped with, and the group
 * containing it, or null.
 */
package com.selrara.fiinote.editor.action;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.GroupElement;

final class ActionTarget{
	public ActionTarget(Element node, Element alternate, GroupElement group){
		this.node = node;
		this.alternate = alternate;
		this.group = group;
	}
	public Element node,alternate;
	public GroupElement group;
}
