/*
 * Builds the JSON body of a paged list request from a time stamp, an id, a page number and an
 * isAlbum flag. getBody returns null without a Context or on a JSONException.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class BodyOfGetAlbumList implements ProtoBody {
	//按分页获取列表
	private int cpage=1;
	
	//主键ID
	private String id;
	private int isAlbum;
	private long timeStamp;

	public void setTimeStamp(long timeStamp){
		this.timeStamp=timeStamp;
	}
	
	public long getTimeStamp(){
		return this.timeStamp;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}

	public int getCpage() {
		return cpage;
	}

	public void setCpage(int cpage) {
		this.cpage = cpage;
	}
	
	public void setIsAlbum(int isAlbum) {
		this.isAlbum = isAlbum;
	}



	@Override
	public Object getBody(Context context){
		JSONObject object=null;
		if (context==null) {
			object= null;
		} else {
			try {
				object=new JSONObject();
				// Unset values go out as their defaults: timeStamp 0, id null, cpage 1 and isAlbum
				// 0.
				object.put("timeStamp", getTimeStamp());
				object.put("id", getId());
				object.put("cpage", getCpage());
				object.put("isAlbum", isAlbum);
			} catch (JSONException e) {
				e.printStackTrace();
				object=null;
			}
		}
		
		return object;
	}

}
