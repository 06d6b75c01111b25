package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.coder.IDataBinCoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Stand-in for the adapter runtime that the admin API calls by name. It keeps its adapters,
 * connections, listeners and notifications in memory, loaded from
 * packages/WmART/config/runtime.json under the server home, registers its services with Service
 * and keeps each node in the Namespace, its properties in IRTNODE_PROPERTY as the Base64 of their
 * IDataBinCoder form. A service refuses bad input by throwing. Each load starts afresh.
 */
public class AdapterRuntime {
	/** Adapter type, then its connection factory types, each with its property names. */
	private static Map<String, Map<String, List<String>>> adapters;
	private static List<String> connectionManagerProperties;
	private static final Map<String, Node> nodes = new LinkedHashMap<>();

	/** The data file. */
	private static class Data {
		Map<String, Map<String, List<String>>> adapters;
		List<String> connectionManagerProperties;
		List<Node> nodes;
	}

	/** A node of kind connection, listener, polling or listenerNotification. */
	private static class Node {
		String kind;
		String name;
		String packageName;
		String state;
		JsonObject properties;
		transient IData data;
	}

	public static void load() throws IOException {
		Data data;
		try (Reader reader = new FileReader(Server.getResources().getPackageConfigDir("WmART") + File.separator + "runtime.json")) {
			data = new Gson().fromJson(reader, Data.class);
		}
		adapters = data.adapters;
		connectionManagerProperties = data.connectionManagerProperties;
		nodes.clear();
		Namespace.current().clear();
		for (Node node : data.nodes) {
			node.data = toIData(node.properties);
			save(node);
		}

		Service.register("pub.art:listRegisteredAdapters", in -> result("registeredAdapterList", entries("adapterTypeName", adapters.keySet())));
		Service.register("pub.art.connection:listAdapterConnections", in -> list(in, "connection", "connectionDataList", "connectionAlias"));
		Service.register("pub.art.connection:enableConnection", in -> setState(in, "connection", "connectionAlias", "enabled"));
		Service.register("pub.art.connection:disableConnection", in -> setState(in, "connection", "connectionAlias", "disabled"));
		Service.register("wm.art.dev.connection:createConnectionNode", AdapterRuntime::createConnection);
		Service.register("wm.art.dev.connection:updateConnectionNode", AdapterRuntime::updateConnection);
		Service.register("wm.art.dev.connection:deleteConnectionNode", in -> delete(in, "connection", "connectionAlias"));
		Service.register("wm.art.dev.connection:fetchConnectionMetadata", in -> result("connectionProperties",
				entries("systemName", factoryProperties(get(in, "adapterTypeName"), get(in, "connectionFactoryType")))));
		Service.register("wm.art.dev.connection:fetchConnectionManagerMetadata", in -> result("connectionManagerProperties",
				entries("systemName", connectionManagerProperties)));
		Service.register("wm.art.admin.connection:retrieveConnectionTypes", in -> result("mgdConnTypes",
				entries("connectionFactoryType", adapters.getOrDefault(get(in, "adapterTypeName"), Map.of()).keySet())));
		Service.register("pub.art.listener:listAdapterListeners", in -> list(in, "listener", "listenerDataList", "listenerNodeName"));
		Service.register("pub.art.listener:enableListener", in -> setState(in, "listener", "listenerName", "enabled"));
		Service.register("pub.art.listener:disableListener", in -> setState(in, "listener", "listenerName", "disabled"));
		Service.register("wm.art.dev.listener:deleteListenerNode", in -> delete(in, "listener", "listenerName"));
		Service.register("pub.art.notification:listAdapterPollingNotifications", in -> list(in, "polling", "notificationDataList", "notificationNodeName"));
		Service.register("pub.art.notification:enablePollingNotification", in -> setState(in, "polling", "notificationName", "enabled"));
		Service.register("pub.art.notification:disablePollingNotification", in -> setState(in, "polling", "notificationName", "disabled"));
		Service.register("wm.art.dev.notification:deletePollingNotificationNode", in -> delete(in, "polling", "notificationName"));
		Service.register("wm.art.dev.notification:deleteListenerNotificationNode", in -> delete(in, "listenerNotification", "notificationName"));
	}

	/** A JSON object as an IData: objects nest as IData, other values become strings. */
	public static IData toIData(JsonObject object) {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		for (Map.Entry<String, JsonElement> field : object.entrySet()) {
			JsonElement value = field.getValue();
			IDataUtil.put(cursor, field.getKey(), value.isJsonObject() ? toIData(value.getAsJsonObject())
					: value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString());
		}
		return data;
	}

