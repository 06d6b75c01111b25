/*
 * Exercises ConnectionResource's operations against the in-memory AdapterRuntime, which each test
 * reloads so that connections created, updated or deleted by one test do not reach the next.
 * Results are checked both through the resource's own get and list and through the runtime's
 * listAdapterConnections service, which reports the enabled or disabled state. Each refused
 * request is expected as an AdminAPIException with status 400.
 */
package com.wm.pkg.art.adminapi.res.connections;

import com.softwareag.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.AdapterRuntime;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static stubs.Requests.array;
import static stubs.Requests.assertBadRequest;
import static stubs.Requests.request;
import static stubs.Requests.state;

class ConnectionResourceTest {
	private final ConnectionResource resource = new ConnectionResource();

	@BeforeEach
	void load() throws Exception {
		// The load clears the runtime's nodes and the Namespace before reading runtime.json again.
		// That way every test starts from the same connections, whatever earlier tests deleted or
		// created.
		AdapterRuntime.load();
	}

	/**
	 * Reads one connection of the given adapter type with expand false. An alias that type does
	 * not hold gives a map without connectionAlias, as the delete and unregistered-type tests
	 * expect.
	 */
	private IDataMap get(String adapterType, String alias) throws Exception {
		return resource.get(request("adapterTypeName", adapterType, "connectionAlias", alias, "expand", false));
	}

	/**
	 * The state comes from the runtime's list service for SampleDbAdapter only, so a connection of
	 * another adapter type, or one that was deleted, gives null.
	 */
	private String connectionState(String alias) throws Exception {
		return state("pub.art.connection:listAdapterConnections", "SampleDbAdapter", "connectionDataList", "connectionAlias", alias);
	}

	/**
	 * Creates a connection in OrdersPkg with nested settings maps: serverName db2 for the
	 * connection and poolable false for its manager. The runtime's createConnection stores them as
	 * connectionProperties and connectionManagerProperties and starts the node disabled.
	 */
	private void create(String alias, String adapterType, String factoryType) throws Exception {
		resource.post(request("connectionAlias", alias, "packageName", "OrdersPkg", "adapterTypeName", adapterType,
				"connectionFactoryType", factoryType, "connectionSettings", request("serverName", "db2"),
				"connectionManagerSettings", request("poolable", "false")));
	}

	@Test
	void getGivesTheConnectionDetailsFromItsNode() throws Exception {
		// orders.db:ordersConn is a SampleDbAdapter connection loaded from runtime.json. The
		// runtime keeps its properties only Base64-encoded in the Namespace node's
		// IRTNODE_PROPERTY, since its list service returns just name, package and state.
		IDataMap out = get("SampleDbAdapter", "orders.db:ordersConn");
		assertEquals("OrdersPkg", out.getAsString("packageName"));
		assertEquals("sample.db.LocalTransaction", out.getAsString("connectionFactoryTypeName"));
		assertEquals("localhost", new IDataMap(out.getAsIData("connectionProperties")).getAsString("serverName"));
		assertEquals("10", new IDataMap(out.getAsIData("connectionManagerProperties")).getAsString("maximumPoolSize"));
	}

	@Test
	void createMakesADisabledConnectionWithTheGivenSettings() throws Exception {
		create("orders.db:reportsConn", "SampleDbAdapter", "sample.db.NoTransaction");
		IDataMap out = get("SampleDbAdapter", "orders.db:reportsConn");
		assertEquals("sample.db.NoTransaction", out.getAsString("connectionFactoryTypeName"));
		assertEquals("db2", new IDataMap(out.getAsIData("connectionProperties")).getAsString("serverName"));
		// The runtime creates every connection disabled, whatever settings the request holds.
		assertEquals("disabled", connectionState("orders.db:reportsConn"));
	}

	@Test
	void createRefusesAnUnregisteredTypeAnUnknownFactoryTypeAndAnAliasInUse() {
		// SampleMailAdapter is not a registered adapter, as the last test shows, so the create is
		// refused.
		assertBadRequest(() -> create("orders.db:mailConn", "SampleMailAdapter", "sample.db.NoTransaction"));
		// sample.file.FolderConnection is a factory type of SampleFileAdapter, not of
		// SampleDbAdapter, so the runtime's factory lookup throws.
		assertBadRequest(() -> create("orders.db:reportsConn", "SampleDbAdapter", "sample.file.FolderConnection"));
		// ordersConn is already held, so the runtime's alias check throws after the factory type
		// passes.
		assertBadRequest(() -> create("orders.db:ordersConn", "SampleDbAdapter", "sample.db.NoTransaction"));
		// Without connectionAlias the runtime's required check throws before it looks at the
		// factory type.
		assertBadRequest(() -> resource.post(request("adapterTypeName", "SampleDbAdapter", "connectionFactoryType", "sample.db.NoTransaction")));
	}

	@Test
	void stateChangeEnablesForEnableDisablesForDisableAndRefusesTheRest() throws Exception {
		// Actions are matched case-sensitively. Enable is refused, and ordersConn keeps the
		// enabled state it was loaded with.
		assertBadRequest(() -> resource.stateChange(request("connectionAlias", "orders.db:ordersConn", "action", "Enable")));
		assertEquals("enabled", connectionState("orders.db:ordersConn"));
		resource.stateChange(request("connectionAlias", "orders.db:ordersConn", "action", "disable"));
		assertEquals("disabled", connectionState("orders.db:ordersConn"));
		resource.stateChange(request("connectionAlias", "orders.db:ordersConn", "action", "enable"));
		assertEquals("enabled", connectionState("orders.db:ordersConn"));
	}

