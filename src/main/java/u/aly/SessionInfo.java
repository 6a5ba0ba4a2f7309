package u.aly;

import java.io.Serializable;

/**
 * The first-activation time, sent until a report has been accepted.
 */
public class SessionInfo implements Serializable {
	long activationTime;

	public SessionInfo(long activationTime) {
		this.activationTime = activationTime;
	}
}
