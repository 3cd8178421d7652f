package com.a8.utils;

/**
 * 时间格式工具，参数为秒数；null按0处理
 */
public class TimeUtils {

	/**
	 * e.g. 3725 gives "01:02:05"; hours are not wrapped at 24
	 */
	public static String SecondToHHMMSS(Long second) {
		long s = toSeconds(second);
		return twoDigits(s / 3600) + ":" + twoDigits(s % 3600 / 60) + ":" + twoDigits(s % 60);
	}

	/**
	 * e.g. 27000 gives "07:30"
	 */
	public static String SecondToHHMM(Long second) {
		long s = toSeconds(second);
		return twoDigits(s / 3600) + ":" + twoDigits(s % 3600 / 60);
	}

	/**
	 * 小时数
	 */
	public static Integer SecondToHH(Long second) {
		return (int) (toSeconds(second) / 3600);
	}

	/**
	 * 小时内的分钟数
	 */
	public static Integer SecondToMM(Long second) {
		return (int) (toSeconds(second) % 3600 / 60);
	}

	private static long toSeconds(Long second) {
		// Null and negative values both count as no time.
		if (second == null || second < 0) {
			return 0;
		}
		return second;
	}

	private static String twoDigits(long value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
