/*
 * Creates one SettingsStore and one ReportBuffer lazily from the application context; both getters
 * synchronize on the class, so concurrent first calls still share a single instance.
 */
package u.aly;

import android.content.Context;

import app.analytics.SettingsStore;

/**
 * The one SettingsStore and the one ReportBuffer of the process.
 */
public class BufferProvider {
	private static SettingsStore store = null;
	private static ReportBuffer buffer = null;

	private BufferProvider() {
	}

	public static synchronized SettingsStore getStore(Context context) {
		if (store == null)
			store = new SettingsStore(context.getApplicationContext());
		return store;
	}

	public static synchronized ReportBuffer getBuffer(Context context) {
		if (buffer == null)
			buffer = new ReportBuffer(context.getApplicationContext());
		return buffer;
	}
}
