/*
 * Gathers the values for the mobile color-ring platform header once, in the constructor, and
 * getHead returns them as a fastjson object. The constructor reads the IMSI through Utils and
 * reads the hashed IMSI, network mode, package name and SDK version through GetAppInfoInterface.
 * getHead reads the fields back through the getters and copies them into six keys.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoHead;
import com.a8.utils.Utils;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cmsc.cmmusic.init.GetAppInfoInterface;

/**
 * 移动SDK协议头类
 * 
 * 
 */
public class HeadOfChinaMobile implements ProtoHead {

	private String imsi;
	private String md5imsi;
	private String pubKey;
	private String netMode;
	private String packageName;
	/**
	 * SDK版本信息
	 */
	private String version;

	/**
	 * Private, so every instance is built from a Context; the public constructor chains here
	 * first.
	 */
	private HeadOfChinaMobile() {

	}

	public HeadOfChinaMobile(Context ctx) {
		this();
		setImsi(Utils.getImsi(ctx));
		setMd5Imsi(GetAppInfoInterface.getIMSI(ctx));
		setNetMode(GetAppInfoInterface.getNetMode(ctx));
		setPackageName(GetAppInfoInterface.getPackageName(ctx));
		// The public key is a fixed string and is not read from the device.
		setPubkey("YOUR_PUBLIC_KEY");
		setVersion(GetAppInfoInterface.getSDKVersion());
	}

	public String getImsi() {
		return imsi;
	}

	public String getMd5Imsi() {
		return md5imsi;
	}

	public String getPubkey() {
		return pubKey;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getNetMode() {
		return netMode;
	}

	public String getVersion() {
		return version;
	}

	private void setVersion(String Version) {
		this.version = Version;
	}

	private void setImsi(String imsi) {
		this.imsi = imsi;
	}

	private void setNetMode(String netMode) {
		this.netMode = netMode;
	}

	/**
	 * This is the only public setter. A package name set after construction replaces the SDK value
	 * in every later getHead result, because getHead reads the field each time.
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	private void setPubkey(String pubkey) {
		this.pubKey = pubkey;
	}

	private void setMd5Imsi(String md5Imsi) {
		this.md5imsi = md5Imsi;
	}

	/**
	 * If a JSONException is thrown while building, the whole object is dropped and null is
	 * returned, so callers must handle a null head rather than a partial one.
	 */
	@Override
	public Object getHead() {
		JSONObject json_head = null;
		try {
			json_head = new JSONObject();
			json_head.put("imsi", getImsi());
			json_head.put("md5imsi", getMd5Imsi());
			json_head.put("pubKey", getPubkey());
			json_head.put("netMode", getNetMode());
			json_head.put("packageName", getPackageName());
			json_head.put("version", getVersion());
		} catch (JSONException e) {
			e.printStackTrace();
			json_head = null;
		}
		return json_head;
	}

}
