package stubs;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;

class HostTest {
	private final HttpClient client = HttpClient.newHttpClient();
	private URI base;

	private String call(String method, String path, String body, int status) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(base.resolve(path)).method(method, HttpRequest.BodyPublishers.ofString(body)).build();
		HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
		assertEquals(status, response.statusCode(), response.body());
		return response.body();
	}

	@Test
	void servesTheResourcesOperationsOverHttp() throws Exception {
		AdapterRuntime.load();
		HttpServer server = Host.start(0, "com.wm.pkg.art.adminapi.res.connections.ConnectionResource",
				"com.wm.pkg.art.adminapi.res.notifications.NotificationResource");
		try {
			base = URI.create("http://localhost:" + server.getAddress().getPort());
			call("POST", "/admin/adapters/connection/", "{\"connectionAlias\": \"files.inbox:outboxConn\", \"packageName\": \"FilesPkg\","
					+ " \"adapterTypeName\": \"SampleFileAdapter\", \"connectionFactoryType\": \"sample.file.FolderConnection\","
					+ " \"connectionSettings\": {\"directory\": \"/tmp/out box\"}}", 200);
			assertEquals("{\"connections\":[{\"name\":\"files.inbox:inboxConn\",\"href\":\"/admin/adapters/connection/SampleFileAdapter/files.inbox:inboxConn\"},"
					+ "{\"name\":\"files.inbox:outboxConn\",\"href\":\"/admin/adapters/connection/SampleFileAdapter/files.inbox:outboxConn\"}]}",
					call("GET", "/admin/adapters/connection/SampleFileAdapter", "", 200));
			assertEquals("{\"directory\":\"/tmp/out box\"}", JsonParser.parseString(call("GET",
					"/admin/adapters/connection/SampleFileAdapter/?expand=true", "", 200)).getAsJsonObject()
					.getAsJsonObject("files.inbox:outboxConn").get("connectionProperties").toString());
			assertEquals("{}", call("DELETE", "/admin/adapters/notification/files.inbox:fileEvent?node=list%65ner", "", 200));
			assertEquals("{\"error\":\"Missing required parameter: action\"}", call("PUT", "/admin/adapters/connection/files.inbox:inboxConn", "", 400));
			call("GET", "/admin/adapters/listener/SampleDbAdapter/orders.db:ordersConn/orders.db:orderListener/", "", 404);
		} finally {
			server.stop(0);
		}
	}
}
