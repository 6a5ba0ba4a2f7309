package app.analytics;

import java.io.Serializable;

import u.aly.StoreInfo;

/**
 * The report server's reply. A status of 1 means the report was accepted.
 */
public class ParseResult implements Serializable {
	public int status;
	String message;
	StoreInfo config;

	public String getMessage() {
		return message;
	}

	public StoreInfo getConfig() {
		return config;
	}
}
