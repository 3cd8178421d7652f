/*
 * Keeps an editable list of phone numbers and serialises it as {"phones":[{"phone":...},...]}.
 * getBody returns null without a Context or on a JSONException. The AddNum methods create the list
 * lazily, and the read methods treat a null list as empty.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BodyOfGetState implements ProtoBody {
	
	private List<String> phoneNumList=null;
	
	/**
	 * Returns the live list, not a copy, so edits through it change the body.
	 */
	public List<String> getNumList(){
		return this.phoneNumList;
	}
	
	public void setNumList(List<String> list) {
		this.phoneNumList=list;
	}

	public int Count() {
		return phoneNumList == null ? 0 : phoneNumList.size();
	}

	
	public void AddNum(String string) {
		if (phoneNumList == null) {
			phoneNumList = new ArrayList<String>();
		}
		phoneNumList.add(string);
	}
	
	/**
	 * Inserts at index when it lies within the list, otherwise appends; on a null list the index
	 * is ignored. Example: with [a, b], AddNum(c, 1) gives [a, c, b] and AddNum(c, 5) gives [a, b,
	 * c].
	 */
	public void AddNum(String string,int index) {
		if (phoneNumList == null) {
			phoneNumList = new ArrayList<String>();
			phoneNumList.add(string);
		}else {
			if (index>Count()-1) {
				phoneNumList.add(string);
			} else {
				phoneNumList.add(index,string);
			}
		}
	}

	public String GetNum(int index) {
		String tmp = null;
		// Returns null for a negative index, an index at or past the end, or an absent list.
		if (Count() > 0 && Count() > index && index >= 0) {
			tmp = phoneNumList.get(index);
		}
		return tmp;
	}

	public void ClearNums() {
		if (phoneNumList != null) {
			phoneNumList.clear();
		}
	}

	public void RemoveNumByIndex(int index){
		if (phoneNumList != null && Count() > 0 &&Count()>index) {
			phoneNumList.remove(index);
		}
	}
	
	/**
	 * Removes only the first entry equal to strNum; a null strNum does nothing.
	 */
	public void RemoveNum(String strNum){
		if (phoneNumList != null && strNum!=null) {
			phoneNumList.remove(strNum);
		}
	}
	
	@Override
	public Object getBody(Context context){
		JSONObject object=null;
		if (context==null) {
			object= null;
		} else {
			try {
				JSONArray jsonArray = new JSONArray();
				
				JSONObject jsonItem = null;
				// An absent or empty list gives an empty "phones" array rather than a missing key.
				for (int i = 0; i < Count(); i++) {
					jsonItem=new JSONObject();
					jsonItem.put("phone", GetNum(i));
					jsonArray.add(jsonItem);
				}
				object=new JSONObject();
				object.put("phones", jsonArray);
				
			} catch (JSONException e) {
				e.printStackTrace();
				object=null;
			}
		}
		
		return object;
	}

}
