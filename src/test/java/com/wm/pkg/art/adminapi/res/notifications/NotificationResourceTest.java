/*
 * Exercises NotificationResource against the in-memory AdapterRuntime, reloaded before each test.
 * Polling and listener notifications share the resource, and delete's node parameter chooses
 * between them. State is read back from the runtime's polling list service and deletions from the
 * Namespace; each refused request is expected as a 400 AdminAPIException.
 */
package com.wm.pkg.art.adminapi.res.notifications;

import com.softwareag.util.IDataMap;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.AdapterRuntime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static stubs.Requests.array;
import static stubs.Requests.assertBadRequest;
import static stubs.Requests.request;
import static stubs.Requests.state;

class NotificationResourceTest {
	private final NotificationResource resource = new NotificationResource();

	@BeforeEach
	void load() throws Exception {
		AdapterRuntime.load();
	}

	@Test
	void getGivesTheNotificationDetailsFromItsNode() throws Exception {
		IDataMap out = resource.get(request("adapterTypeName", "SampleDbAdapter", "notificationAlias", "orders.db:newOrdersPoll", "expand", false));
		assertEquals("OrdersPkg", out.getAsString("packageName"));
		assertEquals("sample.db.InsertNotification", out.getAsString("notificationClassName"));
		// suspendStatus comes back as the string false, not a Boolean.
		assertEquals("false", out.getAsString("suspendStatus"));
		assertEquals("60", new IDataMap(out.getAsIData("notificationProperties")).getAsString("interval"));
	}

	@Test
	void listGivesDetailsByNameWithExpandAndLinksWithout() throws Exception {
		// The expanded list is keyed by notification name. The SampleFileAdapter notification
		// files.inbox:newFilesPoll is filtered out of the SampleDbAdapter answer.
		IDataMap expanded = resource.list(request("adapterTypeName", "SampleDbAdapter", "expand", true));
		assertEquals("true", new IDataMap(expanded.getAsIData("orders.db:cancelledOrdersPoll")).getAsString("suspendStatus"));
		assertNull(expanded.getAsIData("files.inbox:newFilesPoll"));

		// Without expand, SampleFileAdapter's notifications come as links whose href joins admin,
		// adapters, notification, the adapter type and the name.
		IData[] links = array(resource.list(request("adapterTypeName", "SampleFileAdapter", "expand", false)), "notifications");
		assertEquals(1, links.length);
		assertEquals("/admin/adapters/notification/SampleFileAdapter/files.inbox:newFilesPoll", IDataUtil.getString(links[0].getCursor(), "href"));
	}

	@Test
	void stateChangeEnablesForEnableDisablesForDisableAndRefusesTheRest() throws Exception {
		// Only enable and disable are accepted, so off is refused.
		assertBadRequest(() -> resource.stateChange(request("notificationAlias", "orders.db:newOrdersPoll", "action", "off")));
		resource.stateChange(request("notificationAlias", "orders.db:newOrdersPoll", "action", "disable"));
		assertEquals("disabled", state("pub.art.notification:listAdapterPollingNotifications", "SampleDbAdapter", "notificationDataList", "notificationNodeName", "orders.db:newOrdersPoll"));
		resource.stateChange(request("notificationAlias", "orders.db:newOrdersPoll", "action", "enable"));
		assertEquals("enabled", state("pub.art.notification:listAdapterPollingNotifications", "SampleDbAdapter", "notificationDataList", "notificationNodeName", "orders.db:newOrdersPoll"));
	}

	@Test
	void deleteRemovesANodeOfTheKindThatNodeNames() throws Exception {
		// The node parameter picks the runtime's delete service: polling for a polling
		// notification, listener for a listener notification. The runtime checks the node's kind,
		// so naming the wrong one is refused.
		assertBadRequest(() -> resource.delete(request("notificationAlias", "orders.db:newOrdersPoll", "node", "listener")));
		resource.delete(request("notificationAlias", "orders.db:newOrdersPoll", "node", "polling"));
		// The runtime's delete also removes the node from the Namespace, so the check reads the
		// Namespace directly.
		assertNull(Namespace.current().getNode(NSName.create("orders.db:newOrdersPoll")));

		// orders.db:orderEvent is deleted by the listener service, so polling is refused for it,
		// as is the unknown node value other. The node is still present after both refusals.
		assertBadRequest(() -> resource.delete(request("notificationAlias", "orders.db:orderEvent", "node", "polling")));
		assertBadRequest(() -> resource.delete(request("notificationAlias", "orders.db:orderEvent", "node", "other")));
		assertNotNull(Namespace.current().getNode(NSName.create("orders.db:orderEvent")));
		resource.delete(request("notificationAlias", "orders.db:orderEvent", "node", "listener"));
		assertNull(Namespace.current().getNode(NSName.create("orders.db:orderEvent")));
	}

	@Test
	void missingParametersAndUnknownNamesAreBadRequests() {
		// delete without node and stateChange without action are refused, as is an unknown
		// notification name.
		assertBadRequest(() -> resource.delete(request("notificationAlias", "orders.db:newOrdersPoll")));
		assertBadRequest(() -> resource.stateChange(request("notificationAlias", "orders.db:newOrdersPoll")));
		assertBadRequest(() -> resource.stateChange(request("notificationAlias", "orders.db:nopePoll", "action", "enable")));
	}
}
