/*
 * Builds the random-recommendation request body, whose single key size carries the caller's string
 * unchanged.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 随机推荐彩铃请求消息体 
 * 
 *
 */
public class BodyOfRecomRandomRing implements ProtoBody {

    private String size = null;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public Object getBody(Context ctx) {
        // size is put even when never set, as a null value; a null Context or a JSONException
        // gives a null body.
        JSONObject bodyparam = null;
        if(ctx == null) {
            bodyparam = null;
        }
        else {
            try {
                bodyparam = new JSONObject();
                bodyparam.put("size", getSize());
            }
            catch(JSONException e) {
                bodyparam = null;
                e.printStackTrace();
            }
            
        }
        return bodyparam;
    }
}
