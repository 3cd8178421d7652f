/*
 * Builds the set-default-ring request body from one music id, put under music_id.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * 设置默认彩铃
 *
 */
public class BodyOfSetDefRing implements ProtoBody {
	private String musicId = null;
	
	public String getMusicId(){
		return musicId;
	}
	public void setMusicId(String musicId){
		this.musicId = musicId;
	}
	@Override
	public Object getBody(Context ctx) {
		// The key is present even when no id was set; a null Context or a JSONException gives null
		// instead of a body.
		JSONObject bodyparam = null;
        if(ctx == null) {
            bodyparam = null;
        }
        else {
            try {
                bodyparam = new JSONObject();
                bodyparam.put("music_id", getMusicId());
            }
            catch(JSONException e) {
                bodyparam = null;
                e.printStackTrace();
            }
            
        }
        return bodyparam;
	}
}
