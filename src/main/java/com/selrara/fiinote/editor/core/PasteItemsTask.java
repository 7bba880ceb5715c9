/*
 * Copies the children of a page into the current document on a background thread. Each copy is
 * selected and counted in SelectionHandler, and the document is marked dirty. onResult then
 * refreshes the page, redraws when already in mode 4 or switches to mode 4 otherwise, and shows a
 * hint.
 */
package com.selrara.fiinote.editor.core;

import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.Page;
import com.selrara.fiinote.dialog.BackgroundTask;
import com.selrara.fiinote.fileops.AppSettings;

final class PasteItemsTask implements BackgroundTask
{

	final SelectionHandler handler;
	private final Page rootItem;
	private final String path;
	private final String name;

	PasteItemsTask( SelectionHandler selectionHandler, Page rootItem, String path, String name )
	{
		handler = selectionHandler;
		this.rootItem = rootItem;
		this.path = path;
		this.name = name;
	}

	@Override
	public final Object runInBackground()
	{
		// Converts the visible area to page coordinates. Scroll is divided by scale, less the
		// layout-mode margin; width is owner.selectionEnd and height is owner.scrollPosition, each
		// divided by zoom and scale.
		float scale = AppSettings.currentHint.getScale( handler.note.selectionEnd );
		float x1 = handler.editor.getScrollX() / scale - AppSettings.currentHint.getLayoutMode()
				* AppSettings.scale;
		float y1 = handler.editor.getScrollY() / scale;
		float x2 = x1 + handler.note.selectionEnd / handler.editor.zoom / scale;
		float y2 = y1 + handler.note.scrollPosition / handler.editor.zoom / scale;
		float offsetX = 0;
		float offsetY = 0;
		float space = 10 * AppSettings.scale;
		// When the source's top-left corner, moved in by space, lies inside the visible area,
		// copies shift by space so they sit just off the originals. Otherwise the group's minimum
		// corner moves to the visible top-left. Example: x1 100 and minX 500 give offsetX -400.
		if ( !( rootItem.minX + space > x1 && rootItem.minX + space < x2
				&& rootItem.minY + space > y1 && rootItem.minY + space < y2 ) )
		{
			offsetX = x1 - rootItem.minX;
			offsetY = y1 - rootItem.minY;
		}
		else
		{
			offsetX = space;
			offsetY = space;
		}
		// Pending history work is cancelled before any copy is added to the document.
		handler.note.historyHolder.cancelPending();
		for ( Element child = (Element) rootItem.head; child != null; child = (Element) child.next )
		{
			Element newElem = child.duplicate( handler.note, path, name );
			newElem.translate( offsetX, offsetY );
			newElem.selected = true;
			// Type 20 elements count in selectedSpecialCount as well as selectedCount.
			if ( newElem.type == 20 )
				handler.selectedSpecialCount++;
			handler.selectedCount++;
			AppSettings.currentHint.document.addElement( newElem );
		}
		AppSettings.currentHint.document.markDirty();
		AppSettings.pageChanged = true;
		return true;
	}

	@Override
	public final void onResult( Object result )
	{
		Boolean bResult = (Boolean) result;
		if ( bResult != null && bResult )
		{
			handler.editor.pageView.refreshBitmap();
			if ( handler.note.activeTarget == 4 )
			{
				handler.editor.invalidate();
			}
			else
			{
				handler.note.onModeChanged( 4, true );
			}
			Toast.makeText( handler.note, R.string.insert_pic_hint, Toast.LENGTH_LONG )
					.show();
		}
	}
}
