/*
 * Builds the request body for opening the ring service; its only data is an optional randomkey.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.a8.utils.Utils;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * 开通彩铃
 *
 */
public class BodyOfOpenRing implements ProtoBody {
    
    private String randomkey;
    
    public String getRandomkey() {
        return randomkey;
    }

    public void setRandomkey(String randomkey) {
        this.randomkey = randomkey;
    }

    @Override
    public Object getBody(Context ctx) {
        // The body is an empty JSON object unless Utils.isChinaTel accepts the IMSI and randomkey
        // is non-null, in which case randomkey is its only entry. A null Context returns null.
        JSONObject bodyparam = null;
        if(ctx == null) {
            bodyparam = null;
        }
        else {
            try {
                bodyparam = new JSONObject();
                if (Utils.isChinaTel(Utils.getImsi(ctx)))
                {
                	if (null != getRandomkey())
                	{
                	bodyparam.put("randomkey", getRandomkey());
                	}
                }
            }
            catch(JSONException e) {
                bodyparam = null;
                e.printStackTrace();
            }
            
        }
        return bodyparam;
    }

}
