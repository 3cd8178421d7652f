/*
 * Turns one caller-set status id into the recommendation request body under the key status_id.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 推荐彩铃请求消息体 
 * 
 *
 */
public class BodyOfRecomendRing implements ProtoBody {
    
    private String statusId = null;

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }
    
    @Override
    public Object getBody(Context ctx) {
        // Returns null when the Context is null or a JSONException is caught; otherwise status_id
        // is always present, and is null if setStatusId was not called.
        JSONObject bodyparam = null;
        if(ctx == null) {
            bodyparam = null;
        }
        else {
            try {
                bodyparam = new JSONObject();
                bodyparam.put("status_id", getStatusId());
            }
            catch(JSONException e) {
                bodyparam = null;
                e.printStackTrace();
            }
            
        }
        return bodyparam;
    }

}
