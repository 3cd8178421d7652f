package com.qc.cmsc.cmmusic.init;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	public static String subString(String str) {
		String re="";
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(str);
		re = m.replaceAll("");
		return re;
	}
}
