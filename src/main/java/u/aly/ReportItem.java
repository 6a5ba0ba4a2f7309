package u.aly;

/**
 * An item that a report carries. The key is the one InfoCollector reads from the default
 * preferences when it fills the report.
 */
public interface ReportItem {
	void appendTo(Report report, String key);
}
