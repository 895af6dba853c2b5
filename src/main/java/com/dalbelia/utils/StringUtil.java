package com.dalbelia.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks of user input and the relative-time text of server dates.
 */
public class StringUtil {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * True for null, "" and whitespace only.
	 */
	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * A mainland mobile number: 11 digits starting with 13 to 19.
	 */
	public static boolean isMobile(String text) {
		return text != null && text.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String text) {
		return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 15 to 19 digits whose last digit is the Luhn check digit.
	 */
	public static boolean isBankCard(String text) {
		if (text == null || !text.matches("\\d{15,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < text.length(); i++) {
			int digit = text.charAt(text.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	/**
	 * A resident identity card number: the old 15 digits, or 18 characters whose last one (a digit
	 * or X) is the ISO 7064 MOD 11-2 check of the first 17 digits.
	 */
	public static boolean isPersonCard(String text) {
		if (text == null) {
			return false;
		}
		if (text.matches("\\d{15}")) {
			return true;
		}
		if (!text.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (text.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(text.charAt(17));
	}

	/**
	 * True when the text holds a pictograph: the emoji planes U+1F000..U+1FAFF, the symbols and
	 * dingbats U+2600..U+27BF, or the emoji presentation selector U+FE0F.
	 */
	public static boolean containsEmoji(String text) {
		for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
			int codePoint = text.codePointAt(i);
			if ((codePoint >= 0x1F000 && codePoint <= 0x1FAFF) || (codePoint >= 0x2600 && codePoint <= 0x27BF)
					|| codePoint == 0xFE0F) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A server date "yyyy-MM-dd HH:mm:ss" as 刚刚, N分钟前, N小时前 or N天前 (under 30 days); older
	 * dates, and text in any other form, come back unchanged.
	 */
	public static String getTimeDescription(String date) {
		Date time = date == null ? null
				: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date, new ParsePosition(0));
		if (time == null) {
			return date;
		}
		long passed = System.currentTimeMillis() - time.getTime();
		if (passed < MINUTE) {
			return "刚刚";
		} else if (passed < HOUR) {
			return passed / MINUTE + "分钟前";
		} else if (passed < DAY) {
			return passed / HOUR + "小时前";
		} else if (passed < 30 * DAY) {
			return passed / DAY + "天前";
		}
		return date;
	}
}
