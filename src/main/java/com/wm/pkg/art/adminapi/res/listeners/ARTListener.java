/*
 * Serves the admin API's listener operations: enabling or disabling a listener, deleting it, and
 * reading one adapter listener. Each method reads its inputs from the request map, copies the
 * listener name into a new IData and invokes an adapter runtime service through Service.doInvoke.
 * Any exception raised inside that work is rethrown as an AdminAPIException with status 400 and
 * the cause's localized message. Reading a listener also goes through ARTConnection, both for the
 * registered adapter types and for decoding the listener node's stored properties.
 */
package com.wm.pkg.art.adminapi.res.listeners;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.is.admin.util.AdminAPIUtils;
import com.softwareag.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.pkg.art.adminapi.res.connections.ARTConnection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Admin API handlers for adapter listeners; each builds an IData input and delegates to an adapter
 * runtime service, so apart from a refused parameter, success or failure comes from that service.
 */
public class ARTListener
{
	/**
	 * Returns an empty map on success, passing the request's listenerAlias to the runtime service
	 * under the key listenerName. The required-parameter checks run before the try block, so their
	 * failures propagate as thrown and are not rewrapped.
	 */
	public static IDataMap stateChange(IDataMap req) throws AdminAPIException
	{
		String listenerName = AdminAPIUtils.getRequiredStrParam(req, "listenerAlias");
		// Only the exact strings "enable" and "disable" are actions; any other value is refused.
		boolean enable = "enable".equals(AdminAPIUtils.getRequiredStrParam(req, "action"));
		// The action is read again here; reaching the throw means it was neither "enable" nor
		// "disable". For example, "Enable" with a capital letter makes enable false and also fails
		// this test.
		if(!enable && !"disable".equals(req.getAsString("action")))
		{
			throw new AdminAPIException("Unknown action: " + req.getAsString("action"), 400, null, null);
		}
		IDataMap outCM = new IDataMap();
		try
		{
			IData input = IDataFactory.create();
			IDataCursor cursor = input.getCursor();
			IDataUtil.put(cursor, "listenerName", listenerName);

			if(enable)
			{
				Service.doInvoke(NSName.create("pub.art.listener:enableListener"), input);
			}
			else
			{
				Service.doInvoke(NSName.create("pub.art.listener:disableListener"), input);
			}

			return outCM;
		}
		catch (Exception ex)
		{
			// Any failure of the invoked service becomes a 400 that carries the original exception
			// as its cause.
			throw new AdminAPIException(ex.getLocalizedMessage(), 400, null, ex);
		}

	}

	/**
	 * Deletes the listener node named by listenerAlias through a development service and returns
	 * an empty map. Nothing here checks that the listener exists, so that case is decided by the
	 * invoked service.
	 */
	public static IDataMap delete(IDataMap req) throws AdminAPIException
	{
		String listenerName = AdminAPIUtils.getRequiredStrParam(req, "listenerAlias");
		IDataMap outCM = new IDataMap();
		try
		{
			IData input = IDataFactory.create();
			IDataCursor cursor = input.getCursor();
			IDataUtil.put(cursor, "listenerName", listenerName);

			Service.doInvoke(NSName.create("wm.art.dev.listener:deleteListenerNode"), input);
			return outCM;
		}
		catch (Exception ex)
		{
			throw new AdminAPIException(ex.getLocalizedMessage(), 400, null, ex);
		}
	}

	/**
	 * Finds one listener of the given adapter type and returns its name, package, adapter type and
	 * decoded listener properties. The result is an empty map when the adapter type has no true
	 * entry or no listener has that name. The expand flag and connectionAlias are read but do not
	 * change the lookup.
	 */
	public static IDataMap get(IDataMap req) throws AdminAPIException{
		boolean expand = req.getAsBoolean("expand").booleanValue();
		String listenersName = AdminAPIUtils.getRequiredStrParam(req, "listenerAlias");
		String connectionName = AdminAPIUtils.getRequiredStrParam(req, "connectionAlias");
		String adapterTypeName = AdminAPIUtils.getRequiredStrParam(req, "adapterTypeName");
		try
		{
			// The map is keyed by adapter type name with a Boolean value. Only an entry whose
			// value is true and whose key equals the requested type is used, and since map keys
			// are unique, at most one service call is made.
			HashMap adapterMap = ARTConnection.listRegisteredAdpaterService();
			Set entrySet = adapterMap.entrySet();
			Iterator entryIte  = entrySet.iterator();
			IDataMap outCM = new IDataMap();

			 while(entryIte.hasNext()){
		           Map.Entry mapEntry = (Map.Entry) entryIte.next();
		           if(((Boolean)mapEntry.getValue()).booleanValue() && mapEntry.getKey().equals(adapterTypeName)){
	               IData input = IDataFactory.create();
	        	   IDataCursor cursor = input.getCursor();
	        	   IDataUtil.put(cursor, "adapterTypeName", mapEntry.getKey());
	        	   // Listeners are looked up in the listener list of the adapter, matched by
	        	   // listenerNodeName.
	        	   IData result = Service.doInvoke(NSName.create("pub.art.listener:listAdapterListeners"), input);
	        	   IDataCursor iDataCursor = result.getCursor();
	        	   IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "listenerDataList");
	        	   if(iDataArray != null){
	        		   for (IData iData : iDataArray){
	        			   IDataCursor cursor2 = iData.getCursor();
	        			   String listenerNodeName = IDataUtil.getString(cursor2, "listenerNodeName");
	        			   // A listener entry without a name makes this comparison throw,
	        			   // which surfaces as a 400.
	        			   if(listenerNodeName.equals(listenersName)){
	        			        String pkgName = IDataUtil.getString(cursor2, "packageName");
	        			        // Details come from the namespace node of the requested name, not
	        			        // from the list entry. Its IRTNODE_PROPERTY string is decoded by
	        			        // ARTConnection, and a missing node ends in an exception that
	        			        // becomes a 400.
	        			        NSNode node = Namespace.current().getNode(NSName.create(listenersName));
								IData asData = node.getAsData();
								IDataCursor propsCursor = ARTConnection.stringToIDataNodeProperties(IDataUtil.getString(asData.getCursor(), "IRTNODE_PROPERTY")).getCursor();
								outCM.put("listenerNodeName",listenerNodeName);
								outCM.put("packageName",pkgName);
								outCM.put("adapterTypeName",IDataUtil.getString(propsCursor, "adapterTypeName"));
								outCM.put("listenerProperties",new IDataMap((IData)IDataUtil.get(propsCursor, "listenerProperties")));
	        					// The first match ends the search.
	        					break;
	        			   }

	        		   }
	        	   }

		           }

			 }

			// Also reached when nothing matched, which gives an empty response rather than an
			// error.
			return outCM;
		}
		catch (Exception ex)
		{
			throw new AdminAPIException(ex.getLocalizedMessage(), 400, null, ex);
		}

	}
}
