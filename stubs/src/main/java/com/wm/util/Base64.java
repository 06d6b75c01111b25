package com.wm.util;

/** Stand-in for the host server's Base64: hands on to java.util.Base64. */
public class Base64 {

	public static byte[] decode(byte[] encoded) {
		return java.util.Base64.getDecoder().decode(encoded);
	}
}
