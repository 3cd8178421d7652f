package com.a8.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null or "" (no trimming)
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean notEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * Returns src with every occurrence of from replaced by to; src itself is unchanged. A null
	 * src gives null, and an empty or null from returns src as it is.
	 */
	public static String str_replace(String src, String from, String to) {
		if (src == null || isEmpty(from)) {
			return src;
		}
		return src.replace(from, to == null ? "" : to);
	}
}
