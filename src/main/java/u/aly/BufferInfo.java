package u.aly;

import java.io.Serializable;

/**
 * The number of the payload a report is sent in.
 */
public class BufferInfo implements Serializable {
	int number;

	public BufferInfo(int number) {
		this.number = number;
	}
}
