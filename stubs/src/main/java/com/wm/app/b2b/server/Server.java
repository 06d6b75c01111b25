package com.wm.app.b2b.server;

/**
 * Stand-in for the host server: its resources live under the server home named by the system
 * property server.home (default stubs/server).
 */
public class Server {

	public static Resources getResources() {
		return new Resources(System.getProperty("server.home", "stubs/server"));
	}
}
