/*
 * Holds three caller-set timestamps and, through getBody, turns them into a JSON request body
 * keyed banner_timeStamp, recom_timeStamp and choice_timeStamp. The Context is only tested for
 * null; none of its data is read.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class BodyOfMall implements ProtoBody {

	/**
	 * Unset timestamps stay 0 and are still sent, since getBody puts all three keys without
	 * checks.
	 */
	private long timeStamp1;
	private long timeStamp2;
	private long timeStamp3;

	public void setTimeStamp1(long timeStamp) {
		this.timeStamp1 = timeStamp;
	}

	public long getTimeStamp1() {
		return timeStamp1;
	}
	
	public void setTimeStamp2(long timeStamp) {
		this.timeStamp2 = timeStamp;
	}

	public long getTimeStamp2() {
		return timeStamp2;
	}
	
	public void setTimeStamp3(long timeStamp) {
		this.timeStamp3= timeStamp;
	}

	public long getTimeStamp3() {
		return timeStamp3;
	}
	
	@Override
	public Object getBody(Context ctx) {
		// A null Context and a JSONException while filling the object both give null, so callers
		// must handle a null body.
		JSONObject bodyparam = null;
        if(ctx == null) {
            bodyparam = null;
        }
        else {
            try {
                bodyparam = new JSONObject();
                bodyparam.put("banner_timeStamp", getTimeStamp1());
                bodyparam.put("recom_timeStamp", getTimeStamp2());
                bodyparam.put("choice_timeStamp", getTimeStamp3());
            }
            catch(JSONException e) {
                bodyparam = null;
                e.printStackTrace();
            }
            
        }
        return bodyparam;
	}

}
