/*
 * Builds the upload body: the appkey and device id as modified UTF-8 strings, then the payload
 * length, the payload bytes and the payload's CRC32 as a long. The device id is read from the
 * Context when the envelope is created.
 */
package u.aly;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * What is posted: the appkey, the device id, the payload and its CRC32, in DataOutputStream form.
 */
public class Envelope {
	private final String appkey;
	private final String deviceId;
	private final byte[] payload;

	private Envelope(String appkey, String deviceId, byte[] payload) {
		this.appkey = appkey;
		this.deviceId = deviceId;
		this.payload = payload;
	}

	public static Envelope create(Context context, String appkey, byte[] payload) {
		// String.valueOf turns a null ANDROID_ID into the text "null", so writeUTF never receives
		// a null id.
		return new Envelope(appkey, String.valueOf(DeviceUtils.getDeviceId(context)), payload);
	}

	public byte[] toBytes() {
		CRC32 checksum = new CRC32();
		checksum.update(payload);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeUTF(appkey);
			out.writeUTF(deviceId);
			out.writeInt(payload.length);
			out.write(payload);
			out.writeLong(checksum.getValue());
			out.close();
		} catch (IOException e) {
			// Writing to memory fails here only through writeUTF, on a string whose encoding
			// exceeds 65535 bytes; a null appkey throws NullPointerException, which this catch
			// does not handle.
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}
}
