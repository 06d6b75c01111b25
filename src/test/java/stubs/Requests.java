package stubs;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import org.junit.jupiter.api.function.Executable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** Builds request maps the way the host does, and reads back what the runtime stand-in holds. */
public class Requests {

	public static IDataMap request(Object... keysAndValues) {
		IDataMap in = new IDataMap();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			in.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return in;
	}

	public static IData[] array(IData data, String key) {
		return IDataUtil.getIDataArray(data.getCursor(), key);
	}

	/** The state of a node as the runtime's list service reports it. */
	public static String state(String service, String adapterType, String listKey, String nameKey, String name) throws Exception {
		for (IData entry : array(Service.doInvoke(NSName.create(service), request("adapterTypeName", adapterType)), listKey)) {
			if (name.equals(IDataUtil.getString(entry.getCursor(), nameKey))) {
				return IDataUtil.getString(entry.getCursor(), "state");
			}
		}
		return null;
	}

	public static void assertBadRequest(Executable call) {
		assertEquals(400, assertThrows(AdminAPIException.class, call).getStatus());
	}
}
