package u.aly;

import java.io.Serializable;
import java.util.Map;

/**
 * The begin of a timed event: when it began and, for a map event, the map it began with.
 */
public class EventStamp implements Serializable {
	long timestamp;
	Map<String, Object> attributes;

	public EventStamp(long timestamp, Map<String, Object> attributes) {
		this.timestamp = timestamp;
		this.attributes = attributes;
	}
}
