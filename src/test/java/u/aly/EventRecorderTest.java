package u.aly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import app.analytics.SessionManager;
import app.analytics.StandInReportServer;

import com.umeng.analytics.AnalyticsConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EventRecorderTest {
	private final Application app = Fixture.app();
	private StandInReportServer server;
	private EventRecorder recorder;

	@Before
	public void setUp() throws Exception {
		server = Fixture.start();
		// The session start sends its own report first; that report holds no events, so the counts
		// below come only from recorded events.
		new SessionManager().startSession(app);
		recorder = new EventRecorder(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The list spans every report taken so far, so a second call in one test counts the earlier
	 * events again, as the last test relies on.
	 */
	private List<ReportItem> sent() {
		Fixture.manager().sendNow();
		return Fixture.events(server);
	}

	private static Map<String, Object> map(String key, Object value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	@Test
	public void customEventsReachTheReport() {
		Map<String, Object> item = map("item", "book");
		item.put("price", 12);
		// The label event's attributes become a one-entry map from id to label, here {share=mail},
		// and the count of 2 is kept.
		recorder.recordLabelEvent("share", "mail", 0, 2);
		recorder.recordMapEvent("buy", item, 30);
		recorder.recordProperties("profile", map("plan", "free"));
		// An empty id drops the event and logs at ERROR level, so the total stays 3 and the newest
		// log entry is an error.
		recorder.recordLabelEvent("", "mail", 0, 1);

		List<ReportItem> events = sent();
		assertEquals(3, events.size());
		CustomEvent share = (CustomEvent) events.get(0);
		assertEquals("share", share.id);
		assertEquals(map("share", "mail"), share.attributes);
		assertEquals(2, share.count);
		CustomEvent buy = (CustomEvent) events.get(1);
		assertEquals(item, buy.attributes);
		assertEquals(30, buy.duration);
		// A map event carries no count of its own and reads back as -1.
		assertEquals(-1, buy.count);
		assertEquals(map("plan", "free"), ((PropertyEvent) events.get(2)).properties);
		assertEquals(Log.ERROR, ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).type);
	}

	@Test
	public void invalidEventsAreDropped() {
		// Strings of 129 and 257 characters: an id and a label the recorder rejects as too long.
		String longId = new String(new char[129]).replace('\0', 'x');
		String longLabel = new String(new char[257]).replace('\0', 'x');
		recorder.recordLabelEvent(longId, "mail", 0, 1);
		recorder.recordLabelEvent("share", longLabel, 0, 1);
		// An empty map, a null value and an over-long value each drop the map event.
		recorder.recordMapEvent("buy", new HashMap<String, Object>(), 0);
		recorder.recordMapEvent("buy", map("item", null), 0);
		recorder.recordMapEvent("buy", map("item", longLabel), 0);
		recorder.beginLabelEvent("", "mail");
		assertEquals(0, sent().size());
	}

	@Test(expected = RuntimeException.class)
	public void nullContextThrows() {
		new EventRecorder(null);
	}

	@Test
	public void timedEventsLastFromBeginToEnd() throws Exception {
		// Ending before any begin produces nothing; the total of 3 below counts only matched
		// pairs.
		recorder.endLabelEvent("read", "ch1");
		recorder.beginLabelEvent("read", "ch1");
		Thread.sleep(100);
		// A second begin of the same key nests: the first end closes this newer begin (inner,
		// shorter), and the second end closes the one that has run for over 100 ms.
		recorder.beginLabelEvent("read", "ch1");
		recorder.beginMapEvent("play", map("level", "3"), "hard");
		// A new recorder ends what the old one began, because with the memory buffer off the begin
		// stamps are kept outside the recorder.
		EventRecorder afterRestart = new EventRecorder(app);
		afterRestart.endLabelEvent("read", "ch1");
		afterRestart.endLabelEvent("read", "ch1");
		afterRestart.endMapEvent("play", "hard");

		List<ReportItem> events = sent();
		assertEquals(3, events.size());
		CustomEvent inner = (CustomEvent) events.get(0);
		CustomEvent outer = (CustomEvent) events.get(1);
		assertEquals(map("read", "ch1"), outer.attributes);
		assertTrue(outer.duration >= 100 && inner.duration < outer.duration);
		assertEquals(map("level", "3"), ((CustomEvent) events.get(2)).attributes);
	}

	@Test
	public void onlyTheFourNewestStampsOfAKeyAreKept() {
		// Six begins of one key but only four events come out, since only the four newest stamps
		// are kept and the extra ends match nothing.
		for (int i = 0; i < 6; i++)
			recorder.beginLabelEvent("tap", null);
		EventRecorder afterRestart = new EventRecorder(app);
		for (int i = 0; i < 6; i++)
			afterRestart.endLabelEvent("tap", null);
		assertEquals(4, sent().size());

		// Fixture.start sets this back to false for the next test; with it true, the second
		// recorder finds no stamp from the first, and the count stays 4.
		AnalyticsConfig.ENABLE_MEMORY_BUFFER = true;
		new EventRecorder(app).beginLabelEvent("tap", null);
		new EventRecorder(app).endLabelEvent("tap", null);
		assertEquals("a memory buffer does not outlive its recorder", 4, sent().size());
	}
}
