package app.analytics;

import java.io.Serializable;

/**
 * The request counters of SessionTracker as a report carries them.
 */
public class UsageStats implements Serializable {
	int failureCount;
	int sessionDuration;
	int successCount;

	public void setFailureCount(int failureCount) {
		this.failureCount = failureCount;
	}

	public void setSessionDuration(int sessionDuration) {
		this.sessionDuration = sessionDuration;
	}

	public void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}
}
