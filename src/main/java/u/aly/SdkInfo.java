/*
 * Holds one constant, the platform type string "android".
 */
package u.aly;

public class SdkInfo {
	public static final String TYPE = "android";
}
