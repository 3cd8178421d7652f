/*
 * Turns a caller-set page number and timestamp into a JSON request body with keys cpage and
 * timeStamp. The Context is only tested for null, and a null one makes getBody return null.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class BodyOfMallNewRing implements ProtoBody{

	private long timeStamp;
	/**
	 * Starts at 1, so a body built without setCpage asks for page 1, while the timestamp stays 0.
	 */
	private int cpage = 1;
	
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public long getTimeStamp() {
		return timeStamp;
	}
	
	public int getCpage(){
		return cpage;
	}
	
	public void setCpage(int cpage){
		this.cpage = cpage;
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
                bodyparam.put("cpage", getCpage());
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
