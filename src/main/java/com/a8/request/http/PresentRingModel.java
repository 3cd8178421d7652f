/*
 * Sends a ringtone gift request naming a tone, its singer, a random key, a search flag and a list
 * of recipient phone numbers, then parses the JSON reply. DoThing empties the inherited data list,
 * joins the response lines and calls parseItem. parseItem sets result, resCode and resMsg for the
 * getters and adds nothing to the data list.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfPresentRing;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class PresentRingModel extends HttpModel {
	private boolean result;
	private String musicId, randomkey, errorCode, resMsg, resCode;
	private int isSearch;
	private List<String> phoneNumList;
	private String toneName, singerName;

	public PresentRingModel(Context context, String musicId,
			String randomkey, int isSearch, List<String> phoneNumList,
			String toneName, String singerName) {
		super(context, false, null, UrlUtils.getPresentRingUrl(),
				"PresentRingModel");
		this.musicId = musicId;
		this.randomkey = randomkey;
		this.isSearch = isSearch;
		// The list is stored as passed and is read only when createPostReqData builds the body.
		this.phoneNumList = phoneNumList;
		this.toneName = toneName;
		this.singerName = singerName;
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory.getHead(context,
				HeadFactory.HEAD_OF_COLOR_RING);
		BodyOfPresentRing body = new BodyOfPresentRing();
		body.setMusicId(musicId);
		body.setRandomkey(randomkey);
		body.setIsSearch(isSearch);
		body.setNumList(phoneNumList);
		body.setToneName(toneName);
		body.setSingerName(singerName);
		String str = HttpProtocol.createPostData(context, head, body);
		Log.i(tag, str);
		return str;
	}

	@Override
	public boolean DoThing(InputStream in) {
		try {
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
			// Only "3001" marks failure. Otherwise result is true even if the per-number entries
			// report errors, so callers should also inspect resCode.
			if (errorCode != null && errorCode.equals("3001")) {
				result = false;
				resCode = null;
				resMsg = null;
			} else {
				result = true;
				errorCode = null;
				
				JSONArray jsonarry = T.getJSONArray("result");
				if (jsonarry != null) {
					// Each non-empty entry overwrites resCode and resMsg, so after the loop they
					// hold the last such entry's values; with three recipients, only the third
					// number's status remains. If the array is absent or every entry is empty,
					// both keep whatever they held before this reply.
					for (int i = 0; i < jsonarry.size(); i++) {
						JSONObject item = jsonarry.getJSONObject(i);
						if (item.isEmpty()) {
							continue;
						}
						
						resCode = item.getString("resCode");
						resMsg = item.getString("resMsg");
						String phone = item.getString("phone");
						
					}
				}
			}
		} else {
			result = false;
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
