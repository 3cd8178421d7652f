/*
 * Keeps an ordered list of StateData entries and moves it to and from JSON shaped as
 * {"items":[...]}. The list is created lazily. parseItem rebuilds the list from such JSON, and
 * writeJson serialises it through DataModel.writeAndSynFile. initStateListByStateEnum fills the
 * list with defaults, and changeStateListByStateEnum reconciles a loaded list with the current
 * STATE_TYPE constants.
 */
package com.a8.model;

import android.content.Context;

import com.a8.data.StateData;
import com.a8.data.StateEnum;
import com.a8.data.StateEnum.STATE_TYPE;
import com.a8.utils.StringUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StateListModel {
	/**
	 * Stays null until the first addItem or getCount call creates it; readers such as getItem and
	 * clearList treat null as empty.
	 */
	private List<StateData>  stateDataList;
	private Context context;
	
	private StateListModel(){
		
	}
	
	public StateListModel(Context context){
		this();
		this.context=context;
	}
	
	public List<StateData> getStateDataList() {
		return stateDataList;
	}

	
	/**
	 * recordTime is copied into both the record time and the remaining time, so a new entry starts
	 * with its full time left; ringId may be null, as the default initialisers pass it.
	 */
	public void addItem(STATE_TYPE stateType,String ringId,Long recordTime,String ringState,String vibrateState){
		if (stateDataList==null) {
			stateDataList=new ArrayList<StateData>();
		}
		StateData item=new StateData();
		item.setStateType(stateType);
		item.setCurStateRing(ringId);
		item.setRecordTime(recordTime);
		item.setRemainTime(recordTime);
		item.setRingState(ringState);
		item.setVibrateState(vibrateState);
		stateDataList.add(item);
	}
	
	public void addItem(StateData item) {
		if (stateDataList==null) {
			stateDataList=new ArrayList<StateData>();
		}
		stateDataList.add(item);
	}
	
	/**
	 * Creates the list as a side effect, so the list is non-null after any count.
	 */
	public int getCount(){
		if (stateDataList==null) {
			stateDataList=new ArrayList<StateData>();
		}
		return stateDataList.size();
	}
	
	public void clearList() {
		if (stateDataList != null) {
			stateDataList.clear();
		}
	}
	
	public void ClearDataByIndex(int index){
		if (stateDataList != null && getCount() >0 &&getCount()>index) {
			stateDataList.remove(index);
		}
	}
	
	public StateData getItem(int i) {
		if (stateDataList == null || i>=stateDataList.size()) {
			return null;
		} else {
			return stateDataList.get(i);
		}

	}
	
	/**
	 * Returns the first entry with the given type, or null when none matches; a later entry with
	 * the same type is never reached.
	 */
	public StateData getItemByState(STATE_TYPE state){
		StateData stateData=null;
		StateData tmp;
		for (int i = 0; i < getCount(); i++) {
			tmp=getItem(i);
			if (tmp!=null&&tmp.getStateType()==state) {
				stateData=getItem(i);
				break;
			}
		}
		return stateData;
	}
	
	/**
	 * Returns null when the index is out of range. remainTime is not written, so after a reload
	 * addItem sets it equal to recordTime again.
	 */
	private JSONObject getItemJsonObject(int i) {
		JSONObject object=null;
		if (stateDataList != null && i < stateDataList.size()) {
			object=new JSONObject();
			object.put("stateType", StateEnum.EnumToStr(stateDataList.get(i).getStateType()));
			object.put("ringId", stateDataList.get(i).getCurStateRing());
			object.put("recordTime", stateDataList.get(i).getRecordTime());
			object.put("ringState", stateDataList.get(i).getRingState());
			object.put("vibrateState", stateDataList.get(i).getVibrateState());
		}
		return object;
	}
	
	/**
	 * Returns true only when json holds a non-empty "items" array; an absent or empty array, or
	 * any exception, gives false. Null elements are skipped, and items read before an exception
	 * stay in the list.
	 */
	public boolean parseItem(JSONObject json) {
		boolean isOK = false;
		stateDataList=null;
		try {
			if (json != null) {
				clearList();
				JSONArray array = json.getJSONArray("items");
				if (array != null && !array.isEmpty()) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject itemobj = array.getJSONObject(i);
						if (itemobj != null) {
							addItem(StateEnum.strToEnum(itemobj.getString("stateType")), itemobj.getString("ringId"), itemobj.getLong("recordTime"), itemobj.getString("ringState"), itemobj.getString("vibrateState"));
						}
					}
					isOK = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOK;
	}
	
	/**
	 * A null or empty file name writes nothing and returns false; otherwise true is returned once
	 * writeAndSynFile returns, without checking its outcome.
	 */
	public boolean writeJson(Context context,String fileStr){
		boolean isOK=false;
		if (!StringUtils.isEmpty(fileStr)) {
			JSONObject json=new JSONObject();
			JSONArray array=new JSONArray();
			for (int i = 0; i < getCount(); i++) {
				array.add(getItemJsonObject(i));
			}
			json.put("items", array);
			DataModel.getInstance(context).writeAndSynFile(fileStr, json.toJSONString());
			isOK=true;
		}
		return isOK;
	}
	
	//初始化为默认的值
	public void initStateListByStateEnum(){
		STATE_TYPE[] arr=STATE_TYPE.values();
		for (STATE_TYPE st : arr) {
			addItem(st, null, StateEnum.getDefTime(st),StateEnum.getDefRingState(st),StateEnum.getDefVibrateState(st));
		}
	}
	
	//从软件版本升级 ，增加时的初始化过程，降低时的处理过程
	public void changeStateListByStateEnum(){
		STATE_TYPE[] arr=STATE_TYPE.values();
		StateData stateData=null;
		
		//先增加
		for (STATE_TYPE st : arr) {
			// Adds a default entry for each constant that the loaded list lacks.
			stateData=getItemByState(st);
			if (stateData==null) {
				addItem(st, null, StateEnum.getDefTime(st),StateEnum.getDefRingState(st),StateEnum.getDefVibrateState(st));
			}
		}
		//再降低
		STATE_TYPE tmpType=null;
		boolean canFind=false;
		StateData tmp;
		// Removes entries whose type matches no current STATE_TYPE constant, for example a null
		// type. The i-- makes the loop re-read the same index, which holds the next entry after
		// the removal.
		for (int i = 0; i < getCount(); i++) {
			tmp=getItem(i);
			if (tmp!=null) {
				canFind=false;
				for (STATE_TYPE st : arr) {
					tmpType=tmp.getStateType();
					if (tmpType==st) {
						canFind=true;
						break;
					}
				}
				if (!canFind) {
					ClearDataByIndex(i);
					i--;
				}
			}
		}
	}
	
}
