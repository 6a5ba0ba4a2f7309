/*
 * Kinds of network access that NetworkInfo records: primary, secondary or other.
 */
package u.aly;

public enum AccessType {
	PRIMARY, SECONDARY, OTHER
}
