/*
 * Holds one ring-back tone's catalog fields as a bean with plain getters and setters. It also
 * offers getJSONObject, which serializes a subset of those fields with fastjson. Fields never set
 * stay null, except trend, which starts as "0", and price and isSearch, which start at 0.
 */
package com.a8.data;

import com.a8.utils.StringUtils;
import com.alibaba.fastjson.JSONObject;

public class ToneInfo extends BaseData {
	private String toneID;// 彩铃ID
	private String toneName;// 彩铃名字
	private String singerName;// 彩铃歌手名字
	private String toneValidDay;// 彩铃有效期
	private String info;// 彩铃说明
	private String toneType;
	private int price;// 彩铃价格
	private String tonePreListenAddress;// 彩铃试听地址
	/**
	 * Because this starts as "0" rather than null, getTrend returns a value even for tones whose
	 * trend was never set.
	 */
	private String trend = "0"; //彩铃走势
	private String toneNameLetter;//彩铃名首字母
	private String singerNameLetter;//彩铃歌手名首字母
	/**
	 * This is an int flag with a default of 0, and getJSONObject never writes it.
	 */
	private int isSearch = 0;//是否从搜索进入

	public void setIsSearch(int isSearch) {
		this.isSearch = isSearch;
	}

	public int getIsSearch() {
		return isSearch;
	}

	public void setToneID(String toneID) {
		this.toneID = toneID;
	}

	public String getToneID() {
		return toneID;
	}

	public void setToneName(String toneName) {
		this.toneName = toneName;
	}

	public String getToneName() {
		return toneName;
	}
	//设置彩铃名首字母
	public void setToneNameLetter(String toneNameLetter) {
		this.toneNameLetter = toneNameLetter;
	}
	//获取彩铃名首字母
	public String getToneNameLetter() {
		return toneNameLetter;
	}
	//设置歌手名
	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public String getSingerName() {
		return singerName;
	}
	//设置歌手名首字母
	public void setSingerNameLetter(String singerNameLetter) {
		this.singerNameLetter = singerNameLetter;
	}
	//获取歌手名首字母
	public String getSingerNameLetter() {
		return singerNameLetter;
	}

	public void setToneValidDay(String toneValidDay) {
		this.toneValidDay = toneValidDay;
	}

	public String getToneValidDay() {
		return toneValidDay;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getInfo() {
		return info;
	}

	public void setToneType(String toneType) {
		this.toneType = toneType;
	}

	public String getToneType() {
		return toneType;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getPrice() {
		return this.price;
	}

	/**
	 * These accessor names differ from the field they touch: they read and write
	 * tonePreListenAddress, which is also the key used in the JSON output.
	 */
	public void setListenAddress(String listenAddress) {
		this.tonePreListenAddress = listenAddress;
	}

	public String getListenAddress() {
		return this.tonePreListenAddress;
	}
	/**
	 * 设置彩铃走势
	 * @param trend
	 */
	public void setTrend(String trend){
		this.trend = trend;
	}
	/**
	 * 获取彩铃走势
	 * @return
	 */
	public String getTrend(){
		return trend;
	}
	public JSONObject getJSONObject() {
		// Only string fields that StringUtils.isEmpty does not report as empty are written, so a
		// missing key means the field was unset. Price is always written, even when it is 0. The
		// fields info, toneType, trend, the two letter fields and isSearch are never serialized.
		JSONObject json = new JSONObject();
		if (!StringUtils.isEmpty(toneID)) {
			json.put("toneID", toneID);
		}
		if (!StringUtils.isEmpty(toneName)) {
			json.put("toneName", toneName);
		}
		if (!StringUtils.isEmpty(singerName)) {
			json.put("singerName", singerName);
		}
		json.put("price", price);
		if(!StringUtils.isEmpty(toneValidDay)){
			json.put("toneValidDay", toneValidDay);
		}
		if(!StringUtils.isEmpty(tonePreListenAddress)){
			json.put("tonePreListenAddress",tonePreListenAddress);
		}
		return json;
	}
	
}
