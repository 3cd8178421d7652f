/*
 * Builds the state upload body from a state index, a duration and two music ids, all set by the
 * caller and written under state, continue_time, music_id and def_music_id.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * 状态上送请求消息体
 */
public class BodyOfUpState implements ProtoBody {

	private int stateIndex;
	/**
	 * Boxed, so it stays null until setContinueTime is called and is then put as a null value
	 * rather than 0.
	 */
	private Long continueTime;
	private String musicId;
	private String defMusicId;

	public int getStateIndex() {
		return stateIndex;
	}

	public void setStateIndex(int stateIndex) {
		this.stateIndex = stateIndex;
	}

	public Long getContinueTime() {
		return continueTime;
	}

	public void setContinueTime(Long continueTime) {
		this.continueTime = continueTime;
	}

	public String getMusicId() {
		return musicId;
	}

	public void setMusicId(String musicId) {
		this.musicId = musicId;
	}
	
	public void setDefMusicId(String defMusicId) {
		this.defMusicId = defMusicId;
	}
	
	public String getDefMusicId() {
		return defMusicId;
	}

	@Override
	public Object getBody(Context ctx) {
		JSONObject bodyparam = null;
		// Returns null for a null Context or a JSONException; otherwise all four keys are present.
		if (ctx == null) {
			bodyparam = null;
		} else {
			try {

				bodyparam = new JSONObject();
				bodyparam.put("state", getStateIndex());
				bodyparam.put("continue_time", getContinueTime());
				bodyparam.put("music_id", getMusicId());
				bodyparam.put("def_music_id", getDefMusicId());
			} catch (JSONException e) {
				bodyparam = null;
				e.printStackTrace();
			}

		}
		return bodyparam;
	}

}
