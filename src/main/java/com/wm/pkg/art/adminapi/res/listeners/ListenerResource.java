/*
 * Maps the adapter listener REST endpoints of the admin API onto the static handlers in
 * ARTListener, passing each request map through unchanged and returning their results.
 */
package com.wm.pkg.art.adminapi.res.listeners;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.is.admin.anno.Parameter;
import com.softwareag.is.admin.anno.Resource;
import com.softwareag.is.admin.anno.ResourceOperation;
import com.softwareag.util.IDataMap;

@Resource(tags = "Listeners")
public class ListenerResource {

	/**
	 * listenerAlias comes from the URL path; action must be supplied as a parameter, either
	 * "enable" or "disable".
	 */
	@ResourceOperation(description = "Enable or disable given listener", method = "PUT", url = "/admin/adapters/listener/{listenerAlias}")
	@Parameter(description = "The action to identify enable or disable listener.", name = "action", values = {"enable","disable"} )
	public IDataMap stateChange(IDataMap req) throws AdminAPIException{
		return ARTListener.stateChange(req);
	}

	@ResourceOperation(description = "Deletes a listener", method = "DELETE", url = "/admin/adapters/listener/{listenerAlias}")
	public IDataMap delete(IDataMap req) throws AdminAPIException{
		return ARTListener.delete(req);
	}

	/**
	 * All three path values are required by ARTListener.get, yet the listener is looked up only by
	 * adapter type and listener alias. A pair that matches nothing yields an empty response.
	 */
	@ResourceOperation(description = "Retrieves a listener", method = "GET", url = "/admin/adapters/listener/{adapterTypeName}/{connectionAlias}/{listenerAlias}/",expandable = true)
	public IDataMap get(IDataMap req) throws AdminAPIException{
		return ARTListener.get(req);
	}


}
