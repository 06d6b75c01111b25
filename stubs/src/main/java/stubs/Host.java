package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.is.admin.anno.ResourceOperation;
import com.softwareag.util.IDataMap;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the host server's admin framework: serves the REST operations of the resource
 * classes named as arguments on localhost, port from the system property port (default 5555),
 * over the adapter runtime stand-in. A request goes to the operation whose method and url template
 * match; its path variables, query parameters and JSON body fields make the input map, and the
 * returned map is written as JSON.
 */
public class Host {

	public static void main(String[] args) throws Exception {
		AdapterRuntime.load();
		int port = Integer.getInteger("port", 5555);
		start(port, args);
		System.out.println("Serving the admin API on http://localhost:" + port + "/admin/adapters/");
	}

	public static HttpServer start(int port, String... resourceClassNames) throws Exception {
		List<Object> resources = new ArrayList<>();
		for (String name : resourceClassNames) {
			resources.add(Class.forName(name).getConstructor().newInstance());
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> answer(exchange, resources));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, List<Object> resources) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			for (Object resource : resources) {
				for (Method method : resource.getClass().getMethods()) {
					ResourceOperation operation = method.getAnnotation(ResourceOperation.class);
					IDataMap in = operation != null && operation.method().equals(exchange.getRequestMethod()) ? match(operation.url(), path) : null;
					if (in != null) {
						read(exchange, in, operation.expandable());
						write(exchange, 200, toJson(method.invoke(resource, in)));
						return;
					}
				}
			}
			write(exchange, 404, error("No operation for " + exchange.getRequestMethod() + " " + path));
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			write(exchange, cause instanceof AdminAPIException ? ((AdminAPIException) cause).getStatus() : 500, error(cause.getMessage()));
		} catch (IllegalAccessException | RuntimeException e) {
			write(exchange, 400, error(e.getMessage()));
		}
	}

	/** The path variables of a url template that matches the path segment by segment, else null. */
	private static IDataMap match(String template, String path) {
		String[] wanted = segments(template);
		String[] given = segments(path);
		if (wanted.length != given.length) {
			return null;
		}
		IDataMap in = new IDataMap();
		for (int i = 0; i < wanted.length; i++) {
			if (wanted[i].startsWith("{")) {
				in.put(wanted[i].substring(1, wanted[i].length() - 1), given[i]);
			} else if (!wanted[i].equals(given[i])) {
				return null;
			}
		}
		return in;
	}

	private static String[] segments(String path) {
		return path.replaceAll("^/+|/+$", "").split("/+");
	}

	/** Adds the query parameters and the JSON body's fields; an expandable operation always gets expand. */
	private static void read(HttpExchange exchange, IDataMap in, boolean expandable) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String parameter : query.split("&")) {
				String[] pair = parameter.split("=", 2);
				in.put(URLDecoder.decode(pair[0], UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], UTF_8) : "");
			}
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
		if (!body.isBlank()) {
			IDataCursor fields = AdapterRuntime.toIData(JsonParser.parseString(body).getAsJsonObject()).getCursor();
			while (fields.next()) {
				in.put(fields.getKey(), fields.getValue());
			}
		}
		if (expandable) {
			in.put("expand", "true".equals(in.getAsString("expand")));
		}
	}

	private static JsonElement toJson(Object value) {
		if (value instanceof IData) {
			JsonObject object = new JsonObject();
			IDataCursor cursor = ((IData) value).getCursor();
			while (cursor.next()) {
				object.add(cursor.getKey(), toJson(cursor.getValue()));
			}
			return object;
		}
		if (value instanceof Object[] || value instanceof Collection) {
			JsonArray array = new JsonArray();
			for (Object item : value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value)) {
				array.add(toJson(item));
			}
			return array;
		}
		return new Gson().toJsonTree(value);
	}

	private static JsonObject error(String message) {
		JsonObject error = new JsonObject();
		error.addProperty("error", message);
		return error;
	}

	private static void write(HttpExchange exchange, int status, JsonElement json) throws IOException {
		byte[] bytes = json.toString().getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
