/*
 * Builds a JSON body carrying a tone name and a singer name for an exact search. getBody returns
 * null without a Context or on a JSONException.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class BodyOfExactSearch implements ProtoBody {

	/**
	 * 歌名
	 */
	private String key_tone_name;

	/**
	 * 歌手名
	 */
	private String key_singer_name;

	public void setKeyToneName(String name) {
		this.key_tone_name = name;
	}
	private String getKeyToneName() {
		return this.key_tone_name;
	}
	public void setKeySingerName(String name) {
		this.key_singer_name = name;
	}
	private String getKeySingerName() {
		return this.key_singer_name;
	}

	@Override
	public Object getBody(Context context) {
		JSONObject object = null;
		if (context == null) {
			object = null;
		} else {
			try {
				object = new JSONObject();
				// Both keys are put even when a name was never set; the value is then null.
				object.put("key_tone_name", getKeyToneName());
				object.put("key_singer_name", getKeySingerName());
			} catch (JSONException e) {
				e.printStackTrace();
				object = null;
			}
		}
		return object;
	}

}
