/*
 * Queries the user's current ringtones with a header-only request and turns the JSON reply into
 * ToneInfo entries in the inherited data list. DoThing clears that list, joins the response lines
 * and passes them to parseItem. parseItem sets result, resCode, resMsg and the default ringtone
 * id, and adds one entry per tone. The reply's ToneInfo field is handled both as an array and as a
 * single object.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.ToneInfo;
import com.a8.interfaces.ProtoHead;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class QueryRingModel extends HttpModel {
	private boolean result;
	private String resCode, errorCode, resMsg, defRingId;

	public QueryRingModel(Context context) {
		super(context, false, null, UrlUtils.getQueryRingUrl(),
				"QueryRingModel");
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory.getHead(context,
				HeadFactory.HEAD_OF_COLOR_RING);
		// No body object is sent; the head alone carries the query.
		String str = HttpProtocol.createPostData(context, head, null);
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
			if (errorCode != null && errorCode.equals("3001")) {
				result = false;
				resCode = null;
				resMsg = null;
			} else {
				result = true;
				errorCode = null;
				resCode = T.getString("resCode");
				resMsg = T.getString("resMsg");

				JSONObject defaultRingtone = T
						.getJSONObject("defaultRingtone");
				if (defaultRingtone != null && !defaultRingtone.isEmpty()) {
					// defRingId is assigned only when a non-empty defaultRingtone object is
					// present, so otherwise it keeps the value from an earlier reply.
					defRingId = defaultRingtone.getString("music_id");
				}

				Object item = T.get("ToneInfo");
				// The runtime type of the ToneInfo field picks the branch: an array is walked
				// entry by entry, and anything else is read as a single object.
				if (item instanceof JSONArray) {
					JSONArray jsonarry = (JSONArray) item;
					if (jsonarry != null) {
						for (int i = 0; i < jsonarry.size(); i++) {
							JSONObject itemObject = jsonarry
									.getJSONObject(i);
							if (itemObject.isEmpty()) {
								continue;
							}
							ToneInfo data = new ToneInfo();
							data.setInfo(null);
							data.setListenAddress(itemObject
									.getString("tonePreListenAddress"));
							data.setPrice(itemObject.getIntValue("price"));
							data.setSingerName(itemObject.getString("singerName"));
							data.setToneID(itemObject.getString("toneID"));
							data.setToneName(itemObject.getString("toneName"));
							data.setToneValidDay(itemObject.getString("toneValidDay"));

							AddData(data);

						}
					}
				} else {
					// The single-object branch also copies the letter fields and toneType, which
					// the array branch leaves unset. If ToneInfo is absent here, getJSONObject
					// yields null and the isEmpty call throws. DoThing's catch then ends parsing
					// with result already true.
					JSONObject itemObject = T.getJSONObject("ToneInfo");
					if (!itemObject.isEmpty()) {
						ToneInfo data = new ToneInfo();
						data.setInfo(null);
						data.setListenAddress(itemObject
								.getString("tonePreListenAddress"));
						data.setPrice(itemObject.getIntValue("price"));
						data.setSingerName(itemObject.getString("singerName"));
						data.setSingerNameLetter(itemObject.getString("singerNameLetter"));
						data.setToneID(itemObject.getString("toneID"));
						data.setToneName(itemObject.getString("toneName"));
						data.setToneNameLetter(itemObject.getString("toneNameLetter"));
						data.setToneType(itemObject.getString("toneType"));
						data.setToneValidDay(itemObject.getString("toneValidDay"));

						AddData(data);
					}
				}
			}
		} else {
			result = false;
			// Unlike the "3001" branch, resCode and resMsg are not reset here and keep their
			// previous values.
			errorCode = "无返回值";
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

	public String getDefRingId() {
		return defRingId;
	}
}
