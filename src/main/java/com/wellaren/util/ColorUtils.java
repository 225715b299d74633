/*
 * Picks black or white, whichever reads better on a given colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
	private ColorUtils() {
	}

	/**
	 * White for a dark colour and black for a light one, by the colour's perceived brightness
	 * (ITU-R BT.601 weights) against the middle of the 0-255 range.
	 */
	public static int getContrastColor(int color) {
		// The integer weights sum to 1000. Pure red gives 255*299/1000 = 76, which is below 128,
		// so the result is white.
		int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
		return brightness < 128 ? Color.WHITE : Color.BLACK;
	}
}
