/*
 * Decides, on the handler's thread, when a finished page load is shown in the editor. Each message
 * carries what 0 for a loaded page or 1 for a failed one, arg1 for the load time in milliseconds,
 * and a LoadMessage as obj. A result is dropped unless its id matches PageCache's request counter,
 * so only the newest request is shown. A fast load while the scroll layout state is non-zero is
 * delayed through PostLoadRunnable so that it appears after a minimum wait.
 */
package com.selrara.fiinote.fileops.cache;

import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.core.shape.Element;
import com.selrara.fiinote.core.shape.GroupElement;
import com.selrara.fiinote.core.shape.PolyShape;
import com.selrara.fiinote.core.shape.TextBox2;
import com.selrara.fiinote.fileops.NoteFile;
import com.selrara.fiinote.text.EquationSpan;

import java.util.Iterator;

final class CacheHandler extends Handler
{

	final PageLoadController owner;

	CacheHandler(PageLoadController pageloadcontroller)
	{
		super();
		owner = pageloadcontroller;
	}

	@Override
	public final void handleMessage(Message message)
	{
		// Message codes other than 0 and 1 are ignored.
		if(message.what != 0 && message.what != 1)
			return;
		LoadMessage loadmessage = (LoadMessage)message.obj;
		// A later enqueue has raised the counter, so this result belongs to a page that is no
		// longer wanted.
		if(PageCache.getInstance().getRequestCount() != loadmessage.id)
			return;
		boolean flag;
		// The lightness check runs only for loads of 300 ms or less while the scroll state is not
		// 0; in every other case flag is true.
		if(message.arg1 <= 300 && owner.editor.scrollLayout.getState() != 0)
		{
			// a light page (few shapes, little text, no element of type 9 or 12) gets the short delay
			NoteFile page = loadmessage.page;
			flag = false;
			check:
			{
				// A page with a background or more than 20 document elements counts as heavy.
				if(page.document.background != null || page.document.size > 20)
					break check;
				if(page.text != null)
				{
					if(page.text.length() > 1000)
						break check;
					if(((EquationSpan[])page.text.getSpans(0, page.text.length(), EquationSpan.class)).length > 50)
						break check;
				}
				int shapeCount = page.document.size;
				if(shapeCount > 500)
					break check;
				// textLength adds text box and shape text, looking one level into groups; more
				// than 100 characters makes the page heavy.
				int textLength = 0;
				for(Element element = (Element)page.document.head; element != null; element = (Element)element.next)
				{
					if(element.type == 9 || element.type == 12)
						break check;
					if(element.type == 60)
					{
						// A group's children count towards the 500-element limit.
						shapeCount += ((GroupElement)element).children.size();
						if(shapeCount > 500)
							break check;
						for(Iterator iterator = ((GroupElement)element).children.iterator(); iterator.hasNext();)
						{
							Element child = (Element)iterator.next();
							if(child.type == 9 || child.type == 12)
								break check;
							if(child.type == 40)
							{
								textLength += ((TextBox2)child).text.length();
								if(textLength > 100)
									break check;
							} else
							if((child instanceof PolyShape) && ((PolyShape)child).hasText())
							{
								textLength += ((PolyShape)child).text.text.length();
								if(textLength > 100)
									break check;
							}
						}
					} else
					if(element.type == 40)
					{
						textLength += ((TextBox2)element).text.length();
						if(textLength > 100)
							break check;
					} else
					if((element instanceof PolyShape) && ((PolyShape)element).hasText())
					{
						textLength += ((PolyShape)element).text.text.length();
						if(textLength > 100)
							break check;
					}
				}
				// This is reached only when no check has broken out, which marks the page as
				// light.
				flag = true;
			}
		} else
		{
			flag = true;
		}
		// The page shows at once if the load took more than 300 ms, the scroll state is 0, or a
		// light page took more than 100 ms. Otherwise a light page waits 120 - arg1 and a heavy
		// page waits 350 - arg1. For example, at 40 ms a light page waits 80 ms and a heavy one
		// 310 ms, so each appears about 120 or 350 ms after the request's start time.
		if(message.arg1 > 300 || owner.editor.scrollLayout.getState() == 0 || message.arg1 > 100 && flag)
			owner.editor.showPage(loadmessage.page, message.what == 1, loadmessage.position, loadmessage.title, loadmessage.count, loadmessage.loaded);
		else
			owner.editor.scrollLayout.postDelayed(new PostLoadRunnable(this, loadmessage, message.what), flag ? 120 - message.arg1 : 350 - message.arg1);

	}
}
