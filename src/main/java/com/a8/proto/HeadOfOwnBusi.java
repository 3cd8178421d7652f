/*
 * Builds the own-business header. The constructor captures the IMEI and IMSI from Utils and the
 * version from mConfig.softVersion, and getHead places them under the keys imei, imsi and version.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoHead;
import com.a8.utils.Utils;
import com.a8.utils.mConfig;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * 自家协议头
 * 
 * 
 */
public class HeadOfOwnBusi implements ProtoHead {

	private String imei;
	private String imsi;
	private String version;

	private HeadOfOwnBusi() {

	}

	public HeadOfOwnBusi(Context ctx) {
		this();
		imei = Utils.getImei(ctx);
		imsi = Utils.getImsi(ctx);
		version = mConfig.softVersion;
	}

	/**
	 * The values are not read again here, so a change to mConfig.softVersion after construction
	 * does not show up; a JSONException yields null.
	 */
	@Override
	public Object getHead() {
		JSONObject json_head = null;
		try {
			json_head = new JSONObject();
			json_head.put("imei", imei);
			json_head.put("imsi", imsi);
			json_head.put("version", version);
		} catch (JSONException e) {
			e.printStackTrace();
			json_head = null;
		}
		return json_head;
	}

}
