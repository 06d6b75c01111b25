package com.wm.pkg.art.externalization;

/**
 * Helpers for namespace node names.
 */
public class DynamicVariablesUtils {

	/**
	 * The name without its last token, the part after its last ':' or '.'; a name of one token
	 * gives an empty string.
	 */
	public static String omitLastToken(String name) {
		// Whichever separator comes last wins: "orders.db:ordersConn" gives "orders.db", and
		// "a:b.c" gives "a:b".
		int last = Math.max(name.lastIndexOf(':'), name.lastIndexOf('.'));
		return last < 0 ? "" : name.substring(0, last);
	}
}
