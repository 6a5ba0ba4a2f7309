package u.aly;

import android.content.Context;

/**
 * Hands every item to the one ReportManager of the process, on the caller's thread.
 */
public class EventDispatcher {
	private static EventDispatcher instance = null;
	private final ReportManager manager;

	private EventDispatcher(Context context) {
		manager = new ReportManager(context);
	}

	public static synchronized EventDispatcher getInstance(Context context) {
		if (instance == null)
			instance = new EventDispatcher(context.getApplicationContext());
		return instance;
	}

	public void dispatch(ReportItem item) {
		manager.receive(item);
	}

	/**
	 * The manager, for the app's own sendNow, persist and onReportPolicyChanged calls.
	 */
	public ReportManager getReportManager() {
		return manager;
	}
}
