/*
 * Keeps app session state in the default prefs file that PrefsProvider opens. startSession uses
 * the stored timestamps to decide whether the gap since the last use exceeds
 * AnalyticsConfig.kContinueSessionMillis. If it does, createSession gathers the previous session
 * through loadSession, which then clears its keys, stores a new id and start time, and hands the
 * old data, or null, to EventDispatcher. endSession resets one stored long and stamps the current
 * time under two others in a single commit. All keys are decoded at use from encodedChars, so
 * offsets and table must agree.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.umeng.analytics.AnalyticsConfig;

import u.aly.DeviceUtils;
import u.aly.EventDispatcher;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps session state in the default prefs file and passes the finished previous session to
 * EventDispatcher.
 */
public class SessionManager {
	public SessionManager() {
	}
	
	/**
	 * Loads the session id and other data from the preference file into memory.
	 */
	public SessionData loadSession(Context context)	{		
		SharedPreferences sessionPrefs = PrefsProvider.openDefaultPrefs(context);

		String sessionId = sessionPrefs.getString(decode(207, 10, 754), null);
		// With no stored id it returns null before clearSessionPrefs runs, so the file is left
		// untouched.
		if (sessionId == null)	{
			return null;
		}
		String key = decode(217, 18, 6332);
		
		long startTime = sessionPrefs.getLong(key, 0L);

		key = decode(235, 16, 1585);
		long lastTime = sessionPrefs.getLong(key, 0L);
		long sessionDuration = 0;
		
		// A lastTime of 0 leaves the duration at 0, and a gap of more than a day in either
		// direction is also reported as 0. For example, start 1,000 and last 61,000 give 60,000
		// ms, while start 1,000 and last 0 give 0.
		if (lastTime != 0)
		{
			long duration = lastTime - startTime;
			
			if (Math.abs(duration) > DateUtils.DAY_IN_MILLIS)
				sessionDuration = 0;
			else
				sessionDuration = duration;
		}
		SessionData data = new SessionData();
		data.setSessionId(sessionId);
		data.setStartTime(startTime);
		data.setLastTime(lastTime);
		data.setDuration(sessionDuration);
		
		// retrieve location info
		double[] locationInfo = AnalyticsConfig.getLocation();
		if (locationInfo != null)
		{
			// The location is stamped with the current time, not with the time it was obtained.
			LocationInfo loc = new LocationInfo(locationInfo[0], locationInfo[1], System.currentTimeMillis());
			if (data.hasLocations())
				data.addLocation(loc);
			else
				data.setLocations(Arrays.asList(loc));
		}

		//traffic
		ProfileInfo profile = TrafficCollector.collectTraffic(context);
		if (profile != null)
			data.setProfileInfo(profile);
		
		//timings
		List<ActivityRecord> timings = TimingTracker.loadRecords(sessionPrefs);
		// Activity records are attached only when the list is non-empty, so an empty list leaves
		// the field unset.
		if (timings != null && timings.size()>0)
			data.setActivityRecords(timings);
		
		// Runs only after every value has been read. It removes five keys and sets one key to an
		// empty string in one synchronous commit, so a later load does not see these values again.
		clearSessionPrefs(sessionPrefs);
		
		return data;
	}
	
	private void clearSessionPrefs(SharedPreferences sessionPrefs) {
		SharedPreferences.Editor editor = sessionPrefs.edit();
		editor.remove(decode(66, 18, 2105));
		editor.remove(decode(84, 16, 3616));
		editor.remove(decode(100, 10, 8481));
		editor.remove(decode(110, 12, 4570));
		editor.remove(decode(122, 10, 8403));
		editor.putString(decode(132, 10, 1397), "");
		editor.commit();
	}

	/**
	 * generate a string of session id
	 * @return the session id
	 */
	public String generateSessionId(Context context)
	{
		String deviceID = DeviceUtils.getDeviceId(context);
		String appkey   = AnalyticsConfig.getAppkey(context);
		long timestamp  = System.currentTimeMillis();
		
		// A missing app key throws before hashing. A null device id is not checked and would be
		// concatenated as the text "null".
		if (appkey == null)
			throw new RuntimeException(decode(251, 57, 9568));		
		// The timestamp comes first in the input; for example, timestamp 5, key K and device D
		// hash the string "5KD". Calls in different milliseconds therefore give different inputs.
		String data = timestamp + appkey + deviceID;
		
		return StreamUtils.digest(data);
	}

