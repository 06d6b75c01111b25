/*
 * Checks that Utils.constructFilePath builds a node's node.ndf path from the server home, the
 * package, the ns folder and the folders of the node name; the home is stubs/server when
 * server.home is unset.
 */
package com.wm.pkg.art.adminapi.util;

import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;

class UtilsTest {

	@Test
	void constructFilePathPointsAtTheFolderNodeOfTheNodeName() {
		// For orders.db:ordersConn the folders are orders and db: the part before ':' split at
		// '.', without the final ordersConn.
		String expected = String.join(File.separator, "stubs", "server", "packages", "OrdersPkg", "ns", "orders", "db", "node.ndf");
		assertEquals(expected, Utils.constructFilePath("OrdersPkg", "orders.db:ordersConn"));
	}
}
