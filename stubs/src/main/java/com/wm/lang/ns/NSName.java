package com.wm.lang.ns;

/** Stand-in for the host server's NSName: the full name of a namespace node or service. */
public class NSName {
	private final String fullName;

	private NSName(String fullName) {
		this.fullName = fullName;
	}

	public static NSName create(String fullName) {
		return new NSName(fullName);
	}

	public String toString() {
		return fullName;
	}
}
