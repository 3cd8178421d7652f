/*
 * Builds the JSON body {"music_id": id} for a ring deletion request. getBody returns null without
 * a Context or on a JSONException, and puts the key even when no id was set.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class BodyOfDeleteRing implements ProtoBody {

	//主键ID
	private String musicId=null;

	
	public String getMusicId() {
		return musicId;
	}

	public void setMusicId(String musicId) {
		this.musicId = musicId;
	}


	@Override
	public Object getBody(Context context){
		JSONObject object=null;
		if (context==null) {
			object= null;
		} else {
			try {
				object=new JSONObject();
				object.put("music_id", getMusicId());
			} catch (JSONException e) {
				e.printStackTrace();
				object=null;
			}
		}
		
		return object;
	}

}
