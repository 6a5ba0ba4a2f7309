package u.aly;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes a report or a reply in the form that PacketParser reads.
 */
public class PayloadWriter {
	public byte[] write(Object payload) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(payload);
		out.close();
		return bytes.toByteArray();
	}
}
