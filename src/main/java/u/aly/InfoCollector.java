/*
 * Gathers the contents of a Report: queued ReportItems, an optional session, and app, device,
 * network, tracker, store and buffer info. Other callers add items and the session under the
 * object's lock. fillReport drains them into the report, but only once an appkey is found in the
 * default preferences, and then attaches the shared info. App, device and network info are built
 * on first request and kept for the life of the instance, while tracker, store and buffer info are
 * fetched again on each call. Failures while collecting print a stack trace and leave fields
 * partly filled rather than stopping the report.
 */
package u.aly;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.Gender;

import app.analytics.PrefsProvider;
import app.analytics.SessionTracker;
import app.analytics.UsageStats;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 负责收集上报所需的信息：session相关信息、应用信息、手机网络设备相关信息、账号信息。
 * 
 */
public class InfoCollector {
    private Context appContext = null;
    /**
     * Guarded by this. Cleared only by fillReport.
     */
    private List<ReportItem> pending = new ArrayList<ReportItem>();
    /**
     * Held until the next fillReport. It counts as one pending entry.
     */
    private SessionInfo session = null;
    private AppInfo appInfo = null;
    private DeviceInfo deviceInfo = null;
    private NetworkInfo networkInfo = null;

    private static short[] encodedChars = {6036, 6031, 6035, 6031, 6037, 3192, 3171, 3199, 3171, 3193, 3171, 3196, 4815, 4832, 4842, 4860, 4833, 4839, 4842, 7924, 7882, 7822, 7909, 7882, 681, 732, 692, 680, 732, 8622, 8632, 8622, 8622, 8628, 8626, 8627, 8578, 8628, 8633};

    public InfoCollector(Context context) {
        appContext = context;
    }

    public Context getContext() {
        return appContext;
    }
    /**
     * 待发送的条目数，session也计入在内。
     */
    public int pendingCount() {
        int i = 0;
        // Reads the items and the session under one lock so they agree. For example, three items
        // plus a session give 4.
        synchronized (this) {
            i = this.pending.size();
            if (session != null) {
                i++;
            }
        }
        return i;
    }

    /**
     * 加入待发送的条目。
     */
    public void add(ReportItem item) {
        synchronized (this) {
            this.pending.add(item);
        }
    }

    /**
     * 把收集到的信息设置到Report对象中
     * 
     */
    public void fillReport(Report report) {

        String appkey = loadAppkey();
        // Without an appkey it returns before touching the queue, so the items and the session
        // stay pending for a later call.
        if (appkey == null) {
            return;
        }

        synchronized (this) {
            //session特有
            for (ReportItem item : this.pending) {
                // Each item writes itself into the report, tagged with the appkey.
                item.appendTo(report, appkey);
            }
            // Cleared inside the same lock, so items added concurrently either make this report or
            // wait for the next.
            this.pending.clear();

            if (session != null) {
                report.setSession(session);
                // The session goes into a single report only.
                session = null;
            }
        }

        //公用参数
        report.setAppInfo(getAppInfo());
        // These run after the lock is released. Each getter takes the lock again for itself.
        report.setDeviceInfo(getDeviceInfo());
        report.setNetworkInfo(getNetworkInfo());
        report.setTrackerInfo(getTrackerInfo());
        report.setStoreInfo(getStoreInfo());
        report.setBufferInfo(getBufferInfo());
    }

    private String loadAppkey() {
        SharedPreferences localSharedPreferences = PrefsProvider.openDefaultPrefs(appContext);
        // Gives null when no appkey has been stored under that preference name.
        return localSharedPreferences.getString(decode(29, 39, 8669), null);
    }

    public void setSession(SessionInfo sessionInfo) {
        synchronized (this) {
            // Replaces any session that has not been sent yet.
            session = sessionInfo;
        }
    }

    public AppInfo getAppInfo() {
        synchronized (this) {
            // Built and filled only on the first call. If filling throws partway, the partly
            // filled object is kept and never refilled.
            if (appInfo == null) {
                appInfo = new AppInfo();
                fillAppInfo(this.appContext);
            }
            return appInfo;
        }
    }

    public DeviceInfo getDeviceInfo() {
        synchronized (this) {
            if (deviceInfo == null) {
                deviceInfo = new DeviceInfo();
                fillDeviceInfo(this.appContext);
            }
            return deviceInfo;
        }
    }

    public NetworkInfo getNetworkInfo() {
        synchronized (this) {
            if (networkInfo == null) {
                networkInfo = new NetworkInfo();
                fillNetworkInfo(this.appContext);
            }
            return networkInfo;
        }
    }

