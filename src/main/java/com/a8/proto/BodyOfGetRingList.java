/*
 * Builds the JSON body of a paged list request from a time stamp, an id, a page number, an isAlbum
 * flag and a content type. getBody returns null without a Context or on a JSONException.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class BodyOfGetRingList implements ProtoBody {
	//按分页获取列表
	private int cpage=1;
	
	//主键ID
	private String id;
	private int isAlbum;
	private long timeStamp;
	
	/**
	 * 内容类型，默认-1
	 */
	private int contentType = -1;

	public void setContentType(int contentType){
		this.contentType=contentType;
	}
	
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
				// Unset values go out as defaults: timeStamp 0, cpage 1, isAlbum 0 and contentType
				// -1.
				object.put("timeStamp", getTimeStamp());
				object.put("id", getId());
				object.put("cpage", getCpage());
				object.put("isAlbum", isAlbum);
				object.put("contentType", contentType);
				// The same id is also sent under "chartCode".
				object.put("chartCode", id);
				// The page size is fixed at 10 and has no setter.
				object.put("pageSize", 10);    //默认10个
			} catch (JSONException e) {
				e.printStackTrace();
				object=null;
			}
		}
		
		return object;
	}

}
