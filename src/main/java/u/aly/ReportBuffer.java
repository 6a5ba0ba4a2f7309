package u.aly;

import android.content.Context;
import android.content.SharedPreferences;

import app.analytics.PrefsProvider;

/**
 * Numbers the payloads. The number after the last accepted one is taken when a payload is built,
 * and kept as the last accepted one once the server has taken it.
 */
public class ReportBuffer {
	private final SharedPreferences prefs;
	private int number;

	public ReportBuffer(Context context) {
		prefs = PrefsProvider.openPrefs(context, "analytics_buffer");
		reset();
	}

	public void reset() {
		number = prefs.getInt("last_accepted", 0) + 1;
	}

	public BufferInfo getBufferInfo() {
		return new BufferInfo(number);
	}

	public void onReportSent() {
		prefs.edit().putInt("last_accepted", number).commit();
	}
}
