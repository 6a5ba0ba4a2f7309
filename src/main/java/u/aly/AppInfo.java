/*
 * Serializable holder of the app facts a Report carries: the appkey and channel, which
 * AnalyticsConfig reads from manifest meta-data, plus the wrapper type and version, the app tag,
 * the SDK type and version, and the package's version name and code. It exposes setters only, and
 * its package-private fields are set one by one.
 */
package u.aly;

import java.io.Serializable;

public class AppInfo implements Serializable {
	String appkey;
	String channel;
	String wrapperType;
	String wrapperVersion;
	String appTag;
	String sdkType;
	String sdkVersion;
	String versionName;
	int versionCode;
	int verticalType;

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setWrapperType(String wrapperType) {
		this.wrapperType = wrapperType;
	}

	public void setWrapperVersion(String wrapperVersion) {
		this.wrapperVersion = wrapperVersion;
	}

	public void setAppTag(String appTag) {
		this.appTag = appTag;
	}

	public void setSdkType(String sdkType) {
		this.sdkType = sdkType;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVerticalType(int verticalType) {
		this.verticalType = verticalType;
	}
}
