/*
 * Carries one finished session as a Serializable ReportItem. Setters fill it, and appendTo places
 * it in a Report's session list rather than its keyed event map. Because it is written by Java
 * serialization, its LocationInfo, ProfileInfo and ActivityRecord parts are Serializable as well.
 */
package app.analytics;

import java.io.Serializable;
import java.util.List;

import u.aly.Report;
import u.aly.ReportItem;

/**
 * A finished session as SessionManager hands it on: id, times, locations, traffic and page records.
 */
public class SessionData implements ReportItem, Serializable {
	String sessionId;
	long startTime;
	long lastTime;
	long duration;
	List<LocationInfo> locations;
	ProfileInfo profileInfo;
	List<ActivityRecord> activityRecords;

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public boolean hasLocations() {
		return locations != null && !locations.isEmpty();
	}

	/**
	 * Adds to the list given by setLocations, which must be set first; hasLocations treats a null
	 * list and an empty list alike.
	 */
	public void addLocation(LocationInfo location) {
		locations.add(location);
	}

	public void setLocations(List<LocationInfo> locations) {
		this.locations = locations;
	}

	public void setProfileInfo(ProfileInfo profileInfo) {
		this.profileInfo = profileInfo;
	}

	public void setActivityRecords(List<ActivityRecord> activityRecords) {
		this.activityRecords = activityRecords;
	}

	/**
	 * The number of page records the session holds.
	 */
	public int getEventCount() {
		return activityRecords == null ? 0 : activityRecords.size();
	}

	@Override
	public void appendTo(Report report, String key) {
		// The key is ignored, so sessions are not grouped by key the way events are.
		report.getSessions().add(this);
	}

	@Override
	public String toString() {
		return "session " + sessionId + " (" + duration + " ms, pages " + activityRecords + ")";
	}
}
