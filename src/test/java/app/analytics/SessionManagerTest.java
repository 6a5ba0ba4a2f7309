package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.TrafficStats;

import com.umeng.analytics.AnalyticsConfig;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import u.aly.Fixture;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SessionManagerTest.ShadowTrafficStats.class)
public class SessionManagerTest {
	/**
	 * Static because the shadow's static methods read them; setUp zeroes both so counts set in one
	 * test don't leak into the next.
	 */
	static long sentBytes;
	static long receivedBytes;

	/**
	 * The uid is ignored, so every per-uid reading returns exactly the counts the test last set.
	 */
	@Implements(TrafficStats.class)
	public static class ShadowTrafficStats {
		@Implementation
		protected static long getUidTxBytes(int uid) {
			return sentBytes;
		}

		@Implementation
		protected static long getUidRxBytes(int uid) {
			return receivedBytes;
		}
	}

	private final Application app = Fixture.app();
	private final SessionManager sessions = new SessionManager();
	private StandInReportServer server;

	@Before
	public void setUp() throws Exception {
		server = Fixture.start();
		sentBytes = 0;
		receivedBytes = 0;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Fails unless the newest report carries exactly one session, so a test never picks one
	 * silently out of several.
	 */
	private SessionData lastSession() {
		List<SessionData> handedOn = server.received.get(server.received.size() - 1).getSessions();
		assertEquals(1, handedOn.size());
		return handedOn.get(0);
	}

	@Test
	public void sessionsAreHandedOnAfterTheGap() throws Exception {
		long before = System.currentTimeMillis();
		sessions.startSession(app);
		// The first start alone sends one report, and it carries no session because none has ended
		// yet.
		assertEquals(1, server.received.size());
		assertFalse(server.received.get(0).hasSessions());
		sessions.endSession(app);
		sessions.startSession(app);
		assertEquals("a start within the gap continues the session", 1, server.received.size());

		TimingTracker pages = new TimingTracker();
		pages.startTimer("home");
		Thread.sleep(20);
		pages.stopTimer("home");
		pages.startTimer("detail");
		pages.stopTimer("detail");
		pages.saveRecords(app);
		// The location set while the session runs shows up in that session's locations list,
		// checked below.
		AnalyticsConfig.setLocation(31.25, 121.5);
		// This reading is only the baseline, so the first session gets no profileInfo; the later
		// reading of 1300 and 5800 yields deltas of 1300-1000=300 sent and 5800-5000=800 received.
		sentBytes = 1000;
		receivedBytes = 5000;
		Thread.sleep(10);
		sessions.endSession(app);
		// The ended session is handed on only by a start after the gap, so this start sends the
		// report that lastSession reads.
		Fixture.startAfterGap(sessions);

		SessionData first = lastSession();
		assertTrue(first.startTime >= before && first.lastTime > first.startTime);
		// Duration is derived from the two timestamps rather than measured separately.
		assertEquals(first.lastTime - first.startTime, first.duration);
		assertEquals("home", first.activityRecords.get(0).name);
		assertTrue(first.activityRecords.get(0).duration >= 20);
		assertEquals("detail", first.activityRecords.get(1).name);
		assertEquals(31.25, first.locations.get(0).latitude, 0);
		assertEquals(121.5, first.locations.get(0).longitude, 0);
		assertNull("the first traffic reading is only the baseline", first.profileInfo);

		sentBytes = 1300;
		receivedBytes = 5800;
		sessions.endSession(app);
		Fixture.startAfterGap(sessions);
		SessionData second = lastSession();
		// Three reports: one from the first start, and one from each of the two starts after a
		// gap.
		assertEquals(3, server.received.size());
		assertNotEquals(first.sessionId, second.sessionId);
		assertEquals(300, second.profileInfo.sentTraffic);
		assertEquals(800, second.profileInfo.receivedTraffic);
		assertEquals(0, second.getEventCount());
	}

	@Test
	public void endWithoutStartLeavesTheStoredTimes() throws Exception {
		sessions.startSession(app);
		sessions.endSession(app);
		long ended = System.currentTimeMillis();
		// The sleep makes any later end time strictly greater than ended, so the check below would
		// catch the second end overwriting lastTime.
		Thread.sleep(10);
		sessions.endSession(app);
		Fixture.startAfterGap(sessions);
		assertTrue(lastSession().lastTime <= ended);
	}

	@Test(expected = RuntimeException.class)
	public void noAppkeyMeansNoSessionId() {
		Fixture.setAppkey(null);
		// With no appkey in the meta-data, no session id can be made, and the start throws.
		sessions.startSession(app);
	}

	@Test
	public void pagesAreTimedSavedAndLoaded() throws Exception {
		TimingTracker pages = new TimingTracker();
		// Stopping a timer that was never started must add no record; the count of 2 below depends
		// on that.
		pages.stopTimer("never started");
		pages.startTimer("home");
		Thread.sleep(5);
		pages.startTimer("detail");
		// home was started first and has run longest, so it is the timer that stops here, not
		// detail.
		pages.stopLongestTimer();
		pages.saveRecords(app);
		pages.stopTimer("detail");
		pages.saveRecords(app);

		// Both saves show up when loading: home, stopped by stopLongestTimer, then detail.
		List<ActivityRecord> records = TimingTracker.loadRecords(PrefsProvider.openDefaultPrefs(app));
		assertEquals(2, records.size());
		assertEquals("the longest-running timer stops first", "home", records.get(0).name);
		assertTrue(records.get(0).duration >= 5);
		assertEquals("detail", records.get(1).name);
		try {
			new ActivityRecord("home,5");
			fail("a malformed entry must throw, so loadRecords stops at it");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void trafficIsTheGrowthSinceTheLastCall() {
		sentBytes = 1000;
		receivedBytes = 5000;
		// The first call only records the baseline and returns null.
		assertNull(TrafficCollector.collectTraffic(app));
		sentBytes = 1300;
		receivedBytes = 5800;
		ProfileInfo traffic = TrafficCollector.collectTraffic(app);
		assertEquals(300, traffic.sentTraffic);
		assertEquals(800, traffic.receivedTraffic);
		// The counters have not moved since the last call, so zero growth gives null rather than a
		// zero ProfileInfo.
		assertNull(TrafficCollector.collectTraffic(app));
	}
}
