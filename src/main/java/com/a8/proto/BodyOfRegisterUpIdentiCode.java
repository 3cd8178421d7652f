/*
 * Sends a phone number and the code entered for it as the body of the registration code upload.
 * Only setters exist, so both values are read only by getBody.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 注册——上送验证码请求消息体 
 * 
 *
 */
public class BodyOfRegisterUpIdentiCode implements ProtoBody {

    private String num = null;
    private String code = null;

    public void setNum(String num) {
        this.num = num;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public Object getBody(Context ctx) {
        // Both keys are put even when unset; a null Context or a JSONException yields null rather
        // than a partial object.
        JSONObject bodyparam = null;
        if(ctx == null) {
            bodyparam = null;
        }
        else {
            try {
                bodyparam = new JSONObject();
                bodyparam.put("num", num);
                bodyparam.put("code", code);
            }
            catch(JSONException e) {
                bodyparam = null;
                e.printStackTrace();
            }
            
        }
        return bodyparam;
    }

}