    public StoreInfo getStoreInfo() {
        try {
            // Store and buffer info become null on failure. Tracker info falls back to an empty
            // UsageStats instead.
            return BufferProvider.getStore(appContext).getStoreInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public BufferInfo getBufferInfo() {
        try {
            return BufferProvider.getBuffer(appContext).getBufferInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public UsageStats getTrackerInfo() {
        try {
            return SessionTracker.loadStats(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new UsageStats();
    }

    /**
     * 设置一些应用信息，从AnalyticsConfig和应用本身获取。
     */
    private void fillAppInfo(Context paramContext) {
        try {
            // One try covers every setter, so the first exception skips all the setters after it.
            appInfo.setAppkey(AnalyticsConfig.getAppkey(paramContext));
            appInfo.setChannel(AnalyticsConfig.getChannel(paramContext));

            // Wrapper fields are set only when both type and version are present.
            if ((AnalyticsConfig.mWrapperType != null)
                    && (AnalyticsConfig.mWrapperVersion != null)) {
                appInfo.setWrapperType(AnalyticsConfig.mWrapperType);
                appInfo.setWrapperVersion(AnalyticsConfig.mWrapperVersion);
            }

            appInfo.setAppTag(DeviceUtils.getAppTag(paramContext));
            appInfo.setSdkType(SdkInfo.TYPE);
            // Default SDK version, replaced below when the vertical type is 1.
            appInfo.setSdkVersion(decode(0, 5, 6049));
            appInfo.setVersionName(DeviceUtils.getVersionName(paramContext));
            // parseInt throws on a non-numeric version code. The catch below then skips the
            // vertical-type settings.
            appInfo.setVersionCode(Integer.parseInt(DeviceUtils.getVersionCode(paramContext)));

            if (AnalyticsConfig.mVerticalType == 1) {
                appInfo.setVerticalType(AnalyticsConfig.mVerticalType);
                appInfo.setSdkVersion(decode(5, 12, 3149));
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    private void fillDeviceInfo(Context paramContext) {
        try {
            deviceInfo.setHardwareInfo(DeviceUtils.getHardwareInfo());
            deviceInfo.setDeviceId(DeviceUtils.getDeviceId(paramContext));
            deviceInfo.setDeviceDigest(DeviceUtils.getDeviceDigest(paramContext));
            deviceInfo.setDeviceSerial(DeviceUtils.getDeviceSerial(paramContext));
            deviceInfo.setModel(Build.MODEL);
            deviceInfo.setOs(decode(12, 19, 4750));
            deviceInfo.setOsVersion(Build.VERSION.RELEASE);
            int[] arrayOfInt = DeviceUtils.getScreenSize(paramContext);
            if (arrayOfInt != null) {
                // The array's second element goes into the first constructor argument, and the
                // first element into the second.
                deviceInfo.setScreenSize(new ScreenSize(arrayOfInt[1], arrayOfInt[0]));
            }
            if (AnalyticsConfig.GPU_RENDERER != null) {
                String str = AnalyticsConfig.GPU_VENDER;
            }
            deviceInfo.setBoard(Build.BOARD);
            deviceInfo.setBrand(Build.BRAND);
            // Build.TIME is the build timestamp in milliseconds.
            deviceInfo.setBuildTime(Build.TIME);
            deviceInfo.setManufacturer(Build.MANUFACTURER);
            deviceInfo.setBuildId(Build.ID);
            deviceInfo.setDevice(Build.DEVICE);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    private void fillNetworkInfo(Context appContext) {
        try {
            // The result is used as [access type, subtype].
            String[] arrayOfString = DeviceUtils.getAccessInfo(appContext);
            // With the constant on the left, a null type falls through to OTHER instead of
            // throwing.
            if (decode(19, 24, 7843).equals(arrayOfString[0])) {
                networkInfo.setAccessType(AccessType.PRIMARY);
            } else if (decode(24, 29, 667).equals(arrayOfString[0])) {
                networkInfo.setAccessType(AccessType.SECONDARY);
            } else {
                networkInfo.setAccessType(AccessType.OTHER);
            }

            // Only an empty subtype is skipped; a null one is still set.
            if (!"".equals(arrayOfString[1])) {
                networkInfo.setAccessSubtype(arrayOfString[1]);
            }
            networkInfo.setOperator(DeviceUtils.getOperator(appContext));
            // The result is used as [country, language].
            arrayOfString = DeviceUtils.getLocale(appContext);
            networkInfo.setCountry(arrayOfString[0]);
            networkInfo.setLanguage(arrayOfString[1]);
            networkInfo.setTimezone(DeviceUtils.getTimezone(appContext));
            // Any one field is enough to attach a UserInfo. For example, an age of 25 alone
            // attaches one that carries the other three settings as they stand.
            if (((AnalyticsConfig.sAge != 0) || (AnalyticsConfig.sGender != null)
                    || (AnalyticsConfig.sId != null) || (AnalyticsConfig.sSource != null))) {
                UserInfo userInfo = new UserInfo();
                userInfo.setAge(AnalyticsConfig.sAge);
                userInfo.setGender(Gender.transGender(AnalyticsConfig.sGender));
                userInfo.setId(AnalyticsConfig.sId);
                userInfo.setSource(AnalyticsConfig.sSource);
                networkInfo.setUserInfo(userInfo);
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    protected boolean accept(int paramInt) {
        // Accepts every value.
        return true;
    }

    private static String decode(int start, int end, int key) {
        // Same XOR scheme over this class's own table.
        char[] arrayOfChar = new char[end - start];
        for (int i = 0; i < end - start; i++)
            arrayOfChar[i] = (char) (encodedChars[(start + i)] ^ key);
        return new String(arrayOfChar);
    }
}
