package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;

import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Stand-in for the host server's service invoker: calls the service registered under a name. A
 * service refuses its input by throwing.
 */
public class Service {
	private static final Map<String, UnaryOperator<IData>> services = new HashMap<>();

	public static void register(String name, UnaryOperator<IData> service) {
		services.put(name, service);
	}

	public static IData doInvoke(NSName name, IData input) throws Exception {
		UnaryOperator<IData> service = services.get(name.toString());
		if (service == null) {
			throw new Exception("Service not found: " + name);
		}
		return service.apply(input);
	}
}
