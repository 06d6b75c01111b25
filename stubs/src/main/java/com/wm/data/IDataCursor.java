package com.wm.data;

import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the host server's IDataCursor: a view on the entries of one IData, read in their
 * order with next, getKey and getValue.
 */
public class IDataCursor {
	final Map<String, Object> entries;
	private Iterator<Map.Entry<String, Object>> iterator;
	private Map.Entry<String, Object> current;

	IDataCursor(Map<String, Object> entries) {
		this.entries = entries;
	}

	public boolean next() {
		if (iterator == null) {
			iterator = entries.entrySet().iterator();
		}
		current = iterator.hasNext() ? iterator.next() : null;
		return current != null;
	}

	public String getKey() {
		return current.getKey();
	}

	public Object getValue() {
		return current.getValue();
	}
}
