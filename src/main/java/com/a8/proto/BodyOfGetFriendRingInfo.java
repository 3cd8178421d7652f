/*
 * Sends a list of phone numbers as {"phones":[{"phone":...},...]}. getBody returns null without a
 * Context or on a JSONException.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class BodyOfGetFriendRingInfo implements ProtoBody {
	
	/**
	 * Kept by reference from setNumList, so later changes to the caller's list show up in the
	 * body.
	 */
	private List<String> phoneNumList=null;
	
	public void setNumList(List<String> list) {
		this.phoneNumList=list;
	}

	public int Count() {
		return phoneNumList == null ? 0 : phoneNumList.size();
	}


	public String GetNum(int index) {
		String tmp = null;
		// Returns null for a negative index, an index at or past the end, or an absent list.
		if (Count() > 0 && Count() > index && index >= 0) {
			tmp = phoneNumList.get(index);
		}
		return tmp;
	}
	
	@Override
	public Object getBody(Context context){
		JSONObject bodyparam =null;
		if (context==null) {
			bodyparam= null;
		} else {
			try {
				bodyparam = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				
				JSONObject jsonItem = null;
				// An absent list gives an empty "phones" array rather than a missing key.
				for (int i = 0; i < Count(); i++) {
					jsonItem=new JSONObject();
					jsonItem.put("phone", GetNum(i));
					jsonArray.add(jsonItem);
				}
				bodyparam.put("phones", jsonArray);
				
			} catch (JSONException e) {
				e.printStackTrace();
				bodyparam=null;
			}
		}
		
		return bodyparam;
	}

}
