/*
 * Collects phone-number change records and serializes them into the contact upload body, with each
 * record's old and new numbers in the phones array and all_phones added when the flag is set.
 * Items go in through AddItem, are read with Count and GetItem and are emptied with ClearList.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.data.BaseData;
import com.a8.data.PhoneNumChangeData;
import com.a8.interfaces.ProtoBody;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 联系人资料上送请求消息体 
 * 
 *
 */
public class BodyOfUpContact implements ProtoBody {

	/**
	 * Created on first AddItem; setList may replace it with any BaseData list.
	 */
	private List<BaseData> upContactList = null;
	private boolean allPhonesFlag = false;
	
	public void setAllPhonesFlag(boolean flag) {
		this.allPhonesFlag = flag;
	}

	public boolean getAllPhonesFlag() {
		return allPhonesFlag;
	}
	
	public List<BaseData> getList() {
		return upContactList;
	}

	public void setList(List<BaseData> upContactList) {
		this.upContactList = upContactList;
	}
	
	public int Count(){
		int count = 0;
		if(null != upContactList){
			count = upContactList.size();
		}
		return count;
	}
	
	public void AddItem(PhoneNumChangeData num){
		if(null == upContactList){
			upContactList = new ArrayList<BaseData>();
		}
		upContactList.add(num);
	}
	
	/**
	 * Returns null for any index outside 0 to Count()-1, for example index 2 in a list of 2.
	 */
	public BaseData GetItem(int index){
		BaseData item = null;
		if(Count() > 0 && Count() > index && index >= 0){
			item = upContactList.get(index);
		}
		
		return item;
	}
	
	public void ClearList(){
		
		if(null != upContactList){
			upContactList.clear();
		}
	}
	
	@Override
	public Object getBody(Context ctx) {
		JSONObject bodyparam = null;
		if (ctx == null) {
			bodyparam = null;
		} else {
			try {
				JSONArray phoneDic = new JSONArray();
				for (int i = 0; i < Count(); i++) {
					// Every stored item must be a PhoneNumChangeData, as AddItem ensures; null
					// items are skipped.
					PhoneNumChangeData num = (PhoneNumChangeData) this.GetItem(i);
					if(null != num){
					JSONObject phoneItem = new JSONObject();
					phoneItem.put("old_phone_num", num.getOldNum());
					phoneItem.put("new_phone_num", num.getNewNum());
					phoneDic.add(phoneItem);
					}
				}

				bodyparam = new JSONObject();
				bodyparam.put("phones", phoneDic);
				
				// all_phones is sent as the string "1" when the flag is set and left out
				// otherwise.
				if(getAllPhonesFlag()){
					bodyparam.put("all_phones", "1");
				}
				
			} catch (JSONException e) {
				bodyparam = null;
				e.printStackTrace();
			}

		}
		return bodyparam;
	}
}
