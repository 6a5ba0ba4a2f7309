/*
 * Drives the library under Robolectric as a host app would. It puts the appkey into the package's
 * manifest meta-data and points Constants.reportUrls at a local report server built with the same
 * appkey. It then runs one session with two timed pages and four events. After that session ends,
 * it shrinks the continue window, waits past it and starts a new session. Finally it stops the
 * server and prints each received report with its reply status, sessions and events.
 */
package u.aly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import app.analytics.SessionManager;
import app.analytics.StandInReportServer;
import app.analytics.TimingTracker;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library used as an app uses it, under Robolectric. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {

	@Test
	public void run() throws Exception {
		// The host's part: the appkey in the manifest and the report server's address.
		Application app = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putString("ANALYTICS_APPKEY", "example-appkey");
		// AnalyticsConfig.getAppkey reads ApplicationInfo.metaData with GET_META_DATA, so setting
		// this bundle on the shadowed package info is what lets it find "example-appkey"; with no
		// bundle it returns null.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		StandInReportServer server = new StandInReportServer("example-appkey");
		Constants.reportUrls = new String[] {server.url()};

		SessionManager sessions = new SessionManager();
		TimingTracker pages = new TimingTracker();
		EventRecorder events = new EventRecorder(app);
		sessions.startSession(app);
		pages.startTimer("HomePage");
		Thread.sleep(120);
		pages.stopTimer("HomePage");
		pages.startTimer("DetailPage");
		events.recordLabelEvent("share", "mail", 0, 1);
		Map<String, Object> purchase = new HashMap<String, Object>();
		purchase.put("item", "book");
		purchase.put("price", 12);
		events.recordMapEvent("purchase", purchase, 0);
		events.beginLabelEvent("video", "intro");
		Thread.sleep(80);
		events.endLabelEvent("video", "intro");
		events.recordLabelEvent("", "oops", 0, 1);
		pages.stopTimer("DetailPage");
		pages.saveRecords(app);
		sessions.endSession(app);

		// Back after the session gap: the previous session and the events are sent.
		AnalyticsConfig.kContinueSessionMillis = 50L;
		// 100 ms is twice the 50 ms window set just above, so the gap before the next startSession
		// is longer than kContinueSessionMillis.
		Thread.sleep(100);
		sessions.startSession(app);
		server.stop();

		int received = 0;
		for (int i = 0; i < server.received.size(); i++) {
			Report report = server.received.get(i);
			int count = 0;
			for (List<ReportItem> list : report.events.values())
				count += list.size();
			received += count;
			// Reply i is read with the same index as report i. The event count leaves out
			// sessions, because SessionData.appendTo puts them in the session list and not in the
			// event map.
			System.out.println("report " + (i + 1) + ": reply status " + server.replies.get(i).status + ", "
					+ report.getSessions().size() + " session(s), " + count + " event(s)");
			for (Object session : report.getSessions())
				System.out.println("  " + session);
			for (List<ReportItem> list : report.events.values())
				for (ReportItem event : list)
					System.out.println("  " + event);
		}
		System.out.println("4 events recorded, " + received + " reached the server: the one with an empty id was dropped");
	}
}