	/**
	 * Starts a session: generates a session id if a new session begins, then initializes the
	 * session.
	 */
	public void startSession(Context context) {
		SharedPreferences prefs = PrefsProvider.openDefaultPrefs(context);
		if (prefs == null) { // should be something wrong		
			return;
		}
		String msgTag = decode(308, 13, 3930);

		// The branches differ only in their logging: the new branch creates and reports a session,
		// and the old branch reads the stored id just to log it.
		if (isNewSession(prefs)) {
			String sessionId = createSession(context, prefs);
			LogUtil.debug(msgTag, decode(321, 19, 3669) + sessionId);
		} else { // this is in the session
			String key = decode(340, 10, 4012);
			String oldSess = prefs.getString(key, null);
			LogUtil.debug(msgTag, decode(350, 24, 8569) + oldSess);
		}
		
		// initialize the basic values		
		SharedPreferences.Editor editor = prefs.edit();
		long now = System.currentTimeMillis();

		// These two writes run whether or not a new session was created. One long is set to now
		// and the other to 0, in a single synchronous commit.
		editor.putLong(decode(374, 12, 6800), now);
		editor.putLong(decode(386, 10, 4362), 0L);
		editor.commit();
	}
	
	/**
	 * ends the current activity's part of the session and records the end times
	 */
	public void endSession(Context context) {
		SharedPreferences sessionPrefs = PrefsProvider.openDefaultPrefs(context);
		if (sessionPrefs == null)
			return; // should be something wrong
			
		String key = decode(396, 12, 1527);
		long duration = sessionPrefs.getLong(key, 0L); 
		
		String str;		
		// When the stored value is 0 and ACTIVITY_DURATION_OPEN is on, it only logs a warning and
		// returns without writing anything.
		if (duration == 0L && AnalyticsConfig.ACTIVITY_DURATION_OPEN)
		{
			str = decode(408, 13, 9358);
			String msg = decode(421, 30, 4280);
			LogUtil.warn(str, msg);	
			return;			
		}
				
		long now = System.currentTimeMillis();
		SharedPreferences.Editor editor = sessionPrefs.edit();
		// Resets the value just read and stamps now under two more keys, all in one commit.
		editor.putLong(key, 0);
		
		key = decode(451, 10, 5256);
		editor.putLong(key, now);
		
		key = decode(461, 16, 3271);	
		editor.putLong(key, now);
		editor.commit();
	}
	
	// check out if it's a new session
	private boolean isNewSession(SharedPreferences prefs)
	{
		String key = decode(142, 12, 3930); 
		long endTime = prefs.getLong(key, 0L);
				
		key = decode(154, 10, 2255);
		long lastTime = prefs.getLong(key, 0L);		
		long now = System.currentTimeMillis();
						
		long interval;		
		
		// a session that ended only recently is continued;
		// otherwise it's a new session once the last time is far enough back
		if (endTime != 0) {
			interval = now - endTime;
			if (interval < AnalyticsConfig.kContinueSessionMillis){
				String msgTag  = decode(164, 13, 3188);
				String msgDesc = decode(177, 30, 7878);
				
				// no, this is not new session, just in this old session
				LogUtil.warn(msgTag, msgDesc);
				return false;
			}
		}
		
		interval = now - lastTime;
		// The comparison is strict, so a gap exactly equal to the limit still continues the old
		// session.
		return (interval > AnalyticsConfig.kContinueSessionMillis);
	}
	
	// create a new session id and store it
	private String createSession(Context context, SharedPreferences prefs) {
		EventDispatcher reporter = EventDispatcher.getInstance(context);
		String sessionId = generateSessionId(context);	
		SessionData data = loadSession(context);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(decode(22, 10, 9155), sessionId);
		long now = System.currentTimeMillis();
		editor.putLong(decode(32, 18, 421), now);
		editor.putLong(decode(50, 16, 2694), 0L);
		editor.commit(); // the session id is created, now...
		
		// Both branches dispatch; null means no previous session id was stored.
		if (data != null)
			reporter.dispatch(data);
		else
			reporter.dispatch(null); //no data only sid
		return sessionId;
	}

