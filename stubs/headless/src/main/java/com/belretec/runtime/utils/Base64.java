/* Stand-in for the vendor's runtime plug-in's Base64: Base64 coding through java.util.Base64. */
package com.belretec.runtime.utils;

/**
 * Base64 coding of byte arrays.
 */
public class Base64 {

	private Base64() {
	}

	/**
	 * Decodes Base64 text; line breaks are allowed.
	 *
	 * @param text the Base64 text
	 * @return the bytes
	 */
	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}

	/**
	 * Encodes bytes as Base64 text on one line.
	 *
	 * @param data the bytes
	 * @return the Base64 text
	 */
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
