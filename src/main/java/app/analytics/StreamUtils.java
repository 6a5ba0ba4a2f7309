/*
 * Static helpers for reading a whole stream into bytes, closing a stream while ignoring any close
 * failure, and taking the hex MD5 of a string.
 */
package app.analytics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StreamUtils {

	private StreamUtils() {
	}

	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Reads up to 4096 bytes at a time until end of stream, so an empty stream gives an empty
		// array; the stream is left open.
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	public static void closeQuietly(InputStream in) {
		try {
			if (in != null) in.close();
		} catch (IOException e) {
			// nothing left to do with a stream that failed to close
		}
	}

	/**
	 * Hex MD5 of the UTF-8 bytes, 32 chars.
	 */
	public static String digest(String text) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// Signum 1 reads the digest as non-negative, and %032x pads leading zeros, so a digest
			// starting with byte 0x0f still yields 32 characters.
			return String.format("%032x", new BigInteger(1, md5));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
