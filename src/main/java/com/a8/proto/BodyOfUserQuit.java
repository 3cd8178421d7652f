/*
 * Builds the user-quit request body, carrying the usage time set by setUseTime under the key
 * useTime.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 退出用户请求消息体 
 * 
 *
 */
public class BodyOfUserQuit implements ProtoBody {

    /**
     * Defaults to 0, so a quit body built without setUseTime reports zero; the value is sent as
     * given, unchecked.
     */
    private long useTime = 0;
    
    /**
     * 设置使用时长
     */
    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }
    
    @Override
    public Object getBody(Context ctx) {
        // A null Context gives null instead of a body.
        JSONObject bodyparam = null;
        if(ctx == null) {
            bodyparam = null;
        }
        else {
            try {
                bodyparam = new JSONObject();
                bodyparam.put("useTime", useTime);
            }
            catch(JSONException e) {
                bodyparam = null;
                e.printStackTrace();
            }
            
        }
        return bodyparam;
    }

}
