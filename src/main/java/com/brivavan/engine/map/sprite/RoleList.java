/*
 * A singly linked list of map roles threaded through Role.next; add appends without duplicates and
 * remove unlinks, and both may be called during a walk.
 */
package com.brivavan.engine.map.sprite;

/**
 * The roles on a map, linked through Role.next. Callers walk it with
 * {@code for (Role r = list.start; r != null; r = r.next)} and may remove the role they are on.
 */
public class RoleList {
	public Role start;

	/**
	 * Appends r at the end; a role added during a walk is reached by that walk too. A role already
	 * in the list stays where it is.
	 */
	public void add(Role r) {
		if (start == null) {
			r.next = null;
			start = r;
			return;
		}
		Role last = start;
		while (true) {
			// The duplicate check walks the whole list, so each add costs one pass.
			if (last == r) {
				return;
			}
			if (last.next == null) {
				break;
			}
			last = last.next;
		}
		// r.next is cleared first, as r may still carry a link from an earlier list.
		r.next = null;
		last.next = r;
	}

	/**
	 * Unlinks r but leaves r.next as it is, so a walk standing on r goes on with the role after it.
	 * A role that is not in the list is ignored.
	 */
	public void remove(Role r) {
		if (start == null) {
			return;
		}
		if (start == r) {
			start = r.next;
			return;
		}
		for (Role p = start; p.next != null; p = p.next) {
			if (p.next == r) {
				p.next = r.next;
				return;
			}
		}
	}
}
