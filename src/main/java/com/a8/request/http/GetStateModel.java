/*
 * Asks the server for the status of a list of phone numbers and turns each returned row into a
 * QtContactData in the inherited list. createPostReqData sends the numbers under the
 * HEAD_OF_OWN_BUSINESS head. DoThing clears the list, reads the whole reply and passes it to
 * parseItem, which sets result from the reply's result flag. No cache is used.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.QtContactData;
import com.a8.data.StateEnum;
import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfGetState;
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

/**
 * 获取号码状态
 */
public class GetStateModel extends HttpModel{
	
	/**
	 * Holds the caller's list reference; changes the caller makes before postRequest show up in
	 * the request body.
	 */
	List<String> phoneNumList;
	private boolean result;

	public GetStateModel(Context context, List<String> phoneNumList) {
		super(context, false, null, UrlUtils.getGetStateUrl(), "GetStateModel");
		this.phoneNumList = phoneNumList;
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory.getHead(context, HeadFactory.HEAD_OF_OWN_BUSINESS);
		BodyOfGetState body = new BodyOfGetState();
		body.setNumList(phoneNumList);
		
		String postStr = HttpProtocol.createPostData(context, head, body);
		Log.i(tag, postStr);
		
		return postStr;
	}
	
	@Override
	public boolean DoThing(InputStream in) {
		try {
			// The list is emptied before reading, so a failed or rejected reply leaves it empty
			// rather than holding earlier statuses.
			ClearData();
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = reader.readLine();
			while (line != null) {
				sb.append(line);
				line = reader.readLine();
			}
			// 判断数据内容
			String msg = sb.toString();
			Log.i(tag, msg);
			// Exceptions are only printed and true is returned, so the base class records SUCESS
			// even when parsing failed.
			parseItem(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * 解析网络数据
	 * @param msg
	 * @throws Exception
	 */
	private void parseItem(String msg) throws Exception {
		JSONObject resultJson = JSON.parseObject(msg);
        if (resultJson != null && !resultJson.isEmpty()) {
        	
        	int flag = resultJson.getIntValue("result");
        	// Only result 1 is success. A missing result reads as 0 through getIntValue and counts
        	// as failure.
        	if (flag == 1) {
				result = true;
				
				JSONArray jArray = resultJson.getJSONArray("content");
				if (jArray != null) {
					for (int i = 0; i < jArray.size(); i++) {
						JSONObject jRow = jArray.getJSONObject(i);
						if (jRow != null && !jRow.isEmpty()) {
							QtContactData data = new QtContactData();
							data.setPhoneNum(jRow.getString("phone"));
							// A missing status reads as 0 through getIntValue before it is mapped
							// to a StateEnum.
							data.setState(StateEnum.getEnumByIndex(jRow.getIntValue("status")));
							data.setContinueTime(jRow.getLong("continue_time"));
							// Stamps the local time at parse, not a time sent by the server.
							data.setSysTime(System.currentTimeMillis());
							AddData(data);
						}
					}
				}
				
			} else {
				result = false;
			}
        } else {
			result = false;
		}
		
        return ;
	}
	
	public boolean getResult() {
		return result;
	}
	
}
