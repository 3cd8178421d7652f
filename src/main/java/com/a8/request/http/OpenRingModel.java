/*
 * Sends one request carrying a random key and reads back a JSON status. DoThing clears the
 * inherited data list, gathers the response lines into one string and passes it to parseItem,
 * which fills result, resCode and resMsg for the getters.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfOpenRing;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OpenRingModel extends HttpModel {
	private String randomkey;
	private boolean result;
	private String errorCode, resMsg, resCode;

	public OpenRingModel(Context context, String randomkey) {
		super(context, false, null, UrlUtils.getOpenRingUrl(), "OpenRingModel");
		this.randomkey = randomkey;
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory.getHead(context,
				HeadFactory.HEAD_OF_COLOR_RING);
		BodyOfOpenRing body = new BodyOfOpenRing();
		body.setRandomkey(randomkey);
		String str = HttpProtocol.createPostData(context, head, body);
		Log.i(tag, str);
		return str;
	}

	@Override
	public boolean DoThing(InputStream in) {
		try {
			// Cleared before reading, so each response starts from an empty list.
			ClearData();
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

	private void parseItem(String jsonString) throws Exception {
		JSONObject T = JSON.parseObject(jsonString);
		if (T != null && !T.isEmpty()) {
			errorCode = T.getString("error_code");
			// Only the error code "3001" counts as failure. A missing or any other error_code is
			// treated as success, and the server's resCode and resMsg are then kept as they are,
			// which may be null.
			if (errorCode != null && errorCode.equals("3001")) {
				result = false;
				resCode = null;
				resMsg = null;
			} else {
				result = true;
				errorCode = null;

				
				resCode = T.getString("resCode");
				resMsg = T.getString("resMsg");
				
				
			}
		} else {
			result = false;
			// A null or empty JSON object is marked with a fixed message in errorCode, so it can
			// be told apart from the "3001" case.
			errorCode = "无返回值";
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
