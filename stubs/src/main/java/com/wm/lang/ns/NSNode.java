package com.wm.lang.ns;

import com.wm.data.IData;

/** Stand-in for the host server's NSNode: a namespace node with its data. */
public class NSNode {
	private final NSName name;
	private final IData data;

	public NSNode(NSName name, IData data) {
		this.name = name;
		this.data = data;
	}

	public NSName getNSName() {
		return name;
	}

	public IData getAsData() {
		return data;
	}
}
