package com.umeng.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.analytics.SessionTracker;
import u.aly.InfoCollector;

/**
 * The rules that decide whether an item received by ReportManager is sent at once.
 */
public class ReportPolicy {

	/** Type 0: every item is sent at once. */
	public static class BasePolicy {
		public boolean shouldSend(boolean isSession) {
			return true;
		}
	}

	/** Types 1, 2, 3 and unknown ones: sent when the item is a session. */
	public static class DefaultPolicy extends BasePolicy {
		@Override
		public boolean shouldSend(boolean isSession) {
			return isSession;
		}
	}

	/** Type 4: once a day. */
	public static class SessionPolicy extends SessionIntervalPolicy {
		public SessionPolicy(SessionTracker tracker) {
			super(tracker, 86400000);
		}
	}

	/** Type 5: only while the active network is Wi-Fi. */
	public static class ContextPolicy extends BasePolicy {
		private final Context context;

		public ContextPolicy(Context context) {
			this.context = context;
		}

		@Override
		public boolean shouldSend(boolean isSession) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = manager.getActiveNetworkInfo();
			return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
		}
	}

	/** Type 6: when the given milliseconds have passed since the last send. */
	public static class SessionIntervalPolicy extends BasePolicy {
		private final SessionTracker tracker;
		private final int interval;

		public SessionIntervalPolicy(SessionTracker tracker, int interval) {
			this.tracker = tracker;
			this.interval = interval;
		}

		@Override
		public boolean shouldSend(boolean isSession) {
			return System.currentTimeMillis() - tracker.lastSendTime > interval;
		}
	}

	/** Type 7: when the given number of items is pending. */
	public static class CollectorPolicy extends BasePolicy {
		private final InfoCollector collector;
		private final int count;

		public CollectorPolicy(InfoCollector collector, int count) {
			this.collector = collector;
			this.count = count;
		}

		@Override
		public boolean shouldSend(boolean isSession) {
			return collector.pendingCount() >= count;
		}
	}
}
