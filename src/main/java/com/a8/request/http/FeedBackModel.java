/*
 * Sends user feedback text to the feedback URL. The POST data holds the own-business header and a
 * body with the message, and DoThing reduces the JSON reply to a single success flag that
 * getResult returns.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfFeedBack;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 操作反馈
 * 
 * 
 */
public class FeedBackModel extends HttpModel {

	private boolean result;
	private String msg;

	public FeedBackModel(Context ctx, String msg) {
		super(ctx, false, null, UrlUtils.getFeedBackUrl(), "FeedBackModel");
		this.msg = msg;
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory
				.getHead(context, HeadFactory.HEAD_OF_OWN_BUSINESS);
		BodyOfFeedBack body = new BodyOfFeedBack();
		body.setMsg(msg);
		String reqdata = HttpProtocol.createPostData(context, head, body);
		Log.i(tag, reqdata);
		return reqdata;
	}

	/**
	 * Every path returns true. An exception while reading or parsing is printed and leaves result
	 * as it was.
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
	 * Success needs an integer result key equal to 1: {"result":1} gives true and {"result":0}
	 * gives false. A null or empty object also gives false.
	 */
	private void parseItem(String str) throws Exception {
		JSONObject jsonObject = JSON.parseObject(str);
		if (null != jsonObject && !jsonObject.isEmpty()) {
			if (jsonObject.getInteger("result").intValue() == 1) {
				result = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}
	}

	public boolean getResult() {
		return result;
	}

}
