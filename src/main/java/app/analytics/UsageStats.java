package app.analytics;

import java.io.Serializable;

/**
 * The request counters of SessionTracker as a report carries them.
 */
public class UsageStats implements Serializable {
	int eventCount;
	int sessionDuration;
	int sessionCount;

	public void setEventCount(int eventCount) {
		this.eventCount = eventCount;
	}

	public void setSessionDuration(int sessionDuration) {
		this.sessionDuration = sessionDuration;
	}

	public void setSessionCount(int sessionCount) {
		this.sessionCount = sessionCount;
	}
}
