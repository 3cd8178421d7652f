/*
 * Wraps one caller-set timestamp into a JSON request body under the key timeStamp, returning null
 * when the Context is null or a JSONException occurs.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class BodyOfMallHotKey implements ProtoBody{

	/**
	 * Sent as 0 if setTimeStamp is never called.
	 */
	private long timeStamp;

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public long getTimeStamp() {
		return timeStamp;
	}
	
	@Override
	public Object getBody(Context ctx) {
		JSONObject bodyparam = null;
        if(ctx == null) {
            bodyparam = null;
        }
        else {
            try {
                bodyparam = new JSONObject();
                bodyparam.put("timeStamp", getTimeStamp());
            }
            catch(JSONException e) {
                bodyparam = null;
                e.printStackTrace();
            }
            
        }
        return bodyparam;
	}
}
