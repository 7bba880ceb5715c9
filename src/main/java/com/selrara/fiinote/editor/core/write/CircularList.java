/*
 * Keeps TextStyleState nodes in a circular doubly linked ring through their own previous and next
 * fields, with head as the newest node. append places each node after head like a flowing row of
 * runs, with its x offset in width and its row offset in ascent, and evicts same-row nodes it
 * overlaps. A null previous marks a node as outside the ring.
 */
package com.selrara.fiinote.editor.core.write;

import com.selrara.fiinote.text.TextStyleState;

public final class CircularList{
	
	protected TextStyleState head;//last added element
	

	
	/**
	 * Links a copy of refElem between refElem and its previous node, making the copy head when
	 * refElem is head; returns null when the ring is empty or refElem is not found.
	 */
	public final TextStyleState insertAfter(TextStyleState refElem) {
		if(head!=null){
			TextStyleState n;
			if(head!=head.previous){
				if(head==refElem) {
					n=refElem.copy();
					n.next=head;
					n.previous=head.previous;
					n.previous.next=n;		
					head.previous=n;
					head=n;
					return head;
				}
				for(TextStyleState p=head.previous;p!=head;p=p.previous){
					if(p==refElem) {
						n=refElem.copy();
						n.next=p;
						n.previous=p.previous;
						n.previous.next=n;		
						p.previous=n;
						return n;
					}
				}
				return null;
			}
			if(head==refElem) {
				n=refElem.copy();
				head.previous=n;
				head.next=n;
				n.next=n.previous=head;
				head=n;
				return head;
			}
		}
		return null;
	}
	
	public final void clear() {
		if(head==null) return;
		TextStyleState n;
		// Only previous links are cleared, which is exactly what remove tests to treat a node as
		// detached.
		for(TextStyleState p=head.previous;p!=head;p=n){
			n=p.previous;
			p.previous=null;
		}
		head.previous=null;
		head=null;
	}
	
	public final boolean append(TextStyleState last,int parentWidth,int ascent,int descent,int hSpacing,TextStyleState anchor){
		if(head==null){
			last.width=0;
			last.ascent=0;
			head=last;
			head.previous=last;
			head.next=last;
		}else{
			// With head.width 10, run width 20, scale 1 and hSpacing 2 this gives 32; if 32 plus
			// this run and spacing passes parentWidth, the run wraps to x 0 one descent lower, or
			// to row 0 past ascent.
			last.width=(int)(head.width+head.run.getScaledWidth()*head.scale+hSpacing);
			if((int)(last.width+last.run.getScaledWidth()*last.scale +hSpacing)>parentWidth){
				last.width=0;
				last.ascent=head.ascent+descent;
				if(last.ascent+descent>ascent) last.ascent=0;
			}else {
				last.ascent=head.ascent;
			}
			if(head!=head.previous){
				boolean flag=false;
				for(TextStyleState n,p=head.previous;p!=head;p=n){
					n=p.previous;
					// Stops at the first miss after a run of overlaps; an overlapping anchor
					// returns false before last is linked.
					if(p.ascent==last.ascent&&p.width<(int)(last.width+last.run.getScaledWidth()*last.scale +hSpacing)&&(int)(p.width+p.run.getScaledWidth()*p.scale +hSpacing)>last.width) {
						if(p == anchor) return false;
						remove(p);
						flag=true;
					}else if(flag) break;
				}
				
				
				last.next=head;
				last.previous=head.previous;
				last.previous.next=last;
				head.previous=last;
				head=last;
			}else {
				head.previous=last;
				head.next=last;
				last.next=last.previous=head;
				head=last;
			}
		}
		return true;
	}
	
	public final void remove(TextStyleState current){
		// Detached nodes are ignored; a self-linked head was the only node, so the ring becomes
		// empty.
		if(current.previous==null) return;
		if(current == head)head=current.next;
		if(current==head) head=null;
		else {
			current.next.previous=current.previous;
			current.previous.next=current.next;
		}
		current.previous=null;
	}

}
