/*
 * Public-field holder pairing a ToneInfo with a number string and a flag for showing a separate
 * label.
 */
package com.a8.data;

public class PersonalCardRingListData {
	public ToneInfo toneInfo;
	public String num;
	public boolean labShow;// 是否显示单独标签
}
