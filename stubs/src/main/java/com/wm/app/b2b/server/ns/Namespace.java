package com.wm.app.b2b.server.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host server's namespace: the nodes it holds, by full name. */
public class Namespace {
	private static final Namespace current = new Namespace();
	private final Map<String, NSNode> nodes = new HashMap<>();

	public static Namespace current() {
		return current;
	}

	/** The node of that name, or null when there is none. */
	public NSNode getNode(NSName name) {
		return nodes.get(name.toString());
	}

	public void putNode(NSNode node) {
		nodes.put(node.getNSName().toString(), node);
	}

	public void deleteNode(NSName name) {
		nodes.remove(name.toString());
	}

	public void clear() {
		nodes.clear();
	}
}
