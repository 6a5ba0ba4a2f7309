/*
 * Reads device, app, network and locale facts from the Context, Build, Settings and system
 * services through static methods. Lookups that can fail return null rather than throw: a missing
 * package, an absent connectivity or telephony service, or no active network.
 */
package u.aly;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import app.analytics.StreamUtils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Static device and app facts; the private constructor prevents instances.
 */
public class DeviceUtils {

	private DeviceUtils() {
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? null : info.versionName;
	}

	public static String getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// The version code comes back as decimal text, for example "12", or null when the package
		// is not found.
		return info == null ? null : String.valueOf(info.versionCode);
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getAppTag(Context context) {
		return context.getPackageName();
	}

	public static String getHardwareInfo() {
		return Build.HARDWARE;
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceDigest(Context context) {
		String deviceId = getDeviceId(context);
		// The MD5 runs only on a non-null id and gives a 32-char lowercase hex string.
		return deviceId == null ? null : StreamUtils.digest(deviceId);
	}

	public static String getDeviceSerial(Context context) {
		return Build.SERIAL;
	}

	/**
	 * Width and height in pixels.
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// DisplayMetrics follow the current orientation, so width and height swap when the screen
		// rotates.
		return new int[] {metrics.widthPixels, metrics.heightPixels};
	}

	/**
	 * The active network's type and subtype names, "" where unknown.
	 */
	public static String[] getAccessInfo(Context context) {
		// Both names start empty and stay so when there is no active network or when a name is
		// null.
		String[] info = {"", ""};
		android.net.NetworkInfo network = getActiveNetwork(context);
		if (network != null) {
			if (network.getTypeName() != null) info[0] = network.getTypeName();
			if (network.getSubtypeName() != null) info[1] = network.getSubtypeName();
		}
		return info;
	}

	public static String getOperator(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Null when the telephony service is absent.
		return manager == null ? null : manager.getNetworkOperatorName();
	}

	/**
	 * Country and language.
	 */
	public static String[] getLocale(Context context) {
		Locale locale = Locale.getDefault();
		return new String[] {locale.getCountry(), locale.getLanguage()};
	}

	/**
	 * Hours from UTC.
	 */
	public static int getTimezone(Context context) {
		// The offset includes any daylight saving in effect now, and the integer division
		// truncates toward zero: +5:30 is 19800000 ms, which gives 5, and -3:30 gives -3.
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
	}

	public static boolean isOnline(Context context) {
		android.net.NetworkInfo network = getActiveNetwork(context);
		return network != null && network.isConnected();
	}

	public static boolean isDebugReportAllowed(Context context) {
		// True when the app's manifest marks it debuggable.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	private static android.net.NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null covers both a missing service and no active network.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
