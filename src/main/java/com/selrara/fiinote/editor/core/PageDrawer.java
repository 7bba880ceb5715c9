package com.selrara.fiinote.editor.core;

import android.graphics.Canvas;
import android.graphics.PorterDuff;

import com.selrara.fiinote.draw.BrushRegistry;
import com.selrara.fiinote.editor.filter.PageRenderer;
import com.selrara.fiinote.fileops.AppSettings;

/**
 * Draws the page's items into the paint-mode stroke cache. The cache bitmap starts at the zoomed
 * scroll position, so a page point (x, y) lands at ((x + margin) * scale - scrollX, y * scale -
 * scrollY), the same place the editor draws it.
 */
final class PageDrawer implements PageRenderer {
	final EditorTouchHandler2 owner;

	PageDrawer(EditorTouchHandler2 owner) {
		this.owner = owner;
	}

	@Override
	public final boolean drawPage(Canvas canvas, int scrollX, int scrollY, float scale, boolean maskOutPage) {
		if (AppSettings.currentHint == null)
			return false;
		// Clearing honours the clip, so with maskOutPage only the revealed strip is wiped.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas.save();
		canvas.translate(AppSettings.currentHint.getLayoutMode() * AppSettings.scale * scale - scrollX, -scrollY);
		canvas.scale(scale, scale);
		AppSettings.currentHint.document.draw(owner.noteActivity, BrushRegistry.NONE, canvas, owner.editorView.path, scale, true);
		canvas.restore();
		return true;
	}
}
