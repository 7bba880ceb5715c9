/*
 * Keeps a doubly linked chain of ListNode objects, linked through the nodes' own prev and next
 * fields. Every method updates head, tail and size by hand. Nodes are linked in place and never
 * copied, and head and tail are both null when the list is empty.
 */
package com.selrara.fiinote.io;

/**
 * Doubly linked list of ListNode elements.
 *
 */
public class NodeList {
	public ListNode head, tail;
	public int size;

	/**
	 * Splices the chain of imports in front without copying it; imports keeps its own fields, so
	 * both lists then point at the same nodes.
	 */
	public final void prependAll(NodeList imports) {
		if (imports.size == 0)
			return;

		ListNode oldHead = head;

		head = imports.head;
		imports.tail.next = oldHead;

		if (oldHead != null) {
			oldHead.prev = imports.tail;
		} else {
			tail = imports.tail;
		}

		size += imports.size;
	}

	public final void addAll(NodeList imports) {
		if (imports.size == 0)
			return;

		if (head == null) {
			head = imports.head;
			tail = imports.tail;
			size = imports.size;
		} else {
			tail.next = imports.head;
			imports.head.prev = tail;
			tail = imports.tail;
			size += imports.size;
		}

	}

	public final void remove(ListNode t) {
		if (head == null)
			return;

		// A node with no links is removed only when it is the single element; otherwise it is
		// taken as not being in this list.
		if (t.next == null && t.prev == null) {
			if (head == t) {
				head = tail = null;
				size = 0;
			}

			return;
		}

		if (t.prev != null) {
			t.prev.next = t.next;
		} else {
			if (head == t) {
				head = t.next;
			} else {
				return;
			}
		}

		if (t.next != null) {
			t.next.prev = t.prev;
		} else {
			if (tail == t) {
				tail = t.prev;
			} else {
				return;
			}
		}

		t.prev = t.next = null;

		size--;
	}

	public final void addFirst(ListNode s) {
		if (head == null) {
			head = tail = s;
			size = 1;
			s.next = s.prev = null;
		} else {
			head.prev = s;
			s.next = head;
			s.prev = null;
			head = s;
			size++;
		}
	}

	public final void addLast(ListNode s) {
		if (head == null) {
			head = tail = s;
			size = 1;
			s.next = s.prev = null;
		} else {
			tail.next = s;
			s.prev = tail;
			s.next = null;
			tail = s;
			size++;
		}
	}

	public final int indexOf(ListNode s) {
		ListNode h = head;
		int i = 0;
		while (h != null) {
			if (h == s)
				return i;
			h = h.next;
			i++;
		}

		return -1;
	}

	/**
	 * Index 0 prepends and index size appends. Any other index goes through nodeAt, so an index
	 * out of range gives false, as with index 5 in a three-node list.
	 */
	public final boolean insertAt(int at, ListNode s) {
		if (at == 0) {
			addFirst(s);
		} else if (at == size) {
			addLast(s);
		} else {
			ListNode sF = nodeAt(at);
			if (sF == null) {
				return false;
			} else {
				insertBefore(sF, s);
			}
		}

		return true;
	}

	public final void insertBefore(ListNode l, ListNode s) {
		if (head == l) {
			head = s;
		}

		s.next = l;
		s.prev = l.prev;
		if (s.prev != null) {
			s.prev.next = s;
		}

		l.prev = s;
		++size;
	}

	public final void insertAfter(ListNode l, ListNode s) {
		if (tail == l) {
			tail = s;
		}

		s.prev = l;
		s.next = l.next;
		if (s.next != null) {
			s.next.prev = s;
		}

		l.next = s;
		++size;
	}

	/**
	 * Returns null for a negative index or for any index of size or more, because the walk then
	 * stops short or runs past the tail.
	 */
	public final ListNode nodeAt(int at) {
		int test = 0;
		ListNode h = head;
		while (h != null && test < at) {
			h = h.next;
			test++;
		}

		if (test != at)
			return null;

		return h;
	}

	public final void truncateFrom(ListNode node) {
		if (node == null)
			return;

		if (node == head) {
			clear();
			return;
		}

		// Counts node and every node after it, so cutting a five-node list at index 3 removes two
		// nodes and leaves size 3.
		int count = 0;
		ListNode t = node;
		while (t != null) {
			t = t.next;
			++count;
		}

		size -= count;
		tail = node.prev;
		tail.next = null;
	}

	public void clear() {
		head = tail = null;
		size = 0;
	}
}
