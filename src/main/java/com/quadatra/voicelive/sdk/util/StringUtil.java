/*
 * Removes one trailing copy of a suffix from a string.
 */
package com.quadatra.voicelive.sdk.util;

import java.util.regex.Pattern;

public final class StringUtil {

	private static final Pattern whitespacePattern = Pattern.compile("(?: |\\u00A0|\\s|[\\s&&[^ ]])\\s*");

	private static boolean isEmpty(CharSequence str) {
		if (str == null || str.length() == 0)
			return true;
		else
			return false;
	}

	/**
	 * For example, "a.txt.txt" with ".txt" gives "a.txt". A null or empty string or suffix returns
	 * the input unchanged.
	 */
	public static String removeSuffix(String string, String suffix) {
		if (!isEmpty(string)
				&& !isEmpty(suffix)
				&& string.endsWith(suffix)) {
			return string.substring(0, string.length() - suffix.length());
		}
		return string;
	}
}
