/*
 * Keeps a send success count, a failure count, a session duration and the time of the last
 * successful send, all persisted in the default SharedPreferences returned by PrefsProvider. The
 * constructor loads these fields. startTiming, recordDuration, recordSuccess and recordFailure
 * change them only in memory, and saveState writes all four back in one commit. Every preference
 * key is built at runtime by decode from the shared encoded table. The static loadStats reads
 * three integers into a UsageStats without creating a tracker.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionTracker {
    
	/**
	 * Each key is a slice of this table: decode takes a start index, an end index and an XOR
	 * value, and returns one character per entry in that range.
	 */
	private static short[] encoded = {3067, 3068, 3060, 3057, 3064, 3065, 3010, 3055, 3064, 3052, 3048, 3064, 3054, 3049, 3054, 3005, 6137, 6132, 6118, 6113, 6090, 6119, 6128, 6116, 6112, 6128, 6118, 6113, 6090, 6118, 6117, 6128, 6139, 6113, 6090, 6136, 6118, 9486, 9480, 9502, 9502, 9496, 9486, 9486, 9499, 9480, 9489, 9506, 9487, 9496, 9484, 9480, 9496, 9486, 9481, 4164, 4162, 4180, 4180, 4178, 4164, 4164, 4177, 4162, 4187, 4200, 4165, 4178, 4166, 4162, 4178, 4164, 4163, 9, 14, 6, 3, 10, 11, 48, 29, 10, 30, 26, 10, 28, 27, 28, 79, 2466, 2479, 2493, 2490, 2449, 2492, 2475, 2495, 2491, 2475, 2493, 2490, 2449, 2493, 2494, 2475, 2464, 2490, 2449, 2467, 2493, 1684, 1689, 1675, 1676, 1703, 1674, 1693, 1673, 1677, 1693, 1675, 1676, 1703, 1676, 1681, 1685, 1693, 4045, 4043, 4061, 4061, 4059, 4045, 4045, 4056, 4043, 4050, 4065, 4044, 4059, 4047, 4043, 4059, 4045, 4042, 9203, 9204, 9212, 9209, 9200, 9201, 9162, 9191, 9200, 9188, 9184, 9200, 9190, 9185, 9190, 9141, 6902, 6907, 6889, 6894, 6853, 6888, 6911, 6891, 6895, 6911, 6889, 6894, 6853, 6889, 6890, 6911, 6900, 6894, 6853, 6903, 6889, 2548, 2553, 2539, 2540, 2503, 2538, 2557, 2537, 2541, 2557, 2539, 2540, 2503, 2540, 2545, 2549, 2557, 6106, 6101, 6094, 6095, 6088, 6115, 6109, 6111, 6088, 6101, 6090, 6109, 6088, 6105, 6115, 6088, 6101, 6097, 6105, 565, 570, 545, 544, 551, 524, 562, 560, 551, 570, 549, 562, 551, 566, 524, 551, 570, 574, 566, 8384, 8390, 8400, 8400, 8406, 8384, 8384, 8405, 8390, 8415, 8428, 8385, 8406, 8386, 8390, 8406, 8384, 8391, 7306, 7309, 7301, 7296, 7305, 7304, 7347, 7326, 7305, 7325, 7321, 7305, 7327, 7320, 7327, 7372, 5790, 5779, 5761, 5766, 5805, 5760, 5783, 5763, 5767, 5783, 5761, 5766, 5805, 5761, 5762, 5783, 5788, 5766, 5805, 5791, 5761, 1748, 1753, 1739, 1740, 1767, 1738, 1757, 1737, 1741, 1757, 1739, 1740, 1767, 1740, 1745, 1749, 1757, 2104, 2103, 2092, 2093, 2090, 2049, 2111, 2109, 2090, 2103, 2088, 2111, 2090, 2107, 2049, 2090, 2103, 2099, 2107};

	private static String reservedKey = decode (237, 255, 8371);
	private static String spareKey = decode (255, 271, 7404);
	private static String extraKey = decode (271, 292, 5874);
	private static String backupKey = decode (292, 309, 1720);
	private static String auxiliaryKey = decode (309, 328, 2142);
	
	private Context appContext;
	
	//for calculate session duration
	private final int maxDuration = 3600000;
	/**
	 * Stays 0 until startTiming runs; recordSuccess copies it into lastSendTime, so a success
	 * recorded before any timing leaves lastSendTime at 0.
	 */
	private long startTime = 0;
	/**
	 * A value of 0 means the stored time has not been read yet or was stored as 0, so
	 * isFirstTimeUnset re-reads preferences on each call until it finds a nonzero value.
	 */
	private long cachedFirstTime = 0;

	public int successCount;
	public int failureCount;
	private int sessionDuration;
	public long lastSendTime;
	
	/**
	 * State is loaded right away, so the fields reflect stored values from construction on.
	 */
	public SessionTracker (Context context) {
		loadState(context);
	}
	
	private void loadState (Context context) {
		// Later saves in saveState, saveCurrentTime and isFirstTimeUnset use this application
		// context rather than the context passed in.
		appContext = context.getApplicationContext();
		
    	final SharedPreferences pref = PrefsProvider.openDefaultPrefs(context);
    	
    	// Each missing key defaults to 0, so a fresh install starts with zero counts and a
    	// lastSendTime of 0.
    	successCount = pref.getInt(decode (55, 73, 4151), 0);
    	failureCount = pref.getInt(decode (73, 89, 111), 0);
    	sessionDuration = pref.getInt(decode (89, 110, 2510), 0);
		lastSendTime = pref.getLong(decode (110, 127, 1784), 0);		
	}
	
	/**
	 * Caps the reported value at maxDuration (3,600,000 ms). For example, a stored 4,000,000
	 * returns 3,600,000, while 120,000 is returned unchanged.
	 */
	public int getSessionDuration () {
		int duration = sessionDuration;
		if (duration > maxDuration) duration = maxDuration;
		return duration;
	}
	
	public boolean isFirstSession () {
		// Stays true until recordSuccess has copied a nonzero startTime into lastSendTime.
		return lastSendTime == 0;
	}

    /**
     * Uses the moment timing started rather than the current time. The value is kept only in
     * memory until saveState runs.
     */
    public void recordSuccess () {
    	successCount++;
    	lastSendTime = startTime;	
    }
    
    public void recordFailure () {
    	failureCount++;	
    }
    
    public void startTiming () {
    	startTime = System.currentTimeMillis();
    }
    
    /**
     * Measures from the last startTiming call and truncates the result to int. It replaces the
     * previous duration rather than adding to it.
     */
    public void recordDuration () {
    	sessionDuration = (int) (System.currentTimeMillis() - startTime);
    }
    
	public void saveState () {
		SharedPreferences.Editor editor = PrefsProvider.openDefaultPrefs(appContext).edit();
		// All four values go into one editor and are written with commit, which writes
		// synchronously.
		editor.putInt(decode (127, 145, 4030), successCount).putInt(decode (145, 161, 9109), failureCount).putInt(decode (161, 182, 6810), sessionDuration).putLong(decode (182, 199, 2456), lastSendTime).commit();
	}
	
	public void saveCurrentTime () {
		SharedPreferences.Editor editor = PrefsProvider.openDefaultPrefs(appContext).edit();
		// Writes only to preferences; no field of this tracker changes.
		editor.putLong(decode (199, 218, 6076), System.currentTimeMillis()).commit();
	}
	
	public boolean isFirstTimeUnset() {
		if (cachedFirstTime == 0) {
			final SharedPreferences prefs = PrefsProvider.openDefaultPrefs(appContext);
			cachedFirstTime = prefs.getLong(decode (218, 237, 595), 0);
		}
		return cachedFirstTime == 0;
	}
	
	public long getReportTime () {
		// Falls back to the current time while no nonzero time is stored, and otherwise returns
		// the cached value.
		return isFirstTimeUnset() ? System.currentTimeMillis() : cachedFirstTime;
	}
	
	public static UsageStats loadStats (Context context) {
		final SharedPreferences sp = PrefsProvider.openDefaultPrefs(context);
		UsageStats usageStats = new UsageStats();
		usageStats.setFailureCount(sp.getInt(decode (0, 16, 2973), 0));
		usageStats.setSessionDuration(sp.getInt(decode (16, 37, 6037), 0));
		usageStats.setSuccessCount(sp.getInt(decode (37, 55, 9597), 0));
		return usageStats;
	}

	
	
	//decode func
	private static String decode(int offset, int sizeChars, int xor){
		int len = sizeChars-offset;
		char[] decodedChars = new char[len];
		for(int i = 0; i < sizeChars-offset; i++){
			// Example: decode(55, 73, 4151) yields 18 characters, each one encoded[55 + i] XOR
			// 4151.
			decodedChars[i] = (char) (encoded[offset+i]^xor);
		}
		return new String(decodedChars);
	}
}
