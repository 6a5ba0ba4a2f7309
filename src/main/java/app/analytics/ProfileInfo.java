package app.analytics;

import java.io.Serializable;

/**
 * Bytes this app sent and received during a session.
 */
public class ProfileInfo implements Serializable {
	int sentTraffic;
	int receivedTraffic;

	public void setSentTraffic(int sentTraffic) {
		this.sentTraffic = sentTraffic;
	}

	public void setReceivedTraffic(int receivedTraffic) {
		this.receivedTraffic = receivedTraffic;
	}
}
