package app.analytics;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * The wire form of reports and replies is plain Java serialization.
 */
public class ProtocolCodec {

	public static class BinaryDecoder {
		public ObjectInputStream open(byte[] data) throws IOException {
			return new ObjectInputStream(new ByteArrayInputStream(data));
		}
	}
}
