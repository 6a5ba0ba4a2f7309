package u.aly;

import android.util.Base64;

import app.analytics.ProtocolCodec;

/**
 * Objects as Base64 text, for keeping them in preferences.
 */
public class SerialUtil {

	private SerialUtil() {
	}

	public static String serialize(Object object) {
		try {
			return Base64.encodeToString(new PayloadWriter().write(object), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null when the text is not something serialize wrote.
	 */
	public static Object deserialize(String text) {
		try {
			return new ProtocolCodec.BinaryDecoder().open(Base64.decode(text, Base64.NO_WRAP)).readObject();
		} catch (Exception e) {
			return null;
		}
	}
}
