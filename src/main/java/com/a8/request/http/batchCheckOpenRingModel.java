/*
 * Sends a color-ring request for a batch of phone numbers and turns the JSON reply into
 * FriendToneInfo records added to this model's data. createPostReqData builds the body from
 * phoneNumList. DoThing reads the reply and parses it. After a successful parse the model posts
 * itself to the caller's Handler, so the receiver can read getResult, getStartIndex and the
 * records. startIndex is only logged and handed back, so the receiver can tell which batch a reply
 * belongs to.
 */
package com.a8.request.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.a8.data.FriendToneInfo;
import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfCheckOpenRing;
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

public class batchCheckOpenRingModel extends HttpModel{
	private String errorCode;//错误码
	private boolean result;	
	/**
	 * Stays -1 unless the caller passes a value; nothing in this class reads it except the log
	 * line and getStartIndex.
	 */
	private int startIndex =-1;
	private List<String> phoneNumList = null;//要查询点铃音的电话
	private Handler handler = null;
	public batchCheckOpenRingModel(Context context,
			int startIndex, List<String> phoneNumList, Handler handler) {
		super(context, false, null , UrlUtils.getCheckOpenRingUrl(), "batchCheckOpenRingModel");
		this.startIndex = startIndex;
		this.phoneNumList = phoneNumList;
		this.handler = handler;
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory.getHead(context, HeadFactory.HEAD_OF_COLOR_RING);
		BodyOfCheckOpenRing body = new BodyOfCheckOpenRing();
		body.setNumList(phoneNumList);
		
		String postStr = HttpProtocol.createPostData(context, head, body);
		Log.i(tag,"index="+startIndex+";"+postStr);
		return postStr;
	}
	
	@Override
	public boolean DoThing(InputStream in){
		try {
			ClearData();
			StringBuilder sb =  new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line = br.readLine();
			while (line != null) {
				sb.append(line);
				line = br.readLine();
			}
			String str = sb.toString();
			Log.i(tag,str);
			parseItem(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	private void parseItem(String str)throws Exception{
		JSONObject jsonObject =JSON.parseObject(str);
		// A null or empty JSON object counts as failure, and the Handler is not notified.
		if(jsonObject==null||jsonObject.isEmpty()){
			result = false;
			errorCode ="无返回值";
		}
		else{
			errorCode = jsonObject.getString("error_code");
			// Only "3001" is treated as failure. A missing or any other error_code counts as
			// success, and errorCode is then cleared.
			if(errorCode!=null&&errorCode.equals("3001")){
				result = false;
			}
			else{
				result = true;
				errorCode =null;
				JSONArray records =jsonObject.getJSONArray("result");//具体内容
				if(records!=null){//解析每一条记录
					for(int i=0;i<records.size();i++){
						JSONObject json =records.getJSONObject(i);
						// Empty record objects are skipped, so the record count can be smaller
						// than the size of the result array.
						if(json.isEmpty()){
							continue;
						}
						FriendToneInfo friendToneInfo = new FriendToneInfo();
						friendToneInfo.setPhoneNum(json.getString("phone"));
						friendToneInfo.setResCode(json.getString("resCode"));
						friendToneInfo.setResMsg(json.getString("resMsg"));
						this.AddData(friendToneInfo);
					}
				}
				// The message is sent even when "result" is absent, so the receiver may get a
				// successful model with no records.
				this.sendMyHandleMessage();
			}
		}
	}
	private void sendMyHandleMessage() {
		if(handler!=null){
			Message msg = new Message();
			msg.what = 0;
			// The model itself is the payload, so the receiver reads the records and startIndex
			// from it.
			msg.obj = this;
			handler.sendMessage(msg);
		}
		
	}

	
	public boolean getResult() {
		return result;
	}
	public int getStartIndex() {
		return startIndex;
	}

}
