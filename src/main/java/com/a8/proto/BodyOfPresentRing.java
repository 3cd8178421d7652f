/*
 * Builds the JSON body for presenting a tone to phone numbers. getBody gathers the music id, an
 * optional randomkey, the is_search flag, a phones array built with Count and GetNum, and optional
 * tone and singer names.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.a8.utils.StringUtils;
import com.a8.utils.Utils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 赠送铃音
 */
public class BodyOfPresentRing implements ProtoBody {
	private String musicId = null;
	private String randomkey;
	private int isSearch = 0;
	private List<String> phoneNumList = null;
	private String toneName;
	private String singerName;
	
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
		this.isSearch = isSearch;
	}
	
	public int getIsSearch(){
		return isSearch;
	}
	public void setToneName(String toneName){
		this.toneName = toneName;
	}
	public void setSingerName(String singerName){
		this.singerName = singerName;
	}
	public void setNumList(List<String> numList){
		this.phoneNumList = numList;
	}

	/**
	 * Returns 0 for a null list, so the loop in getBody needs no null check.
	 */
	public int Count(){
		int count = 0;
		if(null != phoneNumList){
			count = phoneNumList.size();
		}
		
		return count;
	}
	
	/**
	 * Gives null for any index outside 0 to Count()-1 instead of throwing; for a list of 3,
	 * GetNum(3) and GetNum(-1) are both null.
	 */
	public String GetNum(int index){
		String number = null;
		if(Count() > 0 && Count() > index && index >= 0){
			number = phoneNumList.get(index);
		}
		
		return number;
	}
	
	@Override
	public Object getBody(Context ctx) {
		JSONObject bodyparam = null;
		if (ctx == null) {
			bodyparam = null;
		} else {
			try {
				bodyparam = new JSONObject();
				bodyparam.put("music_id", getMusicId());
				// randomkey is added only when Utils.isChinaTel accepts the IMSI and a key was
				// set; music_id and is_search are always put.
				if (Utils.isChinaTel(Utils.getImsi(ctx)))
				{
					if (null != getRandomkey())
					{
						bodyparam.put("randomkey", getRandomkey());
					}
				}
				bodyparam.put("is_search", getIsSearch());
				JSONArray phoneDic = new JSONArray();
				// Each number becomes its own object under the key phone, so two numbers give an
				// array of two one-key objects; an unset list still gives an empty phones array.
				for (int i = 0; i < Count(); i++) {
					JSONObject phoneItem = new JSONObject();
					phoneItem.put("phone", GetNum(i));
					phoneDic.add(phoneItem);
				}
				bodyparam.put("phones", phoneDic);

				// Names are written only when StringUtils.isEmpty rejects them, so unset names
				// leave their keys out.
				if(false == StringUtils.isEmpty(toneName)){
					bodyparam.put("toneName", toneName);
				}
				if(false == StringUtils.isEmpty(singerName)){
					bodyparam.put("singerName", singerName);
				}
			} catch (JSONException e) {
				bodyparam = null;
				e.printStackTrace();
			}

		}
		return bodyparam;
	}
}
