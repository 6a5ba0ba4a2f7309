/*
 * An id with a map of properties. appendTo files it under the given key in the Report's event map,
 * in the same list as other events with that key.
 */
package u.aly;

import java.io.Serializable;
import java.util.Map;

public class PropertyEvent implements ReportItem, Serializable {
	String id;
	Map<String, Object> properties;

	public PropertyEvent(String id, Map<String, Object> properties) {
		this.id = id;
		this.properties = properties;
	}

	@Override
	public void appendTo(Report report, String key) {
		report.addEvent(key, this);
	}

	@Override
	public String toString() {
		return "properties " + id + " " + properties;
	}
}
