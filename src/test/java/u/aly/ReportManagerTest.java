package u.aly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.content.Context;

import app.analytics.SessionManager;
import app.analytics.SessionTracker;
import app.analytics.SettingsStore;
import app.analytics.StandInReportServer;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.Constants;
import com.umeng.analytics.ReportCache;
import com.umeng.analytics.ReportPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {
	private final Application app = Fixture.app();
	private final SessionManager sessions = new SessionManager();
	private StandInReportServer server;
	private EventRecorder recorder;

	@Before
	public void setUp() throws Exception {
		server = Fixture.start();
		recorder = new EventRecorder(app);
	}

	@After
	public void tearDown() {
		server.stop();
		// sId is static, so clearing it keeps the user id set in one test out of later reports.
		AnalyticsConfig.sId = null;
	}

	private Report last(StandInReportServer server) {
		return server.received.get(server.received.size() - 1);
	}

	@Test
	public void reportsCarryWhatWasCollectedAndTheServersConfig() throws Exception {
		// The id set here comes back as the first report's networkInfo.userInfo.id.
		AnalyticsConfig.sId = "user-7";
		sessions.startSession(app);
		recorder.recordLabelEvent("share", "mail", 0, 1);
		sessions.endSession(app);
		Fixture.startAfterGap(sessions);

		// One report from the first start, and one from the start after the gap, which carries the
		// ended session and the event.
		assertEquals(2, server.received.size());
		Report first = server.received.get(0);
		assertNotNull("the first report of an install carries the activation time", first.session);
		assertEquals(Fixture.APPKEY, first.appInfo.appkey);
		assertEquals("user-7", first.networkInfo.userInfo.id);
		assertEquals(AccessType.OTHER, first.networkInfo.accessType);
		assertNotNull(first.deviceInfo.model);
		// The buffer number is the last accepted number plus one: none accepted yet gives 0+1=1,
		// and after the first report is accepted the next gets 2.
		assertEquals(1, first.bufferInfo.number);
		assertTrue(first.storeInfo.isEmpty());

		Report second = last(server);
		assertNull(second.session);
		assertEquals(1, second.getSessions().size());
		assertEquals(1, second.events.values().iterator().next().size());
		assertEquals(2, second.bufferInfo.number);
		assertNotNull(second.trackerInfo);
		// The second report carries the config the server sent back for the first report (count
		// 1); the reply to the second report stores "2", checked below.
		assertEquals("1", second.storeInfo.get("reports_from_device"));
		assertEquals(1, server.replies.get(1).status);
		SessionTracker saved = new SessionTracker(app);
		// Two accepted reports give a successCount of 2.
		assertEquals(2, saved.successCount);
		assertTrue(saved.lastSendTime > 0 && !saved.isFirstTimeUnset());
		assertEquals("2", new SettingsStore(app).getStoreInfo().get("reports_from_device"));
	}

	@Test
	public void anUnansweredReportIsRetriedUnchanged() throws Exception {
		sessions.startSession(app);
		// The stopped server's URL is kept so the URL list below tries it first and fails each
		// time.
		String stopped = server.url();
		server.stop();
		recorder.recordLabelEvent("first", null, 0, 1);
		Fixture.manager().sendNow();
		// With no reply, the built envelope stays in the cache for a later retry.
		assertTrue(ReportCache.getInstance(app).hasEnvelope());

		recorder.recordLabelEvent("second", null, 0, 1);
		server = new StandInReportServer(Fixture.APPKEY);
		Constants.reportUrls = new String[] {stopped, server.url()};
		// Each send tries the stopped URL and then the live one, so the failures add up to 3: one
		// from the first send and one from each of these two.
		Fixture.manager().sendNow();
		assertFalse(ReportCache.getInstance(app).hasEnvelope());
		assertEquals("first", ((CustomEvent) Fixture.events(server).get(0)).id);
		// The retried envelope is resent unchanged: it keeps number 2 and holds only "first";
		// "second" goes out afterwards as number 3.
		assertEquals(2, last(server).bufferInfo.number);
		Fixture.manager().sendNow();
		assertEquals("second", ((CustomEvent) Fixture.events(server).get(1)).id);
		assertEquals(3, last(server).bufferInfo.number);
		assertEquals("each post to the stopped server failed", 3, new SessionTracker(app).failureCount);
	}

	@Test
	public void aFailureStatusDropsTheStoredEnvelope() throws Exception {
		sessions.startSession(app);
		// Same server but a path with no handler, so the reply is not 200 and the envelope stays
		// cached.
		Constants.reportUrls = new String[] {server.url().replace("/report", "/missing")};
		recorder.recordLabelEvent("share", null, 0, 1);
		Fixture.manager().sendNow();
		assertTrue("a non-200 reply counts as no response", ReportCache.getInstance(app).hasEnvelope());

		// This server accepts only another appkey, so it replies with status 0; that drops the
		// cached envelope instead of keeping it for a retry.
		StandInReportServer stranger = new StandInReportServer("another-appkey");
		Constants.reportUrls = new String[] {stranger.url()};
		Fixture.manager().sendNow();
		// Stopping first is fine, as replies and received were already recorded during the send.
		stranger.stop();
		assertEquals(0, stranger.replies.get(0).status);
		assertTrue(stranger.received.isEmpty());
		assertFalse(ReportCache.getInstance(app).hasEnvelope());
	}

	@Test
	public void manyPendingItemsAreCachedAndMergedIntoTheNextReport() throws Exception {
		sessions.startSession(app);
		// After eleven events a cached report exists, without anything being sent.
		for (int i = 0; i < 11; i++)
			recorder.recordLabelEvent("tap", null, 0, 1);
		assertNotNull(ReportCache.getInstance(app).readReport());
		recorder.recordLabelEvent("tap", null, 0, 1);
		// persist stores the pending items without sending, so the server still holds only the
		// session-start report.
		Fixture.manager().persist();
		assertEquals(1, server.received.size());

		Fixture.manager().sendNow();
		// sendNow merges the cached report with the twelfth pending event into what it sends, and
		// then clears the cache.
		assertEquals(12, Fixture.events(server).size());
		assertNull(ReportCache.getInstance(app).readReport());
	}

	/**
	 * Switches the policy, records one event and reports whether that made the server receive a
	 * new report.
	 */
	private boolean sends(int type, int value) {
		Fixture.manager().onReportPolicyChanged(type, value);
		int before = server.received.size();
		recorder.recordLabelEvent("tap", null, 0, 1);
		return server.received.size() > before;
	}

	@Test
	public void policiesSendOrHold() throws Exception {
		sessions.startSession(app);
		// Type 0 sends on every event; types 1 and 4 hold, and so does 5 while no Wi-Fi network is
		// active.
		assertTrue(sends(0, 0));
		assertFalse(sends(1, 0));
		assertFalse(sends(4, 0));
		assertFalse(sends(5, 0));
		// Type 6 holds with value 60000, but once 20 ms have passed it sends with value 10.
		assertFalse(sends(6, 60000));
		Thread.sleep(20);
		assertTrue(sends(6, 10));
		// Type 7 with value 2 holds the first event and sends on the next one.
		assertFalse(sends(7, 2));
		assertTrue(sends(7, 2));
		assertFalse(sends(9, 0));
		sessions.endSession(app);
		int before = server.received.size();
		Fixture.startAfterGap(sessions);
		assertEquals("the default policy sends a session", before + 1, server.received.size());

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		// With a connected Wi-Fi network made active, type 5 now sends where it held before.
		assertTrue(sends(5, 0));

		SessionTracker tracker = new SessionTracker(app);
		// The last send is set to one day plus 1 ms ago (86400000+1 ms), which makes SessionPolicy
		// send.
		tracker.lastSendTime = System.currentTimeMillis() - 86400001L;
		assertTrue(new ReportPolicy.SessionPolicy(tracker).shouldSend(false));
	}
}
