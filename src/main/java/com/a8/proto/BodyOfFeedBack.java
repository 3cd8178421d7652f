/*
 * Wraps a feedback message as {"content": msg} for a request body. getBody returns null without a
 * Context or on a JSONException.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class BodyOfFeedBack implements ProtoBody {
	
	private String msg = null;

	
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	
	@Override
	public Object getBody(Context context) {
		JSONObject object = null;
		if (context == null) {
			object = null;
		} else {
			try {
				object = new JSONObject();
				// msg starts null, so an unset message is put as a null value.
				object.put("content", getMsg());
			} catch (JSONException e) {
				e.printStackTrace();
				object = null;
			}
		}
		return object;
	}
}
