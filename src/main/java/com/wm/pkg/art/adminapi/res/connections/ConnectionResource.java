/*
 * Exposes the adapter connection operations as admin REST resources. Each annotated method binds
 * an HTTP method and URL template to one static ARTConnection method and returns its result
 * unchanged. ARTConnection reads the names used in the templates, such as adapterTypeName and
 * connectionAlias, from the IDataMap argument.
 */
package com.wm.pkg.art.adminapi.res.connections;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.is.admin.anno.Parameter;
import com.softwareag.is.admin.anno.Resource;
import com.softwareag.is.admin.anno.ResourceOperation;
import com.softwareag.util.IDataMap;

@Resource(tags="connections")
public class ConnectionResource {

  public ConnectionResource(){

  }

	/**
	 * expandable matches ARTConnection.get reading the expand flag from its input.
	 */
	@ResourceOperation(description="Retrieves a connection", method="GET", url="/admin/adapters/connection/{adapterTypeName}/{connectionAlias}/", expandable=true)
	public IDataMap get(IDataMap in) throws AdminAPIException {
		return ARTConnection.get(in);
	}

	/**
	 * The URL has no path variables, so ARTConnection.create reads every field, including
	 * connectionAlias and adapterTypeName, from the input map.
	 */
	@ResourceOperation(description="Creates a connection", method="POST", url="/admin/adapters/connection/")
	public IDataMap post(IDataMap in) throws AdminAPIException {
		return ARTConnection.create(in);
	}

  /**
   * An action value other than "enable" or "disable" is refused by ARTConnection.stateChange.
   */
  @ResourceOperation(description="Enable or disable given connection", method="PUT", url="/admin/adapters/connection/{connectionAlias}")
  @Parameter(name="action", description="The action to identify enable or disable connection.", values={"enable","disable"})
	public IDataMap stateChange(IDataMap in) throws AdminAPIException {
		return ARTConnection.stateChange(in);
	}

	/**
	 * The URL carries only the alias, which is all that ARTConnection.delete reads.
	 */
	@ResourceOperation(description="Deletes a connection", method="DELETE", url="/admin/adapters/connection/{connectionAlias}")
	public IDataMap delete(IDataMap in) throws AdminAPIException {
		return ARTConnection.delete(in);
	}

  /**
   * expandable chooses between a full map per connection and the list of links built by
   * ARTConnection.list.
   */
  @ResourceOperation(description="Retrieves all connections of given adapter type", method="GET", url="/admin/adapters/connection/{adapterTypeName}/", expandable=true)
	public IDataMap list(IDataMap in) throws AdminAPIException {
		return ARTConnection.list(in);
	}

  /**
   * With a trailing factory type segment, this route returns the property template; without it,
   * the next route returns the factory types.
   */
  @ResourceOperation(description="Describe connection details of given adapter type", method="GET", url="/admin/adapters/describe/{adapterTypeName}/connection/{connectionFactoryTypeName}/")
	public IDataMap describe(IDataMap in) throws AdminAPIException {
		return ARTConnection.describe(in);
	}

  @ResourceOperation(description="Describe connection details of given adapter type", method="GET", url="/admin/adapters/describe/{adapterTypeName}/connection/")
	public IDataMap describeConnectionFactory(IDataMap in) throws AdminAPIException {
		return ARTConnection.describeConnectionFactory(in);
	}

  /**
   * Only the alias comes from the URL; the settings maps come from the input, as read by
   * ARTConnection.update.
   */
  @ResourceOperation(description="Updates connection", method="PATCH", url="/admin/adapters/connection/{connectionAlias}")
	public IDataMap update(IDataMap in) throws AdminAPIException {
		return ARTConnection.update(in);
	}
}
