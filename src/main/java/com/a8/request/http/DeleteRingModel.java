/*
 * Unsubscribes a song by music id. The POST data pairs the color-ring header with a body holding
 * musicId, and DoThing parses the JSON reply into result and resCode. Unlike the similar models,
 * it keeps no resMsg.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfDeleteRing;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 退订歌曲
 * 
 * 
 */
public class DeleteRingModel extends HttpModel {
	private boolean result;
	private String errorCode;
	private String resCode;

	private String musicId;

	public DeleteRingModel(Context ctx, String musicId) {
		super(ctx, false, null, UrlUtils.getDeleteRingUrl(),
				"DeleteRingModel");
		this.musicId = musicId;
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory
				.getHead(context, HeadFactory.HEAD_OF_COLOR_RING);
		BodyOfDeleteRing body = new BodyOfDeleteRing();
		body.setMusicId(musicId);
		String reqdata = HttpProtocol.createPostData(context, head, body);
		Log.i(tag, reqdata);
		return reqdata;
	}

	/**
	 * Reads to the end of the stream and joins the lines without breaks. Exceptions are printed
	 * and true is still returned, so the outcome is only in getResult.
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
	 * An error_code of "3001" gives result false and a null resCode. Any other non-empty reply
	 * gives true, with resCode copied, which may be null. A null or empty object gives false with
	 * a fixed error text.
	 */
	private void parseItem(String str) throws Exception {
		JSONObject jsonObject = JSON.parseObject(str);
		if (null != jsonObject && !jsonObject.isEmpty()) {
			errorCode = jsonObject.getString("error_code");
			if (errorCode != null && errorCode.equals("3001")) {
				result = false;
				resCode = null;
			} else {
				result = true;
				errorCode = null;
				resCode = jsonObject.getString("resCode");
			}
		} else {
			result = false;
			errorCode = "\u65e0\u8fd4\u56de\u503c";
			resCode = null;
		}
	}

	public boolean getResult() {
		return result;
	}

	public String getResCode() {
		return resCode;
	}
}
