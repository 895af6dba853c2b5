/*
 * Hashes text with the platform MessageDigest and spells the digest out as 32 hex characters.
 */
package com.dalbelia.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * The request signature: the lower-case hex MD5 of the UTF-8 text.
	 */
	public static String create2Sign(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0..255, so -1 prints as ff, and
				// %02x keeps the leading zero, so 15 prints as 0f.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