	@Test
	void deleteRemovesTheConnection() throws Exception {
		resource.delete(request("connectionAlias", "orders.db:ordersConn"));
		// After deletion, get does not refuse the alias; it answers with a map lacking
		// connectionAlias. A second delete is refused because the runtime's lookup no longer finds
		// a node by that name.
		assertNull(get("SampleDbAdapter", "orders.db:ordersConn").getAsString("connectionAlias"));
		assertBadRequest(() -> resource.delete(request("connectionAlias", "orders.db:ordersConn")));
	}

	@Test
	void listGivesDetailsByAliasWithExpandAndLinksWithout() throws Exception {
		// With expand true, list answers with one entry per connection, keyed by alias. The
		// SampleFileAdapter connection files.inbox:inboxConn is absent because the runtime lists
		// only nodes whose adapterTypeName matches.
		IDataMap expanded = resource.list(request("adapterTypeName", "SampleDbAdapter", "expand", true));
		assertEquals("OrdersPkg", new IDataMap(expanded.getAsIData("orders.db:ordersConn")).getAsString("packageName"));
		assertNull(expanded.getAsIData("files.inbox:inboxConn"));

		// Without expand, the answer holds an array of links under connections, one per
		// SampleDbAdapter connection. The href joins admin, adapters, connection, the adapter type
		// and the alias with slashes.
		IData[] links = array(resource.list(request("adapterTypeName", "SampleDbAdapter", "expand", false)), "connections");
		assertEquals(1, links.length);
		assertEquals("/admin/adapters/connection/SampleDbAdapter/orders.db:ordersConn", IDataUtil.getString(links[0].getCursor(), "href"));
	}

	@Test
	void describeListsThePropertyNamesOfTheFactoryTypeAndTheManager() throws Exception {
		// describe maps each property name to an empty string. The factory type's names go under
		// connectionProperties and the runtime's shared manager names under
		// connectionManagerProperties. A factory type of another adapter is refused by the
		// runtime's lookup.
		IDataMap out = resource.describe(request("adapterTypeName", "SampleFileAdapter", "connectionFactoryTypeName", "sample.file.FolderConnection"));
		assertEquals("", new IDataMap(out.getAsIData("connectionProperties")).getAsString("directory"));
		assertEquals("", new IDataMap(out.getAsIData("connectionManagerProperties")).getAsString("maximumPoolSize"));
		assertBadRequest(() -> resource.describe(request("adapterTypeName", "SampleFileAdapter", "connectionFactoryTypeName", "sample.db.NoTransaction")));
	}

	@Test
	void describeConnectionFactoryListsTheFactoryTypes() throws Exception {
		IDataMap out = resource.describeConnectionFactory(request("adapterTypeName", "SampleDbAdapter"));
		// The value is compared with a List, in the order the runtime holds SampleDbAdapter's
		// factory types.
		assertEquals(List.of("sample.db.LocalTransaction", "sample.db.NoTransaction"), IDataUtil.get(out.getCursor(), "connectionFactoryTypes"));
	}

	@Test
	void updateMergesTheGivenSettingsAndKeepsTheRest() throws Exception {
		// Only connectionSettings is sent, so the runtime's merge adds user to
		// connectionProperties and keeps serverName. It skips the absent
		// connectionManagerSettings, leaving maximumPoolSize at 10.
		resource.update(request("connectionAlias", "orders.db:ordersConn", "connectionSettings", request("user", "reports")));
		IDataMap out = get("SampleDbAdapter", "orders.db:ordersConn");
		IDataMap properties = new IDataMap(out.getAsIData("connectionProperties"));
		assertEquals("reports", properties.getAsString("user"));
		assertEquals("localhost", properties.getAsString("serverName"));
		assertEquals("10", new IDataMap(out.getAsIData("connectionManagerProperties")).getAsString("maximumPoolSize"));
	}

	@Test
	void missingParametersAndUnknownAliasesAreBadRequests() {
		// The cases are: no connectionAlias for get, no action for stateChange, and aliases the
		// runtime does not hold for stateChange and update.
		assertBadRequest(() -> resource.get(request("adapterTypeName", "SampleDbAdapter", "expand", false)));
		assertBadRequest(() -> resource.stateChange(request("connectionAlias", "orders.db:ordersConn")));
		assertBadRequest(() -> resource.stateChange(request("connectionAlias", "orders.db:nopeConn", "action", "enable")));
		assertBadRequest(() -> resource.update(request("connectionAlias", "orders.db:nopeConn")));
	}

	@Test
	void aTypeListedButNotRegisteredGivesEmptyAnswers() throws Exception {
		// SampleMailAdapter is given as false. For that type, get, list and describe answer with
		// empty results instead of refusing.
		assertEquals(Map.of("SampleDbAdapter", true, "SampleFileAdapter", true, "SampleMailAdapter", false), ARTConnection.listRegisteredAdpaterService());
		assertNull(get("SampleMailAdapter", "orders.db:ordersConn").getAsString("connectionAlias"));
		assertEquals(0, array(resource.list(request("adapterTypeName", "SampleMailAdapter", "expand", false)), "connections").length);
		assertNull(resource.describe(request("adapterTypeName", "SampleMailAdapter", "connectionFactoryTypeName", "x")).getAsString("adapterTypeName"));
	}
}
