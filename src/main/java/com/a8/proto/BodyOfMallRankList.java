/*
 * Produces the JSON request body for a paged call from two caller-set values, cpage and timeStamp,
 * and gives null when no Context is passed or a JSONException is raised.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class BodyOfMallRankList implements ProtoBody{

	private long timeStamp;
	/**
	 * Defaults to 1; setCpage stores any int unchecked, so zero or negative pages go out as given.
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
