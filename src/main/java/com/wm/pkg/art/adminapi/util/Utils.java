/*
 * Builds a file path for a node inside a server package's directory from the package name and the
 * dotted node name.
 */
package com.wm.pkg.art.adminapi.util;

import com.wm.app.b2b.server.Server;
import com.wm.pkg.art.externalization.DynamicVariablesConstants;
import com.wm.pkg.art.externalization.DynamicVariablesUtils;

import java.io.File;

public class Utils {

	public static String constructFilePath(String pkgName, String nodeName) {
		// Dots in the trimmed node name become File.separator, so each namespace segment maps to a
		// nested directory.
		return Server.getResources().getPackageDir(pkgName)+ DynamicVariablesConstants.NS_DIRECTORY + DynamicVariablesUtils.omitLastToken(nodeName).replace(".", File.separator) + DynamicVariablesConstants.NODE_NDF_FILE;
	}
}
