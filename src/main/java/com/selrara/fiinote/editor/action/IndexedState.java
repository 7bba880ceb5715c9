/*
 * Holds an Element together with an int index in one mutable object; the constructor sets both
 * public fields.
 */
package com.selrara.fiinote.editor.action;

import com.selrara.fiinote.core.shape.Element;

public final class IndexedState {
	
	public Element state;
	public int index;
	
	public IndexedState(Element state, int index) {
		this.state = state;
		this.index = index;
	}
}
