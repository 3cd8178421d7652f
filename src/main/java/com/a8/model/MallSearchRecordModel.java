/*
 * Keeps the mall search history in the BaseModel list, most recent first and capped at 100
 * entries. The list is loaded from a file under the SD card path when the model is constructed. It
 * is written back only when releaseObject is called with needSave true, as JSON of the form
 * {"keyInfo":[...]}.
 */
package com.a8.model;

import com.a8.data.SearchKeyData;
import com.a8.utils.FileUtils;
import com.a8.utils.StringUtils;
import com.a8.utils.Utils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 在线商城搜索记录的model，是基于基类model的扩展
 *
 */
public class MallSearchRecordModel extends BaseModel{
	private static MallSearchRecordModel instance = null;
	
	private MallSearchRecordModel(){
		tag = "MallSearchRecordModel";
		readKeyRecord();
	}
	
	public static MallSearchRecordModel getInstance(){
		if(instance == null){
			instance = new MallSearchRecordModel();
		}
		
		return instance;
	}
	
	/**
	 * 添加一条热词
	 * @param key
	 */
	public void addKey(String key){
		// A repeated key moves to the front; for example, [a, b, c] plus b becomes [b, a, c]. When
		// 100 entries exist, the last (oldest) is dropped before the insert.
		if(!StringUtils.isEmpty(key)){
			//若列表中存在此数据，则删除此数据
			for(int i = 0; i < Count(); i++){
				SearchKeyData keyData = (SearchKeyData)GetData(i);
				if(keyData != null && keyData.getKey() != null){
					if(keyData.getKey().equals(key)){
						ClearDataByIndex(i);
						break;
					}
				}
			}
			
			//确保列表大小不会超过100
			if(Count() >= 100){
				ClearDataByIndex(Count() - 1);
			}
			
			SearchKeyData hotKeyData = new SearchKeyData();
			hotKeyData.setKey(key);
			//刷新时将最新的数据放入队头
			AddData(hotKeyData, 0);
		}
	}
	
	/**
	 * 保存热词到SD卡指定位置
	 */
	private void saveKeyRecord(){
		//文件保存位置为：/sdcard/QT/webCache/+tag
		String path = Utils.getSDCardPath() + "/" + "QT/";
		String jsonStr = getJsonStr();
		FileUtils.writeFile(path + "webCache/" + tag, jsonStr);
	}
	
	/**
	 * 从SD卡缓存指定位置读取热词
	 * @return
	 */
	private boolean readKeyRecord(){
		boolean result = false;
		
		//文件保存位置为：/sdcard/QT/webCache/+tag
		String path = Utils.getSDCardPath() + "/" + "QT/";
		String jsonText = FileUtils.readFile(path + "webCache/" + tag);

		// A missing or empty file leaves the list empty. If parsing fails partway, the entries
		// added before the exception stay in the list.
		if(StringUtils.isEmpty(jsonText)){
			result = false;
		}else{
			try {
				parseItem(jsonText);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		
		return result;
	}
	
	private void parseItem(String jsonText) throws Exception {
		JSONObject alarmInfoJson = JSON.parseObject(jsonText);
		if (null != alarmInfoJson && !alarmInfoJson.isEmpty()) {
			JSONArray keyInfos = alarmInfoJson.getJSONArray("keyInfo");
			if (keyInfos != null) {
				for (int i = 0; i < keyInfos.size(); i++) {
					JSONObject keyInfo = keyInfos.getJSONObject(i);
					// Empty entries are skipped, so they never become blank keys.
					if (!keyInfo.isEmpty()) {
						SearchKeyData hotKeyData = new SearchKeyData();
						hotKeyData.setKey(keyInfo.getString("keyName"));
						AddData(hotKeyData);
					}
				}
			}
		}
	}
	
	/**
	 * 装配列表各记录为jsonarray,然后拼成jsonobject
	 * 约定：jsonobject = 
	 * 		{
	 * 		keyInfo=[]
	 * 		}
	 */
	private String getJsonStr(){
		JSONObject json = new JSONObject();
		JSONArray list = new JSONArray();
		for(int i = 0; i < Count(); i++){
			SearchKeyData hotKeyData = (SearchKeyData)GetData(i);
			list.add(hotKeyData.getJSONObject());
		}
		//约定
		json.put("keyInfo", list);
		return json.toJSONString();
	}
	
	/**
	 * 释放资源
	 * @param needSave：是否需要保存键值
	 */
	public void releaseObject(boolean needSave){
		if(needSave){
			// Saving comes before super.releaseObject so the file gets the list as it stands
			// before release.
			saveKeyRecord();
		}
		super.releaseObject();
		
		instance = null;
	}
}