	private static IData createConnection(IData in) {
		String alias = required(in, "connectionAlias");
		String packageName = required(in, "packageName");
		String adapterType = get(in, "adapterTypeName");
		String factoryType = get(in, "connectionFactoryType");
		factoryProperties(adapterType, factoryType);
		if (nodes.containsKey(alias)) {
			throw new IllegalArgumentException("Alias already in use: " + alias);
		}
		Node node = new Node();
		node.kind = "connection";
		node.name = alias;
		node.packageName = packageName;
		node.state = "disabled";
		node.data = entry("adapterTypeName", adapterType, "connectionFactoryTypeName", factoryType,
				"connectionProperties", IDataUtil.get(in.getCursor(), "connectionSettings"),
				"connectionManagerProperties", IDataUtil.get(in.getCursor(), "connectionManagerSettings"));
		save(node);
		return IDataFactory.create();
	}

	/** Puts each given setting into the node's properties; a null map leaves that part as it was. */
	private static IData updateConnection(IData in) {
		Node node = find(in, "connection", "connectionAlias");
		merge(node.data, "connectionProperties", (IData) IDataUtil.get(in.getCursor(), "connectionSettings"));
		merge(node.data, "connectionManagerProperties", (IData) IDataUtil.get(in.getCursor(), "connectionManagerSettings"));
		save(node);
		return IDataFactory.create();
	}

	private static void merge(IData properties, String key, IData settings) {
		if (settings == null) {
			return;
		}
		IData part = (IData) IDataUtil.get(properties.getCursor(), key);
		if (part == null) {
			part = IDataFactory.create();
			IDataUtil.put(properties.getCursor(), key, part);
		}
		IDataCursor cursor = settings.getCursor();
		while (cursor.next()) {
			IDataUtil.put(part.getCursor(), cursor.getKey(), cursor.getValue());
		}
	}

	/** The property names of an adapter's connection factory type; refuses an unknown one. */
	private static List<String> factoryProperties(String adapterType, String factoryType) {
		Map<String, List<String>> factories = adapters.get(adapterType);
		List<String> names = factories == null ? null : factories.get(factoryType);
		if (names == null) {
			throw new IllegalArgumentException("Unknown connection factory type " + factoryType + " of adapter type " + adapterType);
		}
		return names;
	}

	private static IData list(IData in, String kind, String listKey, String nameKey) {
		String adapterType = get(in, "adapterTypeName");
		List<IData> list = new ArrayList<>();
		for (Node node : nodes.values()) {
			if (node.kind.equals(kind) && Objects.equals(adapterType, get(node.data, "adapterTypeName"))) {
				list.add(entry(nameKey, node.name, "packageName", node.packageName, "state", node.state));
			}
		}
		return result(listKey, list);
	}

	private static IData setState(IData in, String kind, String nameKey, String state) {
		find(in, kind, nameKey).state = state;
		return IDataFactory.create();
	}

	private static IData delete(IData in, String kind, String nameKey) {
		Node node = find(in, kind, nameKey);
		nodes.remove(node.name);
		Namespace.current().deleteNode(NSName.create(node.name));
		return IDataFactory.create();
	}

	/** The node of this kind named by the input; refuses a name it does not hold. */
	private static Node find(IData in, String kind, String nameKey) {
		String name = get(in, nameKey);
		Node node = nodes.get(name);
		if (node == null || !node.kind.equals(kind)) {
			throw new IllegalArgumentException("No " + kind + " named " + name);
		}
		return node;
	}

	private static void save(Node node) {
		nodes.put(node.name, node);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			new IDataBinCoder().encode(bytes, node.data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		IData nodeData = entry("IRTNODE_PROPERTY", Base64.getEncoder().encodeToString(bytes.toByteArray()));
		Namespace.current().putNode(new NSNode(NSName.create(node.name), nodeData));
	}

	private static String get(IData in, String key) {
		return in == null ? null : IDataUtil.getString(in.getCursor(), key);
	}

	private static String required(IData in, String key) {
		String value = get(in, key);
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException("Missing " + key);
		}
		return value;
	}

	private static IData entry(Object... keysAndValues) {
		IData entry = IDataFactory.create();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			IDataUtil.put(entry.getCursor(), (String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return entry;
	}

	private static List<IData> entries(String key, Collection<String> values) {
		return values.stream().map(value -> entry(key, value)).collect(Collectors.toList());
	}

	private static IData result(String key, List<IData> list) {
		return entry(key, list.toArray(new IData[0]));
	}
}
