package com.selrara.fiinote.io;

/**
 * Linked list node.
 *
 */
public class ListNode {
	public transient ListNode prev, next;
}
