package com.umeng.analytics;

public class Constants {
	/**
	 * Report server addresses, tried in order. The default is a server on this machine; an app
	 * assigns its own, and the tests and the example assign the stand-in's free port.
	 */
	public static String[] reportUrls = {"http://localhost:8090/report"};
}
