/*
 * Builds a JSON body holding only a time stamp, {"timeStamp": n}. getBody returns null without a
 * Context or on a JSONException, and a stamp that was never set is sent as 0.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class BodyOfGetMallRecom implements ProtoBody {

	private long timeStamp;

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public long getTimeStamp() {
		return this.timeStamp;
	}

	@Override
	public Object getBody(Context context) {
		JSONObject object = null;
		if (context == null) {
			object = null;
		} else {
			try {
				object = new JSONObject();
				object.put("timeStamp", getTimeStamp());
			} catch (JSONException e) {
				e.printStackTrace();
				object = null;
			}
		}

		return object;
	}

}
