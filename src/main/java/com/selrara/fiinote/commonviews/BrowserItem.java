/*
 * Holds the data for one browser cell. Each constructor fills only the fields for its kind of
 * entry (a resource id, plain text, an alarm, a grid cell or a note entry) and leaves the rest at
 * their defaults.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.notes.Alarm;
import com.selrara.fiinote.notes.NoteEntry;

public final class BrowserItem
{
	public String label;
	public String title;
	public String subtitle;
	public String text;
	public Alarm styleRef;
	public NoteEntry source;
	public int resId, cellX, cellY;
	public int cellWidth;
	public int cellHeight;
	public boolean checked;
  public BrowserItem(int resourceId)
	{
  	resId = resourceId;
	}
  public BrowserItem(String text_)
  {
    text = text_;
  }
	public BrowserItem(String label_, String subtitle_, int w, int h, int posX, int posY)
	{
		label = label_;
		subtitle = subtitle_;
		cellWidth=w;
		cellHeight=h;
		cellX = posX;
		cellY = posY;
	}
  public final boolean isTextMissing() {
    return text==null;
  }
  public BrowserItem(Alarm alarm) {
    styleRef = alarm;
  }
	public BrowserItem(NoteEntry entry, boolean checked_)
	{
		// A null entry throws here, because its fileName is read.
		source = entry;
		label = entry.fileName;
		subtitle = entry.folder;
		checked = checked_;
	}
	 @Override public final boolean equals(Object o)
	    {
	        if(this == o){
	            return true;
	        }
	        if(!(o instanceof BrowserItem)) {
	            return false;
	        }

	        final BrowserItem item = (BrowserItem) o;
	        // Two distinct items are equal only when both wrap the same NoteEntry instance, so
	        // items without a source equal only themselves.
	        return source != null && source == item.source;
	    }
}
