package com.wm.app.b2b.server;

import java.io.File;

/** Stand-in for the host server's resources: the folders of its packages under the server home. */
public class Resources {
	private final String home;

	Resources(String home) {
		this.home = home;
	}

	public File getPackageDir(String pkg) {
		return new File(home, "packages" + File.separator + pkg);
	}

	public String getPackageConfigDir(String pkg) {
		return getPackageDir(pkg) + File.separator + "config";
	}
}