	private static short[] encodedChars = {
		9728,9790,9746,9749,9728,9747,9749,9790,9749,9736,9740,9732,
		3030,3048,3026,3033,3027,3048,3011,3038,3034,3026,
		9136,9126,9136,9136,9130,9132,9133,9116,9130,9127,
		470,448,470,470,460,458,459,506,470,465,452,471,465,506,465,460,456,448,
		2805,2787,2805,2805,2799,2793,2792,2777,2787,2792,2786,2777,2802,2799,2795,2787,
		2122,2140,2122,2122,2128,2134,2135,2150,2122,2125,2136,2123,2125,2150,2125,2128,2132,2140,
		3667,3653,3667,3667,3657,3663,3662,3711,3653,3662,3652,3711,3668,3657,3661,3653,
		8530,8516,8530,8530,8520,8526,8527,8574,8520,8517,
		4539,4485,4521,4526,4539,4520,4526,4485,4526,4531,4535,4543,
		8370,8332,8374,8381,8375,8332,8359,8378,8382,8374,
		1300,1302,1281,1308,1283,1308,1281,1308,1296,1286,
		3899,3845,3881,3886,3899,3880,3886,3845,3886,3891,3895,3903,
		2222,2192,2218,2209,2219,2192,2235,2214,2210,2218,
		3129,3099,3094,3095,3096,3101,3095,3103,3125,3091,3089,3098,3072,
		7849,7848,7828,7843,7861,7859,7851,7843,7910,7845,7847,7850,7850,7843,7842,7910,7844,7843,7840,7849,7860,7843,7910,7849,7848,7830,7847,7859,7861,7843,
		641,663,641,641,667,669,668,685,667,662,
		6351,6361,6351,6351,6357,6355,6354,6371,6351,6344,6365,6350,6344,6371,6344,6357,6353,6361,
		1602,1620,1602,1602,1624,1630,1631,1646,1620,1631,1621,1646,1605,1624,1628,1620,
		9505,9488,9488,9483,9477,9497,9536,9481,9491,9536,9486,9493,9484,9484,9536,9487,9490,9536,9477,9485,9488,9492,9497,9548,9536,9520,9484,9477,9473,9491,9477,9536,9475,9480,9477,9475,9483,9536,9505,9486,9476,9490,9487,9481,9476,9517,9473,9486,9481,9478,9477,9491,9492,9550,9496,9485,9484,
		3863,3893,3896,3897,3894,3891,3897,3889,3867,3901,3903,3892,3886,
		3590,3617,3636,3623,3617,3701,3643,3632,3618,3701,3622,3632,3622,3622,3644,3642,3643,3695,3701,
		4063,4041,4063,4063,4037,4035,4034,4083,4037,4040,
		8508,8449,8461,8476,8471,8477,8537,8474,8460,8459,8459,8476,8471,8461,8537,8458,8476,8458,8458,8464,8470,8471,8515,8537,
		6897,6863,6883,6884,6897,6882,6884,6863,6884,6905,6909,6901,
		4459,4437,4463,4452,4462,4437,4478,4451,4455,4463,
		1430,1448,1412,1411,1430,1413,1411,1448,1411,1438,1434,1426,
		9411,9441,9452,9453,9442,9447,9453,9445,9423,9449,9451,9440,9466,
		4311,4310,4328,4313,4301,4299,4317,4248,4315,4313,4308,4308,4317,4316,4248,4314,4317,4318,4311,4298,4317,4248,4311,4310,4330,4317,4299,4301,4309,4317,
		5353,5335,5357,5350,5356,5335,5372,5345,5349,5357,
		3252,3234,3252,3252,3246,3240,3241,3224,3234,3241,3235,3224,3251,3246,3242,3234,
		5084,5066,5084,5084,5062,5056,5057,5104,5084,5083,5070,5085,5083,5104,5083,5062,5058,5066,
		9681,9671,9681,9681,9675,9677,9676,9725,9671,9676,9670,9725,9686,9675,9679,9671,
		2105,2095,2105,2105,2083,2085,2084,2069,2083,2094,
		3450,3448,3439,3442,3437,3442,3439,3442,3454,3432
	};

	/**
	 * These static fields are decoded during class initialization and must stay below
	 * encodedChars, which has to be filled first.
	 */
	private static String prefsKey      = decode(477, 18, 5039);	
	private static String prefsLabel    = decode(495, 16, 9634);
	private static String prefsTag      = decode(511, 10, 2122);
	private static String prefsMarker   = decode(521, 10, 3355);
	
	private static String decode(int start, int len, int keyInt)	{
	    int key = keyInt;	    
	    char[] chars = new char[len];
	    for (int i = 0; i < len; i++)
	    	chars[i] = (char)(encodedChars[start + i] ^ key);
	    
	    return new String(chars);
	}
	
   /**
    * Unlike the static names above, these are decoded again for each instance.
    */
   private final String dataKey = decode(0, 12, 9825);
   private final String dataKeyAlt = decode(12, 10, 2999);
}
