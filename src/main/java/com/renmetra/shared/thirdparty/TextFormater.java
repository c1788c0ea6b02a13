package com.renmetra.shared.thirdparty;

import java.util.Locale;

/**
 * Formats sizes for display.
 */
public class TextFormater {

	/**
	 * Formats a size in KB as KB, MB or GB text, for example 2048 gives "2.00 MB".
	 */
	public static String getSizeFromKB(long kb) {
		if (kb < 1024) {
			return kb + " KB";
		}
		if (kb < 1024 * 1024) {
			return String.format(Locale.US, "%.2f MB", kb / 1024.0);
		}
		return String.format(Locale.US, "%.2f GB", kb / (1024.0 * 1024.0));
	}
}
