/*
 * Reports how many bytes this app's uid sent and received since the previous call. getUidTraffic
 * reads the cumulative counters through reflection. collectTraffic saves them as the new baseline
 * in the default preferences and returns the difference from the stored baseline in a ProfileInfo.
 * Every failed or first-time path returns null, and exceptions are logged rather than thrown.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class TrafficCollector {
	
	private static short[] encoded = {141, 135, 157, 155, 1089, 1092, 1088, 1094, 3327, 3293, 3280, 3281, 3294, 3291, 3281, 3289, 3315, 3285, 3287, 3292, 3270, 5835, 5852, 5843, 5784, 5844, 5853, 5835, 5835, 5784, 5836, 5840, 5849, 5846, 5784, 5770, 5782, 5770, 5784, 5840, 5849, 5835, 5784, 5855, 5853, 5836, 5784, 5846, 5847, 5784, 5836, 5834, 5849, 5854, 5854, 5841, 5851, 9166, 9153, 9163, 9181, 9152, 9158, 9163, 9089, 9153, 9162, 9179, 9089, 9211, 9181, 9166, 9161, 9161, 9158, 9164, 9212, 9179, 9166, 9179, 9180, 1093, 1095, 1110, 1143, 1099, 1094, 1136, 1114, 1120, 1115, 1110, 1095, 1105, 1790, 1788, 1773, 1740, 1776, 1789, 1741, 1761, 1755, 1760, 1773, 1788, 1770, 3584, 3589, 3585, 3591, 1172, 1182, 1156, 1154};

	private static String reservedTrafficKey = decode(107,111, 3701);
	private static String spareTrafficKey = decode(111,115, 1264);
	
	public static ProfileInfo collectTraffic(Context context) {
		String sendTrafficKey = decode(0, 4, 233);
		String recvTrafficKey = decode(4, 8, 1076);
		try {
			ProfileInfo profileInfo = new ProfileInfo();

			long[] traffic = getUidTraffic(context);
			// If getUidTraffic returns null, indexing here throws, and the catch below turns that
			// into a logged null result.
			if (traffic[0] <= 0 || traffic[1] <= 0) return null;

			final SharedPreferences pref = PrefsProvider.openDefaultPrefs(context);

			// A default of -1 marks a baseline that was never stored; the check below then returns
			// null.
			long lastRecvTraffic = pref.getLong(recvTrafficKey, -1);
			long lastSendTraffic = pref.getLong(sendTrafficKey, -1);

			SharedPreferences.Editor editor = pref.edit();
			// The baseline is saved before the deltas are checked, so the next call measures from
			// now even when this call returns null.
			editor.putLong(recvTrafficKey, traffic[1]).putLong(sendTrafficKey, traffic[0]).commit();

			if (lastRecvTraffic <= 0 || lastSendTraffic <= 0) return null;

			// Example: a stored send count of 1,000 and a current count of 1,500 give a delta of
			// 500. A counter lower than its baseline gives a delta of 0 or less and a null result.
			traffic[0] -= lastSendTraffic;
			traffic[1] -= lastRecvTraffic;
			if (traffic[0] <= 0 || traffic[1] <= 0) return null;

			profileInfo.setSentTraffic((int)traffic[0]);
			profileInfo.setReceivedTraffic((int)traffic[1]);

			return profileInfo;	
		} catch (Exception e) {
			LogUtil.error(decode(8,21, 3250), decode(21,57, 5816));
			return null;
		}
	}

	
	/**
	 * Index 0 comes from sentBytes and index 1 from receivedBytes, both invoked
	 * statically with this app's uid. This order matches the send and receive keys in collectTraffic.
	 */
	private static long[] getUidTraffic (Context context) throws Exception {
		// A missing class or method throws here, and the caller handles it in its catch block.
		Class<?> c = Class.forName(decode(57,81, 9135));
		Method receivedBytes = c.getMethod(decode(81,94, 1058), int.class);
		Method sentBytes = c.getMethod(decode(94,107, 1689), int.class);
		int uid = context.getApplicationInfo().uid;
		if (uid == -1) return null;
		// Both methods are invoked with a null target, so they must be static.
		return new long[] { (Long) sentBytes.invoke(null, uid), (Long) receivedBytes.invoke(null, uid) };
	}

	//decode func
	private static String decode(int offset, int sizeChars, int xor){
		int len = sizeChars-offset;
		char[] decodedChars = new char[len];
		// Each output character is the table entry at offset + i XOR the key, giving sizeChars -
		// offset characters.
		for(int i = 0; i < sizeChars-offset; i++){
			decodedChars[i] = (char) (encoded[offset+i]^xor);
		}
		return new String(decodedChars);
	}
}
