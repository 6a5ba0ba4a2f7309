/*
 * Serializable holder of the device facts a Report carries. These are the hardware name, the
 * device id with its digest and serial, and the model, OS and OS version. It also holds the screen
 * size, board, brand, build time and id, manufacturer and device name. It exposes setters only,
 * and its package-private fields are set one by one.
 */
package u.aly;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
	String hardwareInfo;
	String deviceId;
	/**
	 * DeviceUtils.getDeviceDigest yields the 32-char hex MD5 of the ANDROID_ID, or null when that
	 * id is null.
	 */
	String deviceDigest;
	String deviceSerial;
	String model;
	String os;
	String osVersion;
	ScreenSize screenSize;
	String board;
	String brand;
	long buildTime;
	String manufacturer;
	String buildId;
	String device;

	public void setHardwareInfo(String hardwareInfo) {
		this.hardwareInfo = hardwareInfo;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceDigest(String deviceDigest) {
		this.deviceDigest = deviceDigest;
	}

	public void setDeviceSerial(String deviceSerial) {
		this.deviceSerial = deviceSerial;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setScreenSize(ScreenSize screenSize) {
		this.screenSize = screenSize;
	}

	public void setBoard(String board) {
		this.board = board;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setBuildTime(long buildTime) {
		this.buildTime = buildTime;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setBuildId(String buildId) {
		this.buildId = buildId;
	}

	public void setDevice(String device) {
		this.device = device;
	}
}
