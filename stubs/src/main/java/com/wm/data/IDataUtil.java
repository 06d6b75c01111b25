package com.wm.data;

/**
 * Stand-in for the host server's IDataUtil: keyed access to an IData through its cursor.
 */
public class IDataUtil {

	public static void put(IDataCursor cursor, String key, Object value) {
		cursor.entries.put(key, value);
	}

	public static Object get(IDataCursor cursor, String key) {
		return cursor.entries.get(key);
	}

	public static String getString(IDataCursor cursor, String key) {
		Object value = get(cursor, key);
		return value == null ? null : value.toString();
	}

	public static IData[] getIDataArray(IDataCursor cursor, String key) {
		return (IData[]) get(cursor, key);
	}
}
