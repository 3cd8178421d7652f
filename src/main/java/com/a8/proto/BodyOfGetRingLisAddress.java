/*
 * Builds the body {"music_id": id, "is_search": flag} from a music id and a search flag. getBody
 * returns null without a Context or on a JSONException.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class BodyOfGetRingLisAddress implements ProtoBody {
	
	//主键ID
	private String musicId=null;
	/**
	 * Defaults to 0, so the flag is present in the body even when never set.
	 */
	private int isSearch=0;
	
	public String getMusicId() {
		return musicId;
	}

	public void setMusicId(String musicId) {
		this.musicId = musicId;
	}
	
	public void setIsSearch(int isSearch){
		this.isSearch=isSearch;
	}
	
	public int getIsSearch(){
		return this.isSearch;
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
				object.put("is_search", getIsSearch());
			} catch (JSONException e) {
				e.printStackTrace();
				object=null;
			}
		}
		
		return object;
	}

}
