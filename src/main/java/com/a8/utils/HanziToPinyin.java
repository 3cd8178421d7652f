package com.a8.utils;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音（基于pinyin4j）。
 * get() gives one Token per character: a Chinese character gets its first reading in upper case
 * without tone ("张" -> "ZHANG", "绿" -> "LV"); any other character is its own target.
 */
public class HanziToPinyin {

	public static class Token {
		public String target; // 拼音，或原字符

		public Token(String target) {
			this.target = target;
		}
	}

	private static HanziToPinyin instance = null;

	private final HanyuPinyinOutputFormat format;

	private HanziToPinyin() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	/**
	 * @param input
	 * @return one token per character; empty for null or ""
	 */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (StringUtils.isEmpty(input)) {
			return tokens;
		}
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			String[] pinyins = null;
			if (c >= 0x80) {
				try {
					pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (Exception e) {
					pinyins = null;
				}
			}
			if (pinyins != null && pinyins.length > 0 && !StringUtils.isEmpty(pinyins[0])) {
				tokens.add(new Token(pinyins[0]));
			} else {
				tokens.add(new Token(String.valueOf(c)));
			}
		}
		return tokens;
	}
}
