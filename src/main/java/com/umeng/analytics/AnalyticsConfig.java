/*
 * Process-wide settings held as static state. The appkey and channel are looked up in the manifest
 * on each call. The continue window, flags, wrapper, GPU, user and location values are plain
 * fields, and the report policy is a type and value pair.
 */
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Settings the app gives the library: appkey and channel as manifest meta-data, the rest as public
 * static fields set before the first session starts.
 */
public class AnalyticsConfig {
	private static final String APPKEY_META_DATA = "ANALYTICS_APPKEY";
	private static final String CHANNEL_META_DATA = "ANALYTICS_CHANNEL";

	public static long kContinueSessionMillis = 30000L;
	public static boolean ACTIVITY_DURATION_OPEN = true;
	public static boolean ENABLE_MEMORY_BUFFER = false;
	public static String mWrapperType = null;
	public static String mWrapperVersion = null;
	public static String GPU_RENDERER = null;
	public static String GPU_VENDER = null;
	public static int mVerticalType = 0;
	public static int sAge = 0;
	public static Gender sGender = null;
	public static String sId = null;
	public static String sSource = null;

	private static double[] location = null;
	/**
	 * The default is type 1 with value 0, which ReportPolicy documents as sending only when the
	 * item is a session.
	 */
	private static int[] reportPolicy = {1, 0};

	public static String getAppkey(Context context) {
		return getMetaData(context, APPKEY_META_DATA);
	}

	public static String getChannel(Context context) {
		return getMetaData(context, CHANNEL_META_DATA);
	}

	private static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(name);
			// A non-string meta-data value, such as a number, comes back as its toString text; a
			// missing package, bundle or key gives null.
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void setLocation(double latitude, double longitude) {
		location = new double[] {latitude, longitude};
	}

	public static double[] getLocation() {
		return location;
	}

	public static int[] getReportPolicy(Context context) {
		// The context is not used, and the stored array itself is returned, so writing into it
		// changes the policy for every caller.
		return reportPolicy;
	}

	public static void setReportPolicy(int type, int value) {
		reportPolicy = new int[] {type, value};
	}
}
