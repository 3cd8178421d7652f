/*
 * Asks the color-ring server whether the user's ring service is open. The POST data is the
 * color-ring header with a null body, and DoThing parses the JSON reply into result, resCode and
 * resMsg for the getters.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.interfaces.ProtoHead;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 查询用户彩铃开通状态
 * 
 * 
 */
public class CheckOpenRingModel extends HttpModel {
	private boolean result;
	private String errorCode;
	private String resCode;
	private String resMsg;

	public CheckOpenRingModel(Context ctx) {
		super(ctx, false, null, UrlUtils.getCheckOpenRingUrl(),
				"CheckOpenRingModel");
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory
				.getHead(context, HeadFactory.HEAD_OF_COLOR_RING);
		String reqdata = HttpProtocol.createPostData(context, head, null);
		Log.i(tag, reqdata);
		return reqdata;
	}

	/**
	 * True is returned even when reading or parsing throws; the exception is only printed, so
	 * getResult holds the outcome.
	 */
	@Override
	public boolean DoThing(InputStream is) {
		try {
			ClearData();
			StringBuilder result = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = br.readLine();
			while (line != null) {
				result.append(line);
				line = br.readLine();
			}
			String str = result.toString();
			Log.i(tag, str);
			parseItem(str);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * result is true for any non-empty reply whose error_code is not "3001", whatever resCode and
	 * resMsg say; those two are copied as sent. A null or empty object gives false and puts a
	 * fixed error text in errorCode.
	 */
	private void parseItem(String str) throws Exception {
		JSONObject jsonObject = JSON.parseObject(str);
		if (null != jsonObject && !jsonObject.isEmpty()) {
			errorCode = jsonObject.getString("error_code");
			if (errorCode != null && errorCode.equals("3001")) {
				result = false;
				resCode = null;
				resMsg = null;
			} else {
				result = true;
				errorCode = null;
				resCode = jsonObject.getString("resCode");
				resMsg = jsonObject.getString("resMsg");
			}
		} else {
			result = false;
			errorCode = "\u65e0\u8fd4\u56de\u503c";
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
