/*
 * Latitude, longitude and a time, kept Serializable so it can travel inside a serialized
 * SessionData.
 */
package app.analytics;

import java.io.Serializable;

public class LocationInfo implements Serializable {
	double latitude;
	double longitude;
	long time;

	public LocationInfo(double latitude, double longitude, long time) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
	}
}
