/*
 * Serializable screen size, taking height before width in its constructor.
 */
package u.aly;

import java.io.Serializable;

public class ScreenSize implements Serializable {
	int height;
	int width;

	public ScreenSize(int height, int width) {
		this.height = height;
		this.width = width;
	}
}
