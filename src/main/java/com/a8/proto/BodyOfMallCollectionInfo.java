/*
 * Collects page, timestamp, collection id, album type and type-flag values and builds them into
 * one JSON request body when getBody is called with a non-null Context. The setters may run in any
 * order before getBody, which reads the current field values through the getters.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class BodyOfMallCollectionInfo implements ProtoBody {

	private String musicCollectionId;
	private String albumType;
	private long timeStamp;
	/**
	 * Page starts at 1 and is_type at -1 when not set, and both are always written, so these
	 * defaults reach the body.
	 */
	private int cpage = 1;
	private int is_type = -1;
	
	public void setIsType(int is_type){	
		this. is_type =  is_type;
	}
	
	public int getIsType(){
		return  is_type;
	}
	
	public void setAlbumType(String songsType) {
		this.albumType = songsType;
	}

	public String getAlbumType() {
		return albumType;
	}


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

	public String getCollectionId() {
		return musicCollectionId;
	}

	public void setCollectionId(String musicCollectionId) {
		this.musicCollectionId = musicCollectionId;
	}

	@Override
	public Object getBody(Context ctx) {
		// musicCollectionId and album_type are put even when unset, as null values; a null Context
		// or a JSONException returns null instead of a body.
		JSONObject bodyparam = null;
        if(ctx == null) {
            bodyparam = null;
        }
        else {
            try {
                bodyparam = new JSONObject();
                bodyparam.put("cpage", getCpage());
                bodyparam.put("timeStamp", getTimeStamp());
                bodyparam.put("musicCollectionId", getCollectionId());
                bodyparam.put("album_type", getAlbumType());
                bodyparam.put("is_type", getIsType());
            }
            catch(JSONException e) {
                bodyparam = null;
                e.printStackTrace();
            }
            
        }
        return bodyparam;
	}
}
