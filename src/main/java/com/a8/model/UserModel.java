/*
 * Lazily creates one shared holder for the user data and the state list; the first getInstance
 * call fixes the Context and builds both. The state list is loaded from "stateList.json" through
 * DataModel. If that yields no usable list, a default one is built; otherwise the loaded list is
 * reconciled with the current state types.
 */
package com.a8.model;

import android.content.Context;
import android.util.Log;

import com.a8.data.UserData;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class UserModel {
	String tag = "UserModel";
	//单件
	private static UserModel instance;
	
	//用户数据对象
	private UserData userData=null;
	private StateListModel stateListModel=null;    //状态数据对象
	
	
	private Context context;
	
	//私有构造函数
	private UserModel(){
		
	}
	
	private UserModel(Context context){
		this();
		this.context=context;	
		userData=new UserData();
		initStateList();
	}
	
	/**
	 * A context passed after the first call is ignored.
	 */
	public static UserModel getInstance(Context context) {
		if (instance==null) {
			instance=new UserModel(context);
		}
		return instance;
	}
	
	public UserData getUserData() {
		if (userData==null) {
			userData=new UserData();
		}
		return userData;
	}

	
	public StateListModel getStateListModel(){
		return stateListModel;
	}

	
	private void initStateList(){
		stateListModel = initStateListBySD("stateList.json");
		initStateListBySoft();
	}
	
	
	private StateListModel initStateListBySD(String jsonFile){
		StateListModel sLModel = null;
		
		String jsonData = DataModel.getInstance(context).readAndSynFile(jsonFile);
		Log.i(tag,""+jsonData);
		try {
			JSONObject json = JSON.parseObject(jsonData);
			// An empty or unparseable file, or JSON without a non-empty "items" array, leaves
			// sLModel null, so initStateListBySoft builds the defaults.
			if (json!=null && !json.isEmpty()) {
				sLModel = new StateListModel(context);
				if (!sLModel.parseItem(json)) {
					sLModel=null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sLModel;
	}
	
	
	private void  initStateListBySoft(){
		if (stateListModel==null) {
			stateListModel=new StateListModel(context);
			stateListModel.initStateListByStateEnum();
		}else {
			stateListModel.changeStateListByStateEnum();
		}
	}
	
	public void releaseObject(){
		if(userData != null){
			// Only the ring store is cleared; the state list and the singleton stay in place.
			userData.setAllRingStore(null);
		}
	}
}
