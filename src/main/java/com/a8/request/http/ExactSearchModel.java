/*
 * Searches the color-ring catalogue for an exact tone name and singer name. postRequest stores the
 * two keys, and createPostReqData puts them in a body under the color-ring header. parseItem turns
 * each successful entry of the reply's result array into a ToneInfo kept in the base model's data
 * list, and getSearchResultRing returns the first stored tone.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.Constants;
import com.a8.data.ToneInfo;
import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfExactSearch;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 精确搜索歌曲
 * 
 * 
 */
public class ExactSearchModel extends HttpModel {
	private boolean result;
	private String errorCode;
	private String resCode;
	private String resMsg;

	private String key_tone_name;
	private String key_singer_name;

	public ExactSearchModel(Context ctx) {
		super(ctx, false, null, UrlUtils.getRingExactSearch(),
				"ExactSearchModel");
	}

	/**
	 * The keys are stored first because createPostReqData reads them from these fields when it
	 * builds the body.
	 */
	public boolean postRequest(String key_name, String singer) {
		key_tone_name = key_name;
		key_singer_name = singer;
		return super.postRequest();
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory
				.getHead(context, HeadFactory.HEAD_OF_COLOR_RING);
		BodyOfExactSearch body = new BodyOfExactSearch();
		body.setKeySingerName(key_singer_name);
		body.setKeyToneName(key_tone_name);
		String reqdata = HttpProtocol.createPostData(context, head, body);
		Log.i(tag, reqdata);
		return reqdata;
	}

	/**
	 * Like the other models, this calls ClearData first, so results from earlier requests do not
	 * stay. It always returns true.
	 */
	@Override
	public boolean DoThing(InputStream is) {
		ClearData();
		try {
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
	 * result true only means the reply was non-empty and its error_code was not "3001". It stays
	 * true when the array is missing or no entry matched, so check getSearchResultRing for null.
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
				JSONArray list = jsonObject.getJSONArray("result");
				if (null != list) {
					// Every non-empty entry overwrites resCode and resMsg, so they end up holding
					// the last entry's values. Only entries whose resCode equals Constants.SUCCESS
					// are stored; for example, a three-entry list with one success yields one
					// ToneInfo.
					for (int i = 0; i < list.size(); ++i) {
						JSONObject item = list.getJSONObject(i);
						if (!item.isEmpty()) {
							resCode = item.getString("resCode");
							resMsg = item.getString("resMsg");
							if (Constants.SUCCESS.equals(resCode)) {
								ToneInfo info = new ToneInfo();
								info.setListenAddress(item
										.getString("streamUrl"));
								// getIntValue gives 0 when the price key is absent.
								info.setPrice(item
										.getIntValue("price"));
								info.setSingerName(item
										.getString("singerName"));
								info.setToneID(item
										.getString("toneID"));
								info.setToneName(item
										.getString("toneName"));
								// The reply's invalidDate becomes the tone's valid-day value.
								info.setToneValidDay(item
										.getString("invalidDate"));
								AddData(info);
							}
						}
					}
				}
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

	@Override
	public void releaseObject() {
		super.releaseObject();
	}
	
	/**
	 * 获取查询到的一个Tone
	 * @return ToneInfo
	 */
	public ToneInfo getSearchResultRing(){
		// Returns the first stored tone in reply order, or null when no entry matched or no reply
		// has been parsed.
		if(Count()>0){
			return (ToneInfo)GetData(0);
		}else{
			return null;
		}
	}
}
