package app.analytics;

import android.util.Log;

/**
 * Debug and info messages are written only while DEBUG is set; warnings and errors always.
 */
public class LogUtil {
	public static boolean DEBUG = false;

	private LogUtil() {
	}

	public static void debug(String tag, String msg) {
		if (DEBUG) Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (DEBUG) Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void warn(String tag, String msg, Throwable tr) {
		Log.w(tag, msg, tr);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
