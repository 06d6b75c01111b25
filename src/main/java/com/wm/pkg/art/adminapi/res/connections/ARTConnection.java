/*
 * Carries out the admin operations for adapter connections by turning request maps into calls to
 * server services and shaping the results into IDataMap responses. The read operations get, list
 * and describe first build a map of the adapter types listed in the WmART package's
 * artAdapters.cnf. Each entry is flagged true when pub.art:listRegisteredAdapters also reports
 * that type, and an adapter type is queried only when its entry is true. For get and list, each
 * connection's namespace node is fetched and its IRTNODE_PROPERTY string is decoded into an IData
 * that supplies the response fields. The write operations create, update, stateChange and delete
 * each pass request fields to one service, and every request operation rethrows a failure from its
 * try block as an AdminAPIException with status 400.
 */
package com.wm.pkg.art.adminapi.res.connections;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.is.admin.util.AdminAPIUtils;
import com.softwareag.util.IDataMap;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.Base64;
import com.wm.util.coder.IDataBinCoder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ARTConnection {
    /**
     * Maps each line of artAdapters.cnf to false, then sets an entry to true when its key equals
     * an adapterTypeName reported by pub.art:listRegisteredAdapters. Keys come only from the file:
     * a registered type that is not in the file is never added, and duplicate lines collapse to
     * one key. Lines are used as read, without trimming. For example, a file with lines A and B
     * and a registered list holding only B gives {A=false, B=true}.
     */
    public static HashMap<String,Boolean> listRegisteredAdpaterService() {
      HashMap<String,Boolean> adapterMap = new HashMap<String,Boolean>();
      try{
  			String packageConfigDir = Server.getResources().getPackageConfigDir("WmART");
        BufferedReader reader = new BufferedReader(new FileReader(packageConfigDir+File.separator+"artAdapters.cnf"));
        String adapterType = null;

        while ((adapterType = reader.readLine()) != null) {
          adapterMap.put(adapterType, false);
        }
        reader.close();

        // If the result has no registeredAdapterList, the loop over the null array throws, and the
        // catch returns the map with every entry still false.
        IData result = Service.doInvoke(NSName.create("pub.art:listRegisteredAdapters"), null);
        IDataCursor iDataCursor = result.getCursor();
        IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "registeredAdapterList");
        for(IData iData:iDataArray) {
          IDataCursor cursor2 = iData.getCursor();

          String adapterTypeName = IDataUtil.getString(cursor2, "adapterTypeName");//adapter name
          // Replacing the value of an existing key does not change the map's structure, so putting
          // while iterating the entry set is allowed; break ends the scan at the first exact
          // match.
          Set<Map.Entry<String,Boolean>> entrySet=adapterMap.entrySet();
          for (Map.Entry<String,Boolean> entry: entrySet){
            if (entry.getKey().equals(adapterTypeName)) {
              adapterMap.put(entry.getKey(),true);
              break;
            }
          }
        }
			}
			catch(Exception e) {
      }
      return adapterMap;
    }

    /**
     * Reverses the node property encoding: the string's UTF-8 bytes are Base64-decoded and read by
     * IDataBinCoder into an IData. Any Throwable, including one from a null argument or from bytes
     * that do not decode, yields null instead of an exception, so callers must test for null.
     */
    public static IData stringToIDataNodeProperties(String nodePropertiesAsString) {
      ByteArrayInputStream bis = null;
      try {
        IDataBinCoder coder = new IDataBinCoder();
        bis = new ByteArrayInputStream(Base64.decode(nodePropertiesAsString.getBytes("UTF-8")));
        return coder.decode(bis);
      } catch (Throwable th) {
        return null;
      } finally {
        if(bis != null) {
          try {
            bis.close();
          } catch (Throwable th) {}
          bis = null;
        }
      }
    }

    /**
     * Reads IRTNODE_PROPERTY from a node's data, decodes it, and returns its connectionProperties
     * entry, or null when the property is missing, fails to decode or lacks that key. The three
     * helpers below repeat the same decode and differ only in the key they read, so each call
     * decodes the string again.
     */
    private static IData getConnectionProperties(IData nodeIData){
      IDataCursor cursor = nodeIData.getCursor();
      String encodedProperties = IDataUtil.getString(cursor, "IRTNODE_PROPERTY");
      if(null != encodedProperties){
        IData nodeProperties = stringToIDataNodeProperties(encodedProperties);
        if(null != nodeProperties) {
          IDataCursor connPropertiesCursor = nodeProperties.getCursor();
          return (IData) IDataUtil.get(connPropertiesCursor, "connectionProperties");
        }
      }
      return null;
    }

    /**
     * Same decode, returning the stored connectionFactoryTypeName string or null.
     */
    private static String getConnectionFactoryTypeNameFromProperties(IData nodeIData){
      IDataCursor cursor = nodeIData.getCursor();
      String encodedProperties = IDataUtil.getString(cursor, "IRTNODE_PROPERTY");

      if(null != encodedProperties){
        IData nodeProperties = stringToIDataNodeProperties(encodedProperties);
        if(null != nodeProperties) {
          IDataCursor connPropertiesCursor = nodeProperties.getCursor();
          return IDataUtil.getString(connPropertiesCursor, "connectionFactoryTypeName");
        }
      }
      return null;
    }

    /**
     * Same decode, returning the adapterTypeName stored in the node; get and list report this
     * value rather than the one in the request.
     */
    private static String getAdapterTypeNameFromProperties(IData nodeIData){
      IDataCursor cursor = nodeIData.getCursor();
      String encodedProperties = IDataUtil.getString(cursor, "IRTNODE_PROPERTY");

      if(null != encodedProperties){
        IData nodeProperties = stringToIDataNodeProperties(encodedProperties);
        if(null != nodeProperties) {
          IDataCursor connPropertiesCursor = nodeProperties.getCursor();
          return IDataUtil.getString(connPropertiesCursor, "adapterTypeName");
        }
      }
      return null;
    }

    /**
     * Same decode, returning the connectionManagerProperties IData or null.
     */
    private static IData getConnectionManagementProperties(IData nodeIData){
      IDataCursor cursor = nodeIData.getCursor();
      String encodedProperties = IDataUtil.getString(cursor, "IRTNODE_PROPERTY");
      if(null != encodedProperties){
        IData nodeProperties = stringToIDataNodeProperties(encodedProperties);
        if(null != nodeProperties) {
          IDataCursor connPropertiesCursor = nodeProperties.getCursor();
          return (IData) IDataUtil.get(connPropertiesCursor, "connectionManagerProperties");
        }
      }
      return null;
    }

    /**
     * Returns the one connection whose alias equals connectionAlias under adapterTypeName. The
     * result is an empty map when the adapter type is not both listed and registered, or when it
     * has no connection with that alias.
     */
    public static IDataMap get(IDataMap in) throws AdminAPIException {
			boolean expand = in.getAsBoolean("expand").booleanValue();
      String conName = AdminAPIUtils.getRequiredStrParam(in, "connectionAlias");
      String adapterType = AdminAPIUtils.getRequiredStrParam(in, "adapterTypeName");
			try {
        HashMap<String,Boolean> adapterMap = listRegisteredAdpaterService();
        Set<Map.Entry<String,Boolean>> entrySet=adapterMap.entrySet();
        IDataMap outCM = new IDataMap();
        // Map keys are unique, so at most one entry can match adapterType; the loop acts as a
        // lookup that also requires the value to be true.
        for (Map.Entry<String,Boolean> entry: entrySet) {
          if ((entry.getValue() == true) && (entry.getKey().equals(adapterType))) {
            IData input = IDataFactory.create();
            IDataCursor cursor = input.getCursor();
          	IDataUtil.put(cursor, "adapterTypeName", entry.getKey());

          	IData result = Service.doInvoke(NSName.create("pub.art.connection:listAdapterConnections"), input);
          	IDataCursor iDataCursor = result.getCursor();
          	IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "connectionDataList");
            if(iDataArray != null) {
              for(IData iData:iDataArray) {
                IDataCursor cursor2 = iData.getCursor();
                String connName = IDataUtil.getString(cursor2, "connectionAlias");
                // The alias match is exact, and break keeps only the first matching item.
                if (connName.equals(conName)) {
                  String pkgName = IDataUtil.getString(cursor2, "packageName");
                  // The alias is used directly as the namespace name of the connection node; when
                  // no such node exists, getAsData throws and the caller gets a 400 error.
                  NSNode node = Namespace.current().getNode(NSName.create(connName));
                  IData asData = node.getAsData();
                  String connectionFactoryTypeName = getConnectionFactoryTypeNameFromProperties(asData);
                  String adpTypeName = getAdapterTypeNameFromProperties(asData);

                  IData connectionNodeProperties = getConnectionProperties(asData);
                  IData connectionNodeManagementProperties = getConnectionManagementProperties(asData);
                  IDataMap conManagementMap = new IDataMap(connectionNodeManagementProperties);
                  IDataMap cmMap = new IDataMap(connectionNodeProperties);

                  outCM.put("connectionAlias",connName);
                  outCM.put("packageName",pkgName);
                  outCM.put("adapterTypeName",adpTypeName);
                  outCM.put("connectionFactoryTypeName",connectionFactoryTypeName);
                  outCM.put("connectionProperties",cmMap);
                  outCM.put("connectionManagerProperties",conManagementMap);
                  break;
                }
              }
            }
          }
        }
        return outCM;
			}
			catch(Exception e) {
				throw new AdminAPIException(e.getLocalizedMessage(),400,null,e);
			}
	  }

    /**
     * Forwards the request fields to wm.art.dev.connection:createConnectionNode and returns an
     * empty map on success. Unlike the other operations, no field is checked with
     * getRequiredStrParam here, so checking the values is left to the invoked service.
     */
    public static IDataMap create(IDataMap in) throws AdminAPIException {
      IData connectionPropertiesMap = in.getAsIData("connectionSettings");
      IData connectionMgrPropertiesMap = in.getAsIData("connectionManagerSettings");
      String conName = in.getAsString("connectionAlias");
      String packageName = in.getAsString("packageName");
      String adapterTypeName = in.getAsString("adapterTypeName");
      String conFactoryType = in.getAsString("connectionFactoryType");

			try {
				IData input = IDataFactory.create();
				IDataCursor cursor = input.getCursor();
		  	IDataUtil.put(cursor, "connectionAlias", conName);
		  	IDataUtil.put(cursor, "adapterTypeName", adapterTypeName);
		  	IDataUtil.put(cursor, "connectionFactoryType", conFactoryType);
		  	IDataUtil.put(cursor, "packageName", packageName);
			  IDataUtil.put(cursor, "connectionSettings" ,connectionPropertiesMap);
			  IDataUtil.put(cursor, "connectionManagerSettings", connectionMgrPropertiesMap);
				// The service result is discarded; success is signalled only by the absence of an
				// exception.
				Service.doInvoke(NSName.create("wm.art.dev.connection:createConnectionNode"), input);
				return new IDataMap();
			}
			catch(Exception e) {
				throw new AdminAPIException(e.getLocalizedMessage(),400,null,e);
			}
		}

    /**
     * Chooses pub.art.connection:enableConnection or disableConnection for the given alias. The
     * action check runs before the try block, so an unknown action gets its own 400 message
     * instead of one wrapped from a service failure.
     */
    public static IDataMap stateChange(IDataMap in) throws AdminAPIException {
			String conName = AdminAPIUtils.getRequiredStrParam(in, "connectionAlias");
      String action=AdminAPIUtils.getRequiredStrParam(in,"action");
      // Only "enable" and "disable" are actions; any other value is refused.
      boolean enable ="enable".equals(action);
      if(!enable && !"disable".equals(action)) {
        throw new AdminAPIException("Unknown action: "+action,400,null,null);
      }
			IDataMap outCM = new IDataMap();
			try {
				IData input = IDataFactory.create();
				IDataCursor cursor = input.getCursor();
        IDataUtil.put(cursor, "connectionAlias", conName);

        if(enable){
          Service.doInvoke(NSName.create("pub.art.connection:enableConnection"), input);
        } else{
          Service.doInvoke(NSName.create("pub.art.connection:disableConnection"), input);
        }
				return outCM;
			}
			catch(Exception e) {
				throw new AdminAPIException(e.getLocalizedMessage(),400,null,e);
			}
		}

    /**
     * Only the alias is sent to wm.art.dev.connection:deleteConnectionNode; the adapter type is
     * not needed to address the node.
     */
    public static IDataMap delete(IDataMap in) throws AdminAPIException {
			String conName = AdminAPIUtils.getRequiredStrParam(in, "connectionAlias");
			IDataMap outCM = new IDataMap();
			try {
				IData input = IDataFactory.create();
				IDataCursor cursor = input.getCursor();
        IDataUtil.put(cursor, "connectionAlias", conName);
				Service.doInvoke(NSName.create("wm.art.dev.connection:deleteConnectionNode"), input);
				return outCM;
			}
			catch(Exception e) {
				throw new AdminAPIException(e.getLocalizedMessage(),400,null,e);
			}
		}

    /**
     * Returns every connection of a listed and registered adapter type. With expand true, the
     * result has one entry per alias holding the same fields that get returns. With expand false,
     * it holds a connections array of links. For an unknown or unregistered type, the result is an
     * empty map when expanded and an empty connections array otherwise.
     */
    public static IDataMap list(IDataMap in) throws AdminAPIException {
		  boolean expand = in.getAsBoolean("expand").booleanValue();
      String adapterType = AdminAPIUtils.getRequiredStrParam(in, "adapterTypeName");
      IDataMap resultCM = new IDataMap();
      List<IData> connList = new ArrayList<IData>();

      try {
        HashMap<String,Boolean> adapterMap = listRegisteredAdpaterService();
        Set<Map.Entry<String,Boolean>> entrySet=adapterMap.entrySet();
        for (Map.Entry<String,Boolean> entry: entrySet) {
        	if ((entry.getValue() == true) && (entry.getKey().equals(adapterType))) {

	          IData input = IDataFactory.create();
	          IDataCursor cursor = input.getCursor();
	        	IDataUtil.put(cursor, "adapterTypeName", entry.getKey());

	        	IData result = Service.doInvoke(NSName.create("pub.art.connection:listAdapterConnections"), input);
	        	IDataCursor iDataCursor = result.getCursor();
	        	IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "connectionDataList");

            if(iDataArray != null) {
              for(IData iData:iDataArray) {
                IDataCursor cursor2 = iData.getCursor();
                String connName = IDataUtil.getString(cursor2, "connectionAlias");
                String pkgName = IDataUtil.getString(cursor2, "packageName");

                // Each node is decoded even when only a link is built, because the link path uses
                // the adapter type stored in the node.
                NSNode node = Namespace.current().getNode(NSName.create(connName));
                IData asData = node.getAsData();
                String connectionFactoryTypeName = getConnectionFactoryTypeNameFromProperties(asData);
                String adptTypeName = getAdapterTypeNameFromProperties(asData);

                IData connectionNodeProperties = getConnectionProperties(asData);
                IData connectionNodeManagementProperties = getConnectionManagementProperties(asData);
                IDataMap conManagementMap = new IDataMap(connectionNodeManagementProperties);

                if(expand) {
                  IDataMap cmMap = new IDataMap(connectionNodeProperties);
                  IDataMap outCM = new IDataMap();
                  outCM.put("connectionAlias",connName);
                  outCM.put("packageName",pkgName);
                  outCM.put("adapterTypeName",adptTypeName);
                  outCM.put("connectionFactoryTypeName",connectionFactoryTypeName);
                  outCM.put("connectionProperties",cmMap);
                  outCM.put("connectionManagerProperties",conManagementMap);
                  // Entries are keyed by alias, so two list items with the same alias leave only
                  // the later one.
                  resultCM.put(connName,outCM);
                } else {
                  // For adapter type T and alias pkg:conn, the segments are admin, adapters,
                  // connection, T, pkg:conn, which matches the route that get serves.
                  String[] path = new String[]{"admin", "adapters", "connection", adptTypeName, connName};
                  IData conLink = AdminAPIUtils.makeLink(connName, path, null, false);
                  connList.add(conLink);
                }
              }
            }
          }
        }
        // The links are added once, after all entries are scanned, as a typed IData[] copied from
        // the list.
        if(!expand) {
          IData[] cmArray = new IData[connList.size()];
          resultCM.put("connections", connList.toArray(cmArray));
        }
        return resultCM;
      } catch(Exception e){
        throw new AdminAPIException(e.getLocalizedMessage(),400,null,e);
      }
		}

    /**
     * Builds a template for a new connection: the names of the connection properties for the given
     * factory type and of the connection-manager properties, each mapped to an empty string. When
     * the adapter type is not listed and registered, no entry matches and an empty map is
     * returned.
     */
    public static IDataMap describe(IDataMap in) throws AdminAPIException {
      String adapterType = AdminAPIUtils.getRequiredStrParam(in, "adapterTypeName");
      String connectionFactoryType = AdminAPIUtils.getRequiredStrParam(in, "connectionFactoryTypeName");
      IDataMap resultCM = new IDataMap();
      try{
        HashMap<String,Boolean> adapterMap = listRegisteredAdpaterService();
        Set<Map.Entry<String,Boolean>> entrySet=adapterMap.entrySet();
        for (Map.Entry<String,Boolean> entry: entrySet) {
          if ((entry.getValue() == true) && (entry.getKey().equals(adapterType))) {

              // setting input to invoke service
              IData input = IDataFactory.create();
              IDataCursor cursor = input.getCursor();
              IDataUtil.put(cursor, "connectionAlias", "");
              IDataUtil.put(cursor, "adapterTypeName", entry.getKey());
              IDataUtil.put(cursor, "connectionFactoryType", connectionFactoryType);

              resultCM.put("adapterTypeName", entry.getKey());
              resultCM.put("connectionFactoryTypeName", connectionFactoryType);
              resultCM.put("PackageName", connectionFactoryType);

              // Each returned entry adds its systemName as a key with an empty value, so entries
              // that share a systemName collapse to one key.
              IData result = Service.doInvoke(NSName.create("wm.art.dev.connection:fetchConnectionMetadata"), input);
              IDataCursor iDataCursor = result.getCursor();
              IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "connectionProperties");

              IDataMap outCP = new IDataMap();
              if(iDataArray != null) {
                for(IData iData:iDataArray) {
                  IDataCursor cursor2 = iData.getCursor();
                  String systemName = IDataUtil.getString(cursor2, "systemName");
                  outCP.put(systemName,"");
                }
              }
              resultCM.put("connectionProperties", outCP);

              // Fetch connection manager metadata
              IData result1 = Service.doInvoke(NSName.create("wm.art.dev.connection:fetchConnectionManagerMetadata"), null);
              IDataCursor iDataCursor1 = result1.getCursor();
              IData[] iDataArray1 = IDataUtil.getIDataArray(iDataCursor1, "connectionManagerProperties");

              IDataMap outCMP = new IDataMap();
              if(iDataArray1 != null) {
                for(IData iData:iDataArray1) {
                  IDataCursor cursor2 = iData.getCursor();
                  String systemName = IDataUtil.getString(cursor2, "systemName");
                  outCMP.put(systemName,"");
                }
              }
              resultCM.put("connectionManagerProperties", outCMP);
            // Returns from inside the loop once the single matching entry has been handled.
            return resultCM;
          }
        }
      }
      catch(Exception e){
        throw new AdminAPIException(e.getLocalizedMessage(),400,null,e);
      }
      return resultCM;
    }

    /**
     * Collects the connectionFactoryType of each mgdConnTypes item from
     * wm.art.admin.connection:retrieveConnectionTypes, in order. No registration check is made
     * here. When the service returns no mgdConnTypes, the response has no connectionFactoryTypes
     * key at all rather than an empty list.
     */
    public static IDataMap describeConnectionFactory(IDataMap in) throws AdminAPIException {
      String adapterTypeName = AdminAPIUtils.getRequiredStrParam(in, "adapterTypeName");
      IDataMap outCM = new IDataMap();
  		try {
  			IData input = IDataFactory.create();
  			IDataCursor cursor = input.getCursor();
  	  	IDataUtil.put(cursor, "adapterTypeName", adapterTypeName);
        IData result = Service.doInvoke(NSName.create("wm.art.admin.connection:retrieveConnectionTypes"), input);
    		IDataCursor iDataCursor = result.getCursor();
    		IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "mgdConnTypes");
        if(iDataArray != null){
          ArrayList<String> list = new ArrayList<String>();
          for(IData iData:iDataArray){
            IDataCursor cursor2 = iData.getCursor();
            String connectionFactoryType = IDataUtil.getString(cursor2,"connectionFactoryType");
            list.add(connectionFactoryType);
          }
          outCM.put("connectionFactoryTypes",list);
        }
  			return outCM;
  		}
  		catch(Exception e) {
  		  throw new AdminAPIException(e.getLocalizedMessage(),400,null,e);
  	  }
    }

    /**
     * Sends only the alias and the new connection and manager settings to
     * wm.art.dev.connection:updateConnectionNode. Only connectionAlias is checked as required.
     */
    public static IDataMap update(IDataMap in) throws AdminAPIException {
      IData connectionPropertiesMap = in.getAsIData("connectionSettings");
      IData connectionMgrPropertiesMap = in.getAsIData("connectionManagerSettings");
      String conName = AdminAPIUtils.getRequiredStrParam(in, "connectionAlias");

			try {
				IData input = IDataFactory.create();
				IDataCursor cursor = input.getCursor();
		  	IDataUtil.put(cursor, "connectionAlias", conName);
			  IDataUtil.put(cursor, "connectionSettings" ,connectionPropertiesMap);
			  IDataUtil.put(cursor, "connectionManagerSettings", connectionMgrPropertiesMap);

				Service.doInvoke(NSName.create("wm.art.dev.connection:updateConnectionNode"), input);
				return new IDataMap();
			}
			catch(Exception e) {
				throw new AdminAPIException(e.getLocalizedMessage(),400,null,e);
			}
		}
}
