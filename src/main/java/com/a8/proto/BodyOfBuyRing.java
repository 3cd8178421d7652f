/*
 * Holds the fields of a ring purchase request and turns them into a JSON body. getBody returns
 * null when no Context is given or when a JSONException occurs.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.a8.utils.Utils;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class BodyOfBuyRing implements ProtoBody {

	//主键ID
	private String musicId=null;
	private String randomkey;
	
	/**
	 * Sent as "is_search"; 0 unless set.
	 */
	private int isSearch=0;
	private String toneName;
	private String singerName;
	private int price;
	
	public String getMusicId() {
		return musicId;
	}

	public void setMusicId(String musicId) {
		this.musicId = musicId;
	}
	
	public String getRandomkey() {
		return randomkey;
	}

	public void setRandomkey(String randomkey) {
		this.randomkey = randomkey;
	}
	
	public void setIsSearch(int isSearch){
		this.isSearch=isSearch;
	}
	
	public int getIsSearch(){
		return this.isSearch;
	}
	
	public void setToneName(String toneName){
		this.toneName=toneName;
	}
	
	public void setSingerName(String singerName){
		this.singerName=singerName;
	}
	
	public void setPrice(int price){
		this.price=price;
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
				// "randomkey" is included only when Utils.isChinaTel accepts the value from
				// Utils.getImsi and a key has been set. The other keys are always put, even with
				// null values.
				if (Utils.isChinaTel(Utils.getImsi(context)) && getRandomkey()!=null) {
					object.put("randomkey", getRandomkey());
				}
				
				object.put("is_search", getIsSearch());
				object.put("toneName", toneName);
				object.put("singerName", singerName);
				object.put("price", price);
			} catch (JSONException e) {
				e.printStackTrace();
				object=null;
			}
		}
		
		return object;
	}

}
