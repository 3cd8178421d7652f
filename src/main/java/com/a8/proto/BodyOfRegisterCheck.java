/*
 * Builds the registration-check body from the phone number and send-message flag set by the
 * caller, plus device data read at call time: screen size from mConfig, Build.MANUFACTURER and
 * mConfig.umengChannel.
 */
package com.a8.proto;

import android.content.Context;
import android.os.Build;

import com.a8.interfaces.ProtoBody;
import com.a8.utils.mConfig;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class BodyOfRegisterCheck implements ProtoBody {

	private String num = null;
	private int sendMsgFlag = 0;
	
	public String getPhoneNum() {
		return num;
	}

	public void setPhoneNum(String phoneNum) {
		this.num = phoneNum;
	}
	
	public void setSendMsgFlag(int flag){
		this.sendMsgFlag = flag;
	}

	@Override
	public Object getBody(Context ctx) {
		JSONObject bodyparam = null;
		if (ctx == null) {
			bodyparam = null;
		} else {
			try {
				bodyparam = new JSONObject();
				bodyparam.put("num", getPhoneNum());
				bodyparam.put("sendMsgFlag", sendMsgFlag);
				// Joins the two values with an asterisk, so a Width of 720 and a Height of 1280
				// give "720*1280".
				bodyparam.put("wh", mConfig.Width + "*" + mConfig.Height);
				bodyparam.put("manu", Build.MANUFACTURER);
				bodyparam.put("channel", mConfig.umengChannel);
			} catch (JSONException e) {
				bodyparam = null;
				e.printStackTrace();
			}

		}
		return bodyparam;
	}

}
