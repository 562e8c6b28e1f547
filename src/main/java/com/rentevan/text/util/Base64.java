package com.rentevan.text.util;

/**
 * Base64 text for the data passed on in a URL; the platform's Base64 does the work, on one line.
 */
public class Base64 {

	public static String encode(byte[] data) {
		// NO_WRAP keeps the output on one line; java.util.Base64's basic decoder rejects line
		// breaks.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
