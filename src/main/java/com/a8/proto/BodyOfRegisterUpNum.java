/*
 * Builds the registration body that uploads one phone number under the key num.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 注册——上送手机号请求消息体 
 * 
 *
 */
public class BodyOfRegisterUpNum implements ProtoBody {

    private String num = null;

    public void setNum(String num) {
        this.num = num;
    }

    @Override
    public Object getBody(Context ctx) {
        // With a non-null Context the result always has num, which is null if setNum was never
        // called; with a null Context the result is null.
        JSONObject bodyparam = null;
        if(ctx == null) {
            bodyparam = null;
        }
        else {
            try {
                bodyparam = new JSONObject();
                bodyparam.put("num", num);
            }
            catch(JSONException e) {
                bodyparam = null;
                e.printStackTrace();
            }
            
        }
        return bodyparam;
    }

}
