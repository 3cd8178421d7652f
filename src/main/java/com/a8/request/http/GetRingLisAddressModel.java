/*
 * Requests a preview address for one music ID. The constructor stores the ID and search flag.
 * createPostReqData wraps them in a HEAD_OF_COLOR_RING head and body for the base class's POST.
 * DoThing reads the reply and hands it to parseItem, which fills result, resCode, resMsg,
 * errorCode and fileAddress. Callers read these through the getters after postRequest returns. No
 * cache is used, because the base constructor gets needCache false.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfGetRingLisAddress;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 获取试听地址请求
 */
public class GetRingLisAddressModel extends HttpModel{
	private String musicId;
	private int isSearch;
	private boolean result;
	private String resCode;
	private String resMsg;
	private String errorCode;
	private String fileAddress;
	
	/**
	 * 请求类
	 * @param context
	 */
	public GetRingLisAddressModel(Context context, String musicId, int isSearch) {
		// Caching is off and cacheName is null, so the base constructor's readWebStr loads
		// nothing. musicId and isSearch are assigned after super returns and are read only in
		// createPostReqData.
		super(context, false, null, UrlUtils.getPreListenUrl(), "GetRingLisAddressModel");
		
		this.musicId = musicId;
		this.isSearch = isSearch;
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory.getHead(context, HeadFactory.HEAD_OF_COLOR_RING);
		BodyOfGetRingLisAddress body = new BodyOfGetRingLisAddress();
		body.setMusicId(musicId);
		body.setIsSearch(isSearch);
		
		String postStr = HttpProtocol.createPostData(context, head, body);
		Log.i(tag, postStr);
		
		return postStr;
	}
	
	@Override
	public boolean DoThing(InputStream in) {
		try {
			// Empties the inherited list; this model keeps its answer in fields, not in the list.
			ClearData();
			StringBuilder sb = new StringBuilder();
			// Reads with the platform default charset and joins lines without separators, so line
			// breaks in the reply are dropped.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = reader.readLine();
			while (line != null) {
				sb.append(line);
				line = reader.readLine();
			}
			// 判断数据内容
			String msg = sb.toString();
			Log.i(tag, msg);
			// A read or parse exception is only printed and true is still returned, so the fields
			// may keep values from an earlier reply.
			parseItem(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	private void parseItem(String msg) throws Exception{
		JSONObject jObject = JSON.parseObject(msg);
        if (jObject != null && !jObject.isEmpty()) {
        	errorCode = jObject.getString("error_code");
        	
        	// error_code 3001 is failure and clears the other fields. Any other value, including a
        	// missing one, is success, and errorCode is reset to null.
        	if (errorCode != null && errorCode.equals("3001")) {
				result = false;
				resCode = null;
				resMsg = null;
				fileAddress = null;
			} else {
				result = true;
				errorCode = null;
				resCode = jObject.getString("resCode");
				resMsg = jObject.getString("resMsg");
				fileAddress = jObject.getString("fileAddress");
			}
        	
        }else {
			// A null or empty JSON object is failure, and errorCode is set to the literal Chinese
			// message instead of a code.
			result = false;
			errorCode = "无返回值";
			resCode = null;
			resMsg = null;
			fileAddress = null;
		}
		
        return ;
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

	public String getFileAddress() {
		return fileAddress;
	}

	
	
}
