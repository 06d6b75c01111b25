package com.softwareag.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.io.Serializable;

/**
 * Stand-in for the host server's IDataMap: a map view on an IData, itself an IData, with typed
 * getters.
 */
public class IDataMap implements IData, Serializable {
	private final IData data;

	public IDataMap() {
		this(null);
	}

	public IDataMap(IData data) {
		this.data = data == null ? IDataFactory.create() : data;
	}

	public IDataCursor getCursor() {
		return data.getCursor();
	}

	public void put(String key, Object value) {
		IDataUtil.put(getCursor(), key, value);
	}

	public String getAsString(String key) {
		return IDataUtil.getString(getCursor(), key);
	}

	/** A Boolean, or the strings true and false; null when the key is absent. */
	public Boolean getAsBoolean(String key) {
		Object value = IDataUtil.get(getCursor(), key);
		return value == null || value instanceof Boolean ? (Boolean) value : Boolean.valueOf(value.toString());
	}

	public IData getAsIData(String key) {
		return (IData) IDataUtil.get(getCursor(), key);
	}
}
