package com.wm.data;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host server's IDataFactory: creates an empty IData that keeps its keys in the
 * order they were first put.
 */
public class IDataFactory {

	public static IData create() {
		return new Document();
	}

	private static class Document implements IData, Serializable {
		private final Map<String, Object> entries = new LinkedHashMap<>();

		public IDataCursor getCursor() {
			return new IDataCursor(entries);
		}
	}
}
