/*
 * Gathers what one upload sends. SessionData items go to the sessions list and CustomEvent and
 * PropertyEvent items to per-key lists, each through its appendTo. The info objects are set by
 * their setters. Only sessions and events appear in toString.
 */
package u.aly;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics.SessionData;
import app.analytics.UsageStats;

/**
 * One upload: finished sessions, events grouped by key, and the facts InfoCollector fills in.
 * A report read back from the cache keeps what it held when new items are added.
 */
public class Report implements Serializable {
	List<SessionData> sessions = new ArrayList<SessionData>();
	Map<String, List<ReportItem>> events = new HashMap<String, List<ReportItem>>();
	SessionInfo session;
	AppInfo appInfo;
	DeviceInfo deviceInfo;
	NetworkInfo networkInfo;
	UsageStats trackerInfo;
	StoreInfo storeInfo;
	BufferInfo bufferInfo;

	public boolean hasSessions() {
		// True once any SessionData has been appended.
		return !sessions.isEmpty();
	}

	public List<SessionData> getSessions() {
		return sessions;
	}

	/**
	 * Creates the key's list on its first event and appends in arrival order; it is
	 * package-private, so only items in this package add events.
	 */
	void addEvent(String key, ReportItem event) {
		List<ReportItem> list = events.get(key);
		if (list == null) {
			list = new ArrayList<ReportItem>();
			events.put(key, list);
		}
		list.add(event);
	}

	public void setSession(SessionInfo session) {
		this.session = session;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void setNetworkInfo(NetworkInfo networkInfo) {
		this.networkInfo = networkInfo;
	}

	public void setTrackerInfo(UsageStats trackerInfo) {
		this.trackerInfo = trackerInfo;
	}

	public void setStoreInfo(StoreInfo storeInfo) {
		this.storeInfo = storeInfo;
	}

	public void setBufferInfo(BufferInfo bufferInfo) {
		this.bufferInfo = bufferInfo;
	}

	@Override
	public String toString() {
		return "sessions " + sessions + ", events " + events;
	}
}
