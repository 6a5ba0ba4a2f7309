package app.analytics;

import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads an object that PayloadWriter wrote and copies its fields into the target, which must be of
 * the same class.
 */
public class PacketParser {
	private final ProtocolCodec.BinaryDecoder decoder;

	public PacketParser(ProtocolCodec.BinaryDecoder decoder) {
		this.decoder = decoder;
	}

	public void parse(Object target, byte[] data) throws Exception {
		ObjectInputStream in = decoder.open(data);
		Object source;
		try {
			source = in.readObject();
		} finally {
			in.close();
		}
		if (source == null || source.getClass() != target.getClass())
			throw new ClassCastException("expected " + target.getClass().getName());
		for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()))
					continue;
				field.setAccessible(true);
				field.set(target, field.get(source));
			}
		}
	}
}
