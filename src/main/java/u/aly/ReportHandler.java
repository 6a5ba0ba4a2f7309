/*
 * Four operations on report items: send now, receive, append and persist.
 */
package u.aly;

public interface ReportHandler {
	void sendNow();

	void receive(ReportItem item);

	void append(ReportItem item);

	void persist();
}
