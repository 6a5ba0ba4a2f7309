package app.analytics;

import java.io.Serializable;

/**
 * A page's name and how long it was shown, in ms.
 */
public class ActivityRecord implements Serializable {
	String name;
	long duration;

	public ActivityRecord(String name, long duration) {
		this.name = name;
		this.duration = duration;
	}

	/**
	 * Parses one entry in the form TimingTracker.saveRecords stores: ["name",duration].
	 */
	public ActivityRecord(String stored) {
		int split = stored.lastIndexOf("\",");
		if (!stored.startsWith("[\"") || split < 2 || !stored.endsWith("]"))
			throw new IllegalArgumentException("not a stored record: " + stored);
		this.name = stored.substring(2, split);
		this.duration = Long.parseLong(stored.substring(split + 2, stored.length() - 1));
	}

	@Override
	public String toString() {
		return name + " " + duration + " ms";
	}
}
