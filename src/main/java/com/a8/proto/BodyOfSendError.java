/*
 * Collects phone, time, manufacturer and error text as strings and builds an error-report body
 * that contains only the fields actually set.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.a8.utils.StringUtils;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class BodyOfSendError implements ProtoBody {

	private String phone = null;
	private String time = null;
	private String manufa = null;
	private String error = null;
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public void setManufa(String manufa) {
		this.manufa = manufa;
	}
	
	public void setError(String error) {
		this.error = error;
	}
	
	@Override
	public Object getBody(Context ctx) {
		JSONObject bodyparam = null;
		if (ctx == null) {
			bodyparam = null;
		} else {
			try {
				bodyparam = new JSONObject();
				// Each field goes through StringUtils.isEmpty, so with all four unset the body is
				// an empty JSON object, not null; null comes only from a null Context or a
				// JSONException.
				if(!StringUtils.isEmpty(phone))
				{
					bodyparam.put("phone", phone);
				}
				if(!StringUtils.isEmpty(time))
				{
					bodyparam.put("time", time);
				}
				if(!StringUtils.isEmpty(manufa))
				{
					bodyparam.put("manufa", manufa);
				}
				if(!StringUtils.isEmpty(error))
				{
					bodyparam.put("error", error);
				}
			} catch (JSONException e) {
				bodyparam = null;
				e.printStackTrace();
			}

		}
		return bodyparam;
	}
	
}
