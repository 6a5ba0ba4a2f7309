package u.aly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import app.analytics.SessionManager;
import app.analytics.StandInReportServer;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.Constants;
import com.umeng.analytics.ReportCache;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * What a new process of the app has: no library state yet, the appkey in the manifest's
 * meta-data, and the stand-in report server as the report URL.
 */
public class Fixture {
	public static final String APPKEY = "test-appkey";

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static StandInReportServer start() throws Exception {
		Object[][] singletons = {{EventDispatcher.class, "instance"}, {BufferProvider.class, "store"},
				{BufferProvider.class, "buffer"}, {ReportCache.class, "instance"}, {AnalyticsConfig.class, "location"}};
		for (Object[] singleton : singletons) {
			Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		AnalyticsConfig.kContinueSessionMillis = 30000L;
		AnalyticsConfig.ENABLE_MEMORY_BUFFER = false;
		AnalyticsConfig.setReportPolicy(1, 0);
		setAppkey(APPKEY);
		StandInReportServer server = new StandInReportServer(APPKEY);
		Constants.reportUrls = new String[] {server.url()};
		return server;
	}

	public static void setAppkey(String appkey) {
		Bundle metaData = new Bundle();
		metaData.putString("ANALYTICS_APPKEY", appkey);
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData = metaData;
	}

	public static ReportManager manager() {
		return EventDispatcher.getInstance(app()).getReportManager();
	}

	/** Starts again after a gap longer than kContinueSessionMillis, as after the app was left. */
	public static void startAfterGap(SessionManager sessions) throws InterruptedException {
		AnalyticsConfig.kContinueSessionMillis = 20L;
		Thread.sleep(40);
		sessions.startSession(app());
		AnalyticsConfig.kContinueSessionMillis = 30000L;
	}

	/** The events of every report the server took, in order. */
	public static List<ReportItem> events(StandInReportServer server) {
		List<ReportItem> events = new ArrayList<ReportItem>();
		for (Report report : server.received)
			for (List<ReportItem> list : report.events.values())
				events.addAll(list);
		return events;
	}
}
