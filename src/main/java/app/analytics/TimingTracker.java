/*
 * Times named events and keeps the finished ones as ActivityRecord entries that can be appended to
 * a stored string preference and parsed back. startTimer stores a start time under a name in
 * startTimes. stopTimer removes that start time and adds a record with the elapsed milliseconds to
 * timingRecords. saveRecords formats the pending records onto any previously stored text, clears
 * the list and commits. The static loadRecords splits the stored text back into records. The two
 * collections are guarded by separate locks.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TimingTracker {
	
	private static short[] encoded = {194, 192, 215, 202, 213, 202, 215, 202, 198, 208, 7203, 785, 787, 772, 793, 774, 793, 772, 793, 789, 771, 4420, 4873, 4976, 4983, 4897, 4976, 4990, 4983, 4918, 4879, 6565, 9529, 9531, 9516, 9521, 9518, 9521, 9516, 9521, 9533, 9515, 8544, 8546, 8565, 8552, 8567, 8552, 8565, 8552, 8548, 8562, 7534, 7538, 7547, 7551, 7533, 7547, 7486, 7549, 7551, 7538, 7538, 7486, 7481, 7537, 7536, 7502, 7551, 7545, 7547, 7501, 7530, 7551, 7532, 7530, 7478, 7483, 7533, 7479, 7481, 7486, 7548, 7547, 7544, 7537, 7532, 7547, 7486, 7537, 7536, 7502, 7551, 7545, 7547, 7515, 7536, 7546, 4258, 4224, 4237, 4236, 4227, 4230, 4236, 4228, 4270, 4232, 4234, 4225, 4251, 1857, 1859, 1876, 1865, 1878, 1865, 1876, 1865, 1861, 1875};

	private static String recordsKey = decode(111, 121, 1824);

	private final Map<String, Long> startTimes = new HashMap<String, Long>();
	private final ArrayList<ActivityRecord> timingRecords = new ArrayList<ActivityRecord>();
	
	public void startTimer (String eventName) {
		// Null or empty names are ignored. Starting a name that is already running overwrites its
		// earlier start time.
		if (TextUtils.isEmpty(eventName)) return;
		synchronized(startTimes) {
			startTimes.put(eventName, System.currentTimeMillis());	
		}
	}
	
	public void stopTimer (String eventName) {
		if (TextUtils.isEmpty(eventName)) return;
		Long startTime;
		synchronized(startTimes) {
			// Removing under the lock means a given start is turned into a record only once, even
			// if two threads stop the same name.
			startTime = startTimes.remove(eventName);	
		}
		// Stopping a name that was never started, or was already stopped, logs a formatted message
		// and records nothing.
		if (startTime == null) {
			String message = String.format(decode(52, 98, 7454), eventName);
			LogUtil.error(decode(98, 111, 4335), message);
			return;
		}
		long duration = System.currentTimeMillis() - startTime.longValue();
		synchronized(timingRecords) {
			timingRecords.add(new ActivityRecord(eventName, duration));
		}
	}
	
	public void stopLongestTimer () {
		String eventName = null;
		// Starting at -1 lets even a timer with zero elapsed time be chosen.
		long maxTime = -1;
		long now = System.currentTimeMillis();
		
		synchronized (startTimes) {
			Iterator<Map.Entry<String, Long>> itr = startTimes.entrySet().iterator();

			while (itr.hasNext()) {
				Map.Entry<String, Long> entry = itr.next();
				// maxTime is the longest running time so far, so this picks the earliest start,
				// the longest-running timer. On a tie, the first entry iterated wins.
				if (now - entry.getValue() > maxTime) {
					maxTime = now - entry.getValue();
					eventName = entry.getKey();
				}
			}
		}
	
		// stopTimer takes the lock again, so if another thread stops this name in between, it logs
		// instead of recording.
		if (eventName != null) stopTimer(eventName);
	}
	
	public void saveRecords (Context context) {
		final SharedPreferences pref = PrefsProvider.openDefaultPrefs(context);
		
		SharedPreferences.Editor editor = pref.edit();
		
		if (timingRecords.size() > 0) {
			// The preference text is read only when there are pending records; otherwise the
			// method just commits an empty edit.
			String oldRecord = pref.getString(decode(11, 21, 880), "");
			
			StringBuilder sb = new StringBuilder();
			
			if (!TextUtils.isEmpty(oldRecord)) {
				sb.append(oldRecord);
				// Separates the earlier stored text from the records appended below.
				sb.append(decode(21, 22, 4479));
			}

			synchronized(timingRecords) {
				for (ActivityRecord timingRecord : timingRecords) {
					sb.append(String.format(decode(22, 31, 4946), timingRecord.name, timingRecord.duration));
					// A one-character separator follows every record.
					sb.append(decode(31, 32, 6558));
				}
				
				timingRecords.clear();
			}

			// Drops the separator appended after the last record.
			sb.deleteCharAt(sb.length()-1);
			
			editor.remove(decode(32,42, 9560));
			
			String record = sb.toString();
			editor.putString(decode(42,52, 8449), record);
		}
		editor.commit();
	}
	
	public static List<ActivityRecord> loadRecords (SharedPreferences pref) {
		String record = pref.getString(decode(0,10, 163), "");
		// Returns null, not an empty list, when nothing is stored.
		if ("".equals(record)) return null;
		
		ArrayList<ActivityRecord> activityRecords = new ArrayList<ActivityRecord>();
		
		try {
			// Empty pieces between separators are skipped below.
			String[] recordStrings = record.split(decode(10,11, 7192));
			for (int i = 0; i < recordStrings.length; i++) {
				String recordString = recordStrings[i];
				if (!TextUtils.isEmpty(recordString))
					activityRecords.add(new ActivityRecord(recordString));
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also returns null when no piece produced a record.
		if (activityRecords.size() > 0)
			return activityRecords;
		else
			return null;
	}

	
	
	//decode func
	private static String decode(int offset, int sizeChars, int xor){
		int len = sizeChars-offset;
		char[] decodedChars = new char[len];
		for(int i = 0; i < sizeChars-offset; i++){
			decodedChars[i] = (char) (encoded[offset+i]^xor);
		}
		return new String(decodedChars);
	}
}
