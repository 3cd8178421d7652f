/*
 * Builds the telecom platform header, which carries only the device IMSI. The IMSI is read once
 * from the Context at construction, and getHead returns it as a one-key fastjson object.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoHead;
import com.a8.utils.Utils;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * 电信平台对接协议头
 * 
 * 
 */
public class HeadOfChinaTel implements ProtoHead {

	private String imsi;

	private HeadOfChinaTel() {

	}

	public HeadOfChinaTel(Context ctx) {
		this();
		setImsi(Utils.getImsi(ctx));
	}

	public String getImsi() {
		return imsi;
	}

	private void setImsi(String imsi) {
		this.imsi = imsi;
	}

	/**
	 * Returns null instead of a partial object if a JSONException is thrown.
	 */
	@Override
	public Object getHead() {
		JSONObject json_head = null;
		try {
			json_head = new JSONObject();
			json_head.put("imsi", getImsi());
		} catch (JSONException e) {
			e.printStackTrace();
			json_head = null;
		}
		return json_head;
	}

}
