package com.a8.model;

import android.content.Context;
import android.util.Log;

import com.a8.data.SimColorRingInfoData;
import com.a8.utils.mConfig;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * SIM卡彩铃业务开通信息，按IMSI保存在simColorRingInfo.json中
 */
public class SimColorRingInfoModel {
	private static String tag = "SimColorRingInfoModel";

	/**
	 * Returns null for a missing or empty file, an empty JSON object or a parse error.
	 */
	public static SimColorRingInfoData getOpenRingInfo(Context context) {
		SimColorRingInfoData simColorRingInfoData = null;

		String jsonData = DataModel.getInstance(context).readAndSynFile(mConfig.FILE_SIM_COLORRING_INFO);
		Log.i(tag, "" + jsonData);
		try {
			JSONObject infoJson = JSON.parseObject(jsonData);
			if (null != infoJson && !infoJson.isEmpty()) {
				simColorRingInfoData = new SimColorRingInfoData();
				simColorRingInfoData.setImsi(infoJson.getString("imsi"));
				simColorRingInfoData.setOpenRingCode(infoJson.getString("openRingCode"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			simColorRingInfoData = null;
		}
		return simColorRingInfoData;
	}

	/**
	 * Null values are left out of the JSON rather than written as null.
	 */
	public static void saveRegisteredData(Context context, String imsi, String openRingCode) {
		JSONObject infoJson = new JSONObject();
		if (null != imsi) {
			infoJson.put("imsi", imsi);
		}
		if (null != openRingCode) {
			infoJson.put("openRingCode", openRingCode);
		}

		DataModel.getInstance(context).writeAndSynFile(mConfig.FILE_SIM_COLORRING_INFO, infoJson.toJSONString());
	}
}
