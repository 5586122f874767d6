/*
 * Checks that a string is non-empty and that every character is a digit in the sense of
 * Character.isDigit.
 */
package com.yj.common;

public class Validate {
	/** 非空且全部是数字 */
	public static boolean isNumeric(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
