package u.aly;

import java.io.Serializable;
import java.util.Map;

public class CustomEvent implements ReportItem, Serializable {
	String id;
	Map<String, Object> attributes;
	long duration;
	int count;
	long time;

	public CustomEvent(String id, Map<String, Object> attributes, long duration, int count) {
		this.id = id;
		this.attributes = attributes;
		this.duration = duration;
		this.count = count;
		this.time = System.currentTimeMillis();
	}

	/**
	 * The key a timed event's begin stamp is kept under. It leaves the map out, because the end of
	 * a map event has none.
	 */
	public static String buildKey(String id, String label, Map<String, Object> attributes) {
		return id + "|" + label;
	}

	public static EventStamp createStamp(String id, String label, Map<String, Object> attributes) {
		return new EventStamp(System.currentTimeMillis(), attributes);
	}

	@Override
	public void appendTo(Report report, String key) {
		report.addEvent(key, this);
	}

	@Override
	public String toString() {
		return "event " + id + " " + attributes + " (" + duration + " ms, count " + count + ")";
	}
}
