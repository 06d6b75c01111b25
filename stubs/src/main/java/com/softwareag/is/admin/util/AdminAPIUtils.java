package com.softwareag.is.admin.util;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.util.IDataMap;
import com.wm.data.IData;

/** Stand-in for the host server's admin helpers: required parameters and links to resources. */
public class AdminAPIUtils {

	public static String getRequiredStrParam(IDataMap in, String name) throws AdminAPIException {
		String value = in.getAsString(name);
		if (value == null || value.isEmpty()) {
			throw new AdminAPIException("Missing required parameter: " + name, 400, null, null);
		}
		return value;
	}

	/** An IData holding the name and the path segments joined into an absolute href. */
	public static IData makeLink(String name, String[] path, String query, boolean absolute) {
		IDataMap link = new IDataMap();
		link.put("name", name);
		link.put("href", "/" + String.join("/", path));
		return link;
	}
}
