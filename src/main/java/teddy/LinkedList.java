package teddy;

import java.util.Enumeration;

/**
 * A list that is also read as an enumeration: elements() enumerates it, and nextElement() walks a
 * cursor of its own round the list.
 */
public class LinkedList extends java.util.LinkedList {
	private int cursor;

	public void append(Object o) {
		add(o);
	}

	public Enumeration elements() {
		return java.util.Collections.enumeration(this);
	}

	public Object nextElement() {
		return get(cursor++ % size());
	}
}
