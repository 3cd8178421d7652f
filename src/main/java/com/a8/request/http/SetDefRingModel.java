package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfSetDefRing;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 设置默认彩铃
 */
public class SetDefRingModel extends HttpModel {
	private String ringId;
	private boolean result;
	private String resMsg, resCode;

	public SetDefRingModel(Context context, String ringId) {
		super(context, false, null, UrlUtils.getSetDefRingUrl(), "SetDefRingModel");
		this.ringId = ringId;
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory.getHead(context,
				HeadFactory.HEAD_OF_COLOR_RING);
		BodyOfSetDefRing body = new BodyOfSetDefRing();
		body.setMusicId(ringId);
		String str = HttpProtocol.createPostData(context, head, body);
		Log.i(tag, str);
		return str;
	}

	/**
	 * This always returns true. getResult() carries the outcome.
	 */
	@Override
	public boolean DoThing(InputStream in) {
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader bin = new BufferedReader(new InputStreamReader(in));
			String buffer = bin.readLine();
			while (buffer != null) {
				sb.append(buffer);
				buffer = bin.readLine();
			}

			String jsonString = sb.toString();
			Log.i(tag, jsonString);
			parseItem(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * An empty reply or error code "3001" is a failure; any other reply gives resCode and resMsg.
	 */
	private void parseItem(String jsonString) throws Exception {
		JSONObject T = JSON.parseObject(jsonString);
		if (T != null && !T.isEmpty() && !"3001".equals(T.getString("error_code"))) {
			result = true;
			resCode = T.getString("resCode");
			resMsg = T.getString("resMsg");
		} else {
			result = false;
			resCode = null;
			resMsg = null;
		}
	}

	public boolean getResult() {
		return result;
	}

	public String getResCode() {
		return resCode;
	}

	public String getResMsg() {
		return resMsg;
	}

}
