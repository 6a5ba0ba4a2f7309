package com.umeng.analytics;

public class Constants {
	/**
	 * Report server addresses, tried in order. The default is the stand-in report server of
	 * stubs/ on this machine; an app assigns its own.
	 */
	public static String[] reportUrls = {"http://localhost:8090/report"};
}
