/*
 * Exercises ListenerResource against the in-memory AdapterRuntime, reloaded before each test.
 * State changes are read back from the runtime's listAdapterListeners service, and each refused
 * request is expected as an AdminAPIException with status 400.
 */
package com.wm.pkg.art.adminapi.res.listeners;

import com.softwareag.util.IDataMap;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.AdapterRuntime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static stubs.Requests.assertBadRequest;
import static stubs.Requests.request;
import static stubs.Requests.state;

class ListenerResourceTest {
	private final ListenerResource resource = new ListenerResource();

	@BeforeEach
	void load() throws Exception {
		AdapterRuntime.load();
	}

	private IDataMap get(String adapterType, String listener) throws Exception {
		// Every read uses connection orders.db:ordersConn and expand false; only the adapter type
		// and listener name vary.
		return resource.get(request("adapterTypeName", adapterType, "connectionAlias", "orders.db:ordersConn", "listenerAlias", listener, "expand", false));
	}

	@Test
	void getGivesTheListenerDetailsFromItsNode() throws Exception {
		IDataMap out = get("SampleDbAdapter", "orders.db:orderListener");
		assertEquals("orders.db:orderListener", out.getAsString("listenerNodeName"));
		assertEquals("OrdersPkg", out.getAsString("packageName"));
		assertEquals("SampleDbAdapter", out.getAsString("adapterTypeName"));
		assertEquals("5", new IDataMap(out.getAsIData("listenerProperties")).getAsString("retryLimit"));
		// Asking for files.inbox:inboxListener under SampleDbAdapter gives a map without
		// listenerNodeName rather than a refusal.
		assertNull(get("SampleDbAdapter", "files.inbox:inboxListener").getAsString("listenerNodeName"));
	}

	@Test
	void stateChangeEnablesForEnableDisablesForDisableAndRefusesTheRest() throws Exception {
		resource.stateChange(request("listenerAlias", "orders.db:refundListener", "action", "enable"));
		assertEquals("enabled", state("pub.art.listener:listAdapterListeners", "SampleDbAdapter", "listenerDataList", "listenerNodeName", "orders.db:refundListener"));
		// Only the exact words enable and disable are accepted, so enabled is refused and the
		// listener stays enabled.
		assertBadRequest(() -> resource.stateChange(request("listenerAlias", "orders.db:refundListener", "action", "enabled")));
		resource.stateChange(request("listenerAlias", "orders.db:refundListener", "action", "disable"));
		assertEquals("disabled", state("pub.art.listener:listAdapterListeners", "SampleDbAdapter", "listenerDataList", "listenerNodeName", "orders.db:refundListener"));
	}

	@Test
	void deleteRemovesTheListener() throws Exception {
		resource.delete(request("listenerAlias", "orders.db:orderListener"));
		assertNull(get("SampleDbAdapter", "orders.db:orderListener").getAsString("listenerNodeName"));
	}

	@Test
	void missingParametersAndUnknownNamesAreBadRequests() {
		assertBadRequest(() -> resource.stateChange(request("listenerAlias", "orders.db:orderListener")));
		assertBadRequest(() -> resource.stateChange(request("listenerAlias", "orders.db:nopeListener", "action", "enable")));
		// A connection's name is refused for a listener delete, because the runtime's lookup
		// checks the node's kind as well as its name.
		assertBadRequest(() -> resource.delete(request("listenerAlias", "orders.db:ordersConn")));
		// Without connectionAlias, get is refused.
		assertBadRequest(() -> resource.get(request("adapterTypeName", "SampleDbAdapter", "listenerAlias", "orders.db:orderListener", "expand", false)));
	}
}
