/*
 * Serves the admin API's adapter notification operations: enabling or disabling a polling
 * notification, deleting a listener or polling notification node, and reading one or all polling
 * notifications of an adapter type. Writes build an IData holding notificationName and invoke an
 * adapter runtime service. Reads ask pub.art.notification:listAdapterPollingNotifications for the
 * adapter type's notifications, then fetch each matching namespace node and decode its
 * IRTNODE_PROPERTY string through the private helpers. Exceptions raised inside each operation's
 * try block are rethrown as AdminAPIException with status 400.
 */
package com.wm.pkg.art.adminapi.res.notifications;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ARTNotifications {

	/**
	 * Returns an empty map once the runtime service completes, passing notificationAlias to it
	 * under the key notificationName. The services invoked are the polling-notification ones.
	 */
	public static IDataMap stateChange(IDataMap req) throws AdminAPIException
	{
		String notificationName = AdminAPIUtils.getRequiredStrParam(req, "notificationAlias");
		// Only the exact string "enable" enables and "disable" disables the polling notification;
		// every other action value is refused.
		boolean enable = "enable".equals(AdminAPIUtils.getRequiredStrParam(req, "action"));
		// Example: action "Enable" makes enable false and also fails this equality test, so it is
		// refused with a 400 before any service runs.
		if(!enable && !"disable".equals(req.getAsString("action")))
		{
			throw new AdminAPIException("Unknown action: " + req.getAsString("action"), 400, null, null);
		}
		IDataMap outCM = new IDataMap();
		try
		{
			IData input = IDataFactory.create();
			IDataCursor cursor = input.getCursor();
			IDataUtil.put(cursor, "notificationName", notificationName);

			if(enable)
			{
				Service.doInvoke(NSName.create("pub.art.notification:enablePollingNotification"), input);
			}
			else
			{
				Service.doInvoke(NSName.create("pub.art.notification:disablePollingNotification"), input);
			}

			return outCM;
		}
		catch (Exception ex)
		{
			throw new AdminAPIException(ex.getLocalizedMessage(), 400, null, ex);
		}

	}

	/**
	 * Both notificationAlias and node are required. The node value picks which development service
	 * deletes the notification node, and success returns an empty map.
	 */
	public static IDataMap delete(IDataMap req) throws AdminAPIException
	{
		String notificationName = AdminAPIUtils.getRequiredStrParam(req, "notificationAlias");
		String node = AdminAPIUtils.getRequiredStrParam(req, "node");
		IDataMap outCM = new IDataMap();
		try
		{
			IData input = IDataFactory.create();
			IDataCursor cursor = input.getCursor();
			IDataUtil.put(cursor, "notificationName", notificationName);

			// A node value other than "listener" or "polling" is refused.
			if("listener".equals(node))
			{
				Service.doInvoke(NSName.create("wm.art.dev.notification:deleteListenerNotificationNode"), input);
			}
			else if("polling".equals(node)){
				Service.doInvoke(NSName.create("wm.art.dev.notification:deletePollingNotificationNode"), input);
			}
			else{
				// This is thrown inside the try block, so the catch below wraps it in a second
				// AdminAPIException. The result is still a 400, with this exception as its cause
				// and its message taken from it.
				throw new AdminAPIException("Unknown node: " + node, 400, null, null);
			}
			return outCM;
		}
		catch (Exception ex)
		{
			throw new AdminAPIException(ex.getLocalizedMessage(), 400, null, ex);
		}
	}

	/**
	 * Decodes the node's IRTNODE_PROPERTY string and returns its notificationClassName, or null
	 * when the string is absent or decoding yields null. The three helpers below follow the same
	 * steps for other keys, so every call decodes the string again.
	 */
	private static String getNotificationTemplateFromProperties(IData nodeIData){
		IDataCursor cursor = nodeIData.getCursor();
		String encodedProperties = IDataUtil.getString(cursor, "IRTNODE_PROPERTY");
		if (null != encodedProperties)
		{
			IData nodeProperties = ARTConnection.stringToIDataNodeProperties(encodedProperties);
			if (null != nodeProperties)
			{
				IDataCursor connPropertiesCursor = nodeProperties.getCursor();
				return IDataUtil.getString(connPropertiesCursor, "notificationClassName");
			}
		}
		return null;
	}

	private static String getAdapterTypeNameFromProperties(IData nodeIData){
		IDataCursor cursor = nodeIData.getCursor();
		String encodedProperties = IDataUtil.getString(cursor, "IRTNODE_PROPERTY");
		if (null != encodedProperties)
		{
			IData nodeProperties = ARTConnection.stringToIDataNodeProperties(encodedProperties);
			if (null != nodeProperties)
			{
				IDataCursor connPropertiesCursor = nodeProperties.getCursor();
				return IDataUtil.getString(connPropertiesCursor, "adapterTypeName");
			}
		}
		return null;
	}

	/**
	 * Returns the suspendStatus string exactly as stored in the decoded properties, without
	 * interpreting it.
	 */
	private static String getSuspendStatusFromProperties(IData nodeIData){
		IDataCursor cursor = nodeIData.getCursor();
		String encodedProperties = IDataUtil.getString(cursor, "IRTNODE_PROPERTY");
		if (null != encodedProperties)
		{
			IData nodeProperties = ARTConnection.stringToIDataNodeProperties(encodedProperties);
			if (null != nodeProperties)
			{
				IDataCursor connPropertiesCursor = nodeProperties.getCursor();
				return IDataUtil.getString(connPropertiesCursor, "suspendStatus");
			}
		}
		return null;
	}

	/**
	 * Unlike the other helpers, this returns a nested IData, the extendedStatus entry, which
	 * callers expose as notificationProperties.
	 */
	private static IData getNotificationExtendedStatusProperties(IData nodeIData){
		IDataCursor cursor = nodeIData.getCursor();
		String encodedProperties = IDataUtil.getString(cursor, "IRTNODE_PROPERTY");
		if (null != encodedProperties)
		{
			IData nodeProperties = ARTConnection.stringToIDataNodeProperties(encodedProperties);
			if (null != nodeProperties)
			{
				IDataCursor connPropertiesCursor = nodeProperties.getCursor();
				return (IData)IDataUtil.get(connPropertiesCursor, "extendedStatus");
			}
		}
		return null;
	}

	/**
	 * Returns the named polling notification of the given adapter type. The result is an empty map
	 * when the type has no true entry in the registered-adapter map or no listed notification has
	 * that name. The expand flag is read but does not change the result.
	 */
	public static IDataMap get(IDataMap req) throws AdminAPIException{
		boolean expand = req.getAsBoolean("expand").booleanValue();
		String notificationName = AdminAPIUtils.getRequiredStrParam(req, "notificationAlias");
		String adapterType = AdminAPIUtils.getRequiredStrParam(req, "adapterTypeName");
		try
		{
			HashMap adapterMap = ARTConnection.listRegisteredAdpaterService();
			Set entrySet = adapterMap.entrySet();
			Iterator entryIte  = entrySet.iterator();
			IDataMap outCM = new IDataMap();

			 while(entryIte.hasNext()){
		           Map.Entry mapEntry = (Map.Entry) entryIte.next();
		           // At most one map entry can pass this test because keys are unique; the break
		           // below leaves only the inner loop.
		           if(((Boolean)mapEntry.getValue()).booleanValue() && mapEntry.getKey().equals(adapterType)){
	               IData input = IDataFactory.create();
	        	   IDataCursor cursor = input.getCursor();
	        	   IDataUtil.put(cursor, "adapterTypeName", mapEntry.getKey());
	        	   IData result = Service.doInvoke(NSName.create("pub.art.notification:listAdapterPollingNotifications"), input);
	        	   IDataCursor iDataCursor = result.getCursor();
	        	   IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "notificationDataList");
	        	   if(iDataArray != null){
	        		   for (IData iData : iDataArray){
	        			   IDataCursor cursor2 = iData.getCursor();
	        			   // A list entry without a notificationNodeName makes this comparison
	        			   // throw, which surfaces as a 400.
	        			   String notName = IDataUtil.getString(cursor2, "notificationNodeName");
	        			   if(notName.equals(notificationName)){
	        			        String pkgName = IDataUtil.getString(cursor2, "packageName");
	        			        // The package name comes from the list entry, while the class
	        			        // name, adapter type, extended status and suspend status come from
	        			        // the namespace node's decoded properties. A missing node ends in
	        			        // an exception and a 400.
	        			        NSNode node = Namespace.current().getNode(NSName.create(notificationName));
	        			        IData asData = node.getAsData();
	        			        String notificationTemplate = getNotificationTemplateFromProperties(asData);
	        			        String adptTypeName = getAdapterTypeNameFromProperties(asData);
	        			        IData extendStatusProperties = getNotificationExtendedStatusProperties(asData);
	        			        IDataMap extendStatusPropertiesMap = new IDataMap(extendStatusProperties);
	        			        outCM.put("notificationNodeName",notName);
		 						outCM.put("packageName",pkgName);
								outCM.put("adapterTypeName",adptTypeName);
						        outCM.put("notificationClassName",notificationTemplate);
								outCM.put("notificationProperties",extendStatusPropertiesMap);
								outCM.put("suspendStatus",getSuspendStatusFromProperties(asData));
	        					break;

	        			   }

	        		   }
	        	   }

		           }

			 }

			return outCM;
		}
		catch (Exception ex)
		{
			throw new AdminAPIException(ex.getLocalizedMessage(), 400, null, ex);
		}
	}

	/**
	 * Collects every polling notification of the given adapter type. With expand true, the result
	 * maps each notification name to the same fields that get returns; otherwise it holds a single
	 * notifications array of links. An adapter type without a true entry gives an empty result
	 * when expanded, or an empty notifications array otherwise.
	 */
	public static IDataMap list(IDataMap req) throws AdminAPIException
	{
		boolean expand = req.getAsBoolean("expand").booleanValue();
		String adapterType = AdminAPIUtils.getRequiredStrParam(req, "adapterTypeName");
		try
		{
			HashMap adapterMap = ARTConnection.listRegisteredAdpaterService();
			Set entrySet = adapterMap.entrySet();
			Iterator entryIte  = entrySet.iterator();

			IDataMap resultCM = new IDataMap();
			List<IData> notList = new ArrayList<IData>();

			while(entryIte.hasNext()){
				 Map.Entry mapEntry = (Map.Entry) entryIte.next();
		           if(((Boolean)mapEntry.getValue()).booleanValue() && mapEntry.getKey().equals(adapterType)){
	               IData input = IDataFactory.create();
	        	   IDataCursor cursor = input.getCursor();
	        	   IDataUtil.put(cursor, "adapterTypeName", mapEntry.getKey());
	        	   IData result = Service.doInvoke(NSName.create("pub.art.notification:listAdapterPollingNotifications"), input);
	        	   IDataCursor iDataCursor = result.getCursor();
	        	   IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "notificationDataList");
	        	   if(iDataArray != null){
	        		   for (IData iData : iDataArray){
	        			   IDataCursor cursor2 = iData.getCursor();
	        			   String notName = IDataUtil.getString(cursor2, "notificationNodeName");
	        			   String pkgName = IDataUtil.getString(cursor2, "packageName");
	        		       // Every listed notification is resolved to its namespace node, so one
	        		       // missing node fails the whole listing with a 400.
	        		       NSNode node = Namespace.current().getNode(NSName.create(notName));
	        		       IData asData = node.getAsData();
	        			   String notificationTemplate = getNotificationTemplateFromProperties(asData);
	        			   String adptTypeName = getAdapterTypeNameFromProperties(asData);
	        			   if(expand){
	        				   IDataMap outCM = new IDataMap();
	        				   IData extendStatusProperties = getNotificationExtendedStatusProperties(asData);
		        			   IDataMap extendStatusPropertiesMap = new IDataMap(extendStatusProperties);
		        			   outCM.put("notificationNodeName",notName);
		 				       outCM.put("packageName",pkgName);
							   outCM.put("adapterTypeName",adptTypeName);
						       outCM.put("notificationClassName",notificationTemplate);
							   outCM.put("notificationProperties",extendStatusPropertiesMap);
							   outCM.put("suspendStatus",getSuspendStatusFromProperties(asData));
							   // Entries are keyed by notification name, so the expanded response
							   // has one field per notification rather than an array.
							   resultCM.put(notName,outCM);

	        			   }
	        			   else{

	        				   // The link path uses the adapter type decoded from the node, not
	        				   // the request's value. For a notification n whose properties give
	        				   // type T, the segments are admin, adapters, notification, T and n.
	        				   String[] path = {"admin","adapters","notification",adptTypeName,notName};
	        				   IData notLink = AdminAPIUtils.makeLink(notName, path, null, false);
							   notList.add(notLink);
	        			   }

	        		   }

	        	   }
		           }
			}
			// The link array is added only when not expanded, so expanded results are built solely
			// from the per-name entries.
			if(!expand){
				 IData[] cmArray = new IData[notList.size()];
		  		 resultCM.put("notifications", notList.toArray(cmArray));
			}
			return resultCM;

		}
		catch (Exception ex)
		{
			throw new AdminAPIException(ex.getLocalizedMessage(), 400, null, ex);
		}

	}
}
