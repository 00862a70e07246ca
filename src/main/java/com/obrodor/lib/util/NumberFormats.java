package com.obrodor.lib.util;

import java.text.DecimalFormat;

public class NumberFormats {
    /**
	 * Formats the specified number with the thousand separator.
	 */
	public static String format(int num) {
		// The grouping separator follows the default locale, for example 1234567 gives
		// "1,234,567".
		return new DecimalFormat("#,###").format(num);
	}
}
