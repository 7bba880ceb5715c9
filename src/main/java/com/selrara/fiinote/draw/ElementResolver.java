package com.selrara.fiinote.draw;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.LinkShape;

/**
 * Finds the file an element draws from: the attachment a link shape shows (the same rule
 * Page.collectFiles uses for a note's own files), or null.
 */
public final class ElementResolver {
	private ElementResolver() { }

	public static String resolve(Element element) {
		if (element instanceof LinkShape) {
			LinkShape link = (LinkShape) element;
			if (link.colorIndex != 0 && link.target != null)
				return LinkShape.extractPrefix(link.target);
		}
		return null;
	}
}
