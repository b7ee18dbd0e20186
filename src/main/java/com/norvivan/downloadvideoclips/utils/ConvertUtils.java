/*
 * Parses text to an int and falls back to a default value when parsing fails.
 */
package com.norvivan.downloadvideoclips.utils;

public class ConvertUtils {
	
	public static int parseInteger(String val) {
		return parseInteger(val, 0);
	}
	
	public static int parseInteger(String val, int defaultValue) {
		int result = defaultValue;
		try {
			// Null, "12a" or out-of-range text throws, so the default is kept.
			result = Integer.valueOf(val);
		} catch (Exception ex) {
		}
		return result;
	}
}
