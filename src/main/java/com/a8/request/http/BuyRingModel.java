/*
 * Buys a ring tone. createPostReqData combines the color-ring header with a body made from the
 * given ToneInfo and random key. DoThing reads the JSON reply and stores the outcome in result,
 * resCode and resMsg for the getters. Only DoThing fills these fields, so the getters carry no
 * reply data until a reply has been parsed.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.ToneInfo;
import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfBuyRing;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BuyRingModel extends HttpModel {

	private boolean result;
	private String errorCode;
	private String resCode;
	private String resMsg;

	private ToneInfo toneInfo;
	private String randomkey;

	public BuyRingModel(Context ctx, ToneInfo toneInfo, String randomkey) {
		super(ctx, false, null, UrlUtils.getBuyRingUrl(), "BuyRingModel");
		this.toneInfo = toneInfo;
		this.randomkey = randomkey;
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory
				.getHead(context, HeadFactory.HEAD_OF_COLOR_RING);
		BodyOfBuyRing body = new BodyOfBuyRing();
		body.setRandomkey(randomkey);
		// A null toneInfo still sends a body, which then carries only the random key.
		if (null != toneInfo) {
			body.setMusicId(toneInfo.getToneID());
			body.setIsSearch(toneInfo.getIsSearch());
			body.setToneName(toneInfo.getToneName());
			body.setSingerName(toneInfo.getSingerName());
			body.setPrice(toneInfo.getPrice());
		}
		String reqdata = HttpProtocol.createPostData(context, head, body);
		Log.i(tag, reqdata);
		return reqdata;
	}

	/**
	 * Joins the reply lines without line breaks, then parses them. Any exception in reading or
	 * parsing is printed and swallowed, and true is returned either way, so callers must use
	 * getResult rather than this return value.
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
	 * A null or empty object sets result false and a fixed error text. An error_code of "3001"
	 * sets result false and clears resCode and resMsg. Any other reply, for example
	 * {"error_code":"7","resCode":"0"}, sets result true, drops errorCode and copies resCode and
	 * resMsg, which stay null when their keys are absent.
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
