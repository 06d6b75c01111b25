package com.wm.data;

/**
 * Stand-in for the host server's IData: an ordered document of keyed values, read and written
 * through its cursor.
 */
public interface IData {
	IDataCursor getCursor();
}
