package com.wm.pkg.art.externalization;

import java.io.File;

/**
 * Names of the folders and files that hold a package's namespace nodes.
 */
public class DynamicVariablesConstants {

	/** The namespace folder of a package, between separators. */
	public static final String NS_DIRECTORY = File.separator + "ns" + File.separator;

	/** The file that holds a node's definition, after a separator. */
	public static final String NODE_NDF_FILE = File.separator + "node.ndf";
}
