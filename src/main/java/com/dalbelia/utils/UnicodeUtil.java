package com.dalbelia.utils;

/**
 * Text travels as ASCII: every non-ASCII character (and the backslash itself) becomes a \\uXXXX
 * escape, and decoding turns the escapes back. Text without escapes decodes to itself.
 */
public class UnicodeUtil {

	public static String encodeString(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c > 0x7f || c == '\\') {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	public static String decodeString(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			if (text.startsWith("\\u", i) && i + 6 <= text.length() && isHex(text.substring(i + 2, i + 6))) {
				out.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				out.append(text.charAt(i));
				i++;
			}
		}
		return out.toString();
	}

	private static boolean isHex(String digits) {
		return digits.matches("[0-9a-fA-F]{4}");
	}
}
