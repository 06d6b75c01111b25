/*
 * Maps the adapter notification REST endpoints of the admin API onto the static handlers in
 * ARTNotifications, passing each request map through unchanged and returning their results.
 */
package com.wm.pkg.art.adminapi.res.notifications;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.is.admin.anno.Parameter;
import com.softwareag.is.admin.anno.Resource;
import com.softwareag.is.admin.anno.ResourceOperation;
import com.softwareag.util.IDataMap;

@Resource(tags = "notifications")
public class NotificationResource {

	/**
	 * notificationAlias comes from the URL path and action from a parameter. Only "enable" and
	 * "disable" are accepted, and the switch applies to polling notifications.
	 */
	@ResourceOperation(description = "Enable or disable given notification", method = "PUT", url = "/admin/adapters/notification/{notificationAlias}")
	@Parameter(description = "The action to identify enable or disable notification.", name = "action", values = {"enable","disable"} )
	public IDataMap stateChange(IDataMap req) throws AdminAPIException{
		return ARTNotifications.stateChange(req);
	}

	/**
	 * The node parameter chooses whether a listener or a polling notification node is deleted; any
	 * other value is refused.
	 */
	@ResourceOperation(description = "Deletes notification", method = "DELETE", url = "/admin/adapters/notification/{notificationAlias}")
	@Parameter(description = "node to be deleted either listener or polling.", name = "node", values = {"listener","polling"} )
    public IDataMap delete(IDataMap req) throws AdminAPIException{
        return  ARTNotifications.delete(req);
    }
	 
	 /**
	  * Both path values are required, and the result is an empty map when the adapter type or
	  * notification name finds no match.
	  */
	 @ResourceOperation(description="Retrieves a notification", method="GET", url="/admin/adapters/notification/{adapterTypeName}/{notificationAlias}/",  expandable=true)
	 public IDataMap get(IDataMap req) throws AdminAPIException{
		return ARTNotifications.get(req);
	 }

	 /**
	  * With expand true, the response maps each notification name to its details. Otherwise it
	  * holds a notifications array of links whose paths follow the single-notification URL, using
	  * the adapter type stored on each node.
	  */
	 @ResourceOperation(description="Retrieves all notifications of given adapter type", method="GET", url="/admin/adapters/notification/{adapterTypeName}/",  expandable=true)
	 public IDataMap list(IDataMap req) throws AdminAPIException{
		return ARTNotifications.list(req);
	 }
}
