/*
 * Holds a list of child elements as a single element of type 60, with an optional label kept
 * together with a matrix and an outline path that place it. Moves and transforms go to every child
 * and, when a label is set, to transform and outline as well; transform then recomputes bounds
 * from the children. write emits the label first, then each child followed by the text box of any
 * PolyShape with text. read reverses this, attaching each type-40 record to the PolyShape just
 * before it and turning any TextElement into the label.
 */
package com.selrara.fiinote.core.shape;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.fileops.cache.LoadRequest;
import com.selrara.fiinote.io.DataReader;
import com.selrara.fiinote.io.DataWriter;
import com.selrara.fiinote.io.NodeList;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public final class GroupElement extends Element
{    
	public final LinkedList<Element> children=new LinkedList<Element>();
	
	/**
	 * When there is a label, width and height give its rectangle size and are saved as the text
	 * record's left and top.
	 */
	public int width,height;
	public String label;
	
	public Matrix transform=new Matrix();
	public Path outline=new Path();
	

	public GroupElement() {super(60);}

	
	/**
	 * Bounds come from the non-type-20 children if there are any; type-20 children count only when
	 * no other child exists. Example: children 20 A, 20 B, 30 C, 20 D, 30 E give the union of C
	 * and E.
	 */
	public void updateBounds()
	{
		bounds.setEmpty();
		
		final Iterator<Element> it= this.children.iterator();
		Element e;
		for(;it.hasNext();) {
			e=it.next();
			// type-20 children only count while no other child has been seen
			if(e.type==20) {
				bounds.union(e.bounds);
				continue;
			}
			// At the first other child, the type-20 union gathered so far is discarded and bounds
			// restart from that child.
			bounds.setEmpty();
			bounds.union(e.bounds);
			break;
		}
		for(;it.hasNext();) {
			e=it.next();
			if(e.type!=20) bounds.union(e.bounds);
		}
	}
	@Override public void translate(float dx, float dy)
	{
		for (Element e:children) e.translate(dx,dy);
		bounds.offset(dx, dy);
		// The label matrix and outline move only when a label exists.
		if(label!=null) {
			transform.postTranslate(dx, dy);
			outline.offset(dx, dy);
		}
	}
	@Override public void transform(float scale, float degrees, float dx,float dy,float px,float py,Matrix reusedMatrix)
	{
		for (Element e : children) e.transform(scale, degrees, dx, dy, px,py,reusedMatrix);
		// Bounds are recomputed from the transformed children rather than transformed themselves.
		updateBounds();
		if(label!=null) {
			transform.postScale(scale, scale,px,py);
			transform.postRotate(degrees, px, py);
			transform.postTranslate(dx, dy);
			// reusedMatrix is overwritten with the same scale, rotate and translate step, so the
			// outline gets only this step while transform accumulates it.
			reusedMatrix.setScale(scale, scale, px,py);
			reusedMatrix.postRotate(degrees, px, py);
			reusedMatrix.postTranslate(dx, dy);
			outline.transform(reusedMatrix);
		}
	}
	@Override public void swapWith(Element src)
	{
		GroupElement se=(GroupElement) src;
		RectF tmp=bounds;
		bounds=se.bounds;
		se.bounds=tmp;
		Path tmpp=outline;
		outline=se.outline;
		se.outline=tmpp;
		
		int tmpi=height;
		height=se.height;
		se.height=tmpi;
		tmpi=width;
		width=se.width;
		se.width=tmpi;
		
		String tmps=label;
		label=se.label;
		se.label=tmps;
		
		Matrix tmpm=transform;
		transform=se.transform;
		se.transform=tmpm;
		
		// The children list is final, so children are swapped pair by pair instead; extra children
		// in the longer list keep their state.
		Iterator<Element> it=se.children.iterator();
		for (Element e:children) {
			if(!it.hasNext()) break;
			it.next().swapWith(e);
		}
	}

	@Override
	public void write(DataWriter writer,float[] buffer) throws IOException {
		// The record count is every child, plus one for the label and one per PolyShape with text,
		// since that text box is written as a record of its own.
		int tooltip=0;
		if(label!=null) tooltip=1;
		for(Element c : children) {
			if(   c instanceof PolyShape
			   && ((PolyShape) c).hasText() )
				++tooltip;
		}
		
		writer.writeLength(children.size()+tooltip);
		if(label!=null) {
			// The label is written as a TextElement record, with width and height carried in left
			// and top.
			TextElement te=new TextElement();
			te.text=label;
			te.left=width;
			te.top=height;
			te.transform.set(transform);
			writer.writeLength(te.type);
			te.write(writer, buffer);
		}
		for(Element child : children)
		{
			writer.writeLength(child.type);
			child.write(writer, buffer);
			
			if(   child instanceof PolyShape
			   && ((PolyShape) child).hasText() ) {
				// Type 40 marks the PolyShape's text box, written right after its owner.
				writer.writeLength(40);
				((PolyShape) child).text.write(writer, buffer);
			}
		}
	}
	
	/**
	 * Returns Integer.MAX_VALUE for types 12 and 20; otherwise adds the element's text length, if
	 * any, to count. Example: a type-40 box with text of length 5 and count 3 gives 8.
	 */
	public static int lengthOf(final Element e,int count) {
		if(e.type==12 || e.type==20)
			return Integer.MAX_VALUE;
		if(e.type==40)
			count+=((TextBox2) e).text.length();
		else if(   e instanceof PolyShape
				&& ((PolyShape) e).hasText() )
			count+=((PolyShape) e).text.text.length();
		
		return count;
	}
	@Override
	public void read(String bookId,String page_id,DataReader reader,int version,boolean readOnly, final LoadRequest r,float[] rect,int flags,final Paint.FontMetricsInt buffer) throws IOException
	{
		TextElement tooltip = null;
		PolyShape anchor = null;
		Element child;
		boolean add=true;
		// The child count is a single byte.
		final int count=reader.readByte();
		for(int i=0;i<count;++i)
		{
			if((child=(Element)Element.readElement(bookId,page_id,reader,version,readOnly,r,rect,flags,buffer))==null) continue;
			// A TextElement becomes the label; if there are several, the last one wins.
			if(child instanceof TextElement) {
				tooltip=(TextElement) child;
				continue;
			}
			add=true;
			// For the child right after a PolyShape with text, a type-40 record becomes that
			// shape's text and is not added as a child; any other record clears the shape's text.
			if(anchor!=null) {
				if(child.type==40) {
					anchor.text=(TextBox2) child;
					add=false;
				}
				else anchor.text=null;
				anchor=null;
			}
			
			if(add) {
				this.children.add(child);
				if(   child instanceof PolyShape
				   && ((PolyShape) child).text!=null )
					anchor=((PolyShape) child);
			}
		}
		this.updateBounds();
		if(tooltip!=null) {
			label=tooltip.text;
			width=tooltip.left;
			height=tooltip.top;
			transform.set(tooltip.transform);
			// The outline is rebuilt as the rectangle 0,0,width,height mapped through the label
			// matrix.
			outline.rewind();
			outline.addRect(0, 0, width, height, Path.Direction.CCW);
			outline.transform(transform);
		}
	}
	@Override
	public float[] getMatrixValues() {
		return null;
	}
	@Override
	public void release(NodeList o,boolean editMode)
	{
		for (Element e : children) e.release(o, editMode);
	}
	
	@Override
	public Element duplicate(Context c,String page_id,String oldId) {
		// Children are duplicated one by one, and bounds, matrix and outline get new copies.
		final GroupElement out=new GroupElement();
		for(Element e : children) out.children.add(e.duplicate(c, page_id, oldId));
		out.bounds=new RectF(bounds);
		out.label=label;
		out.width=width;
		out.height=height;
		out.transform.set(transform);
		out.outline=new Path(outline);
		return out;
	}
}
