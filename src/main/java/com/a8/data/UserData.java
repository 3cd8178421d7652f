/*
 * Keeps per-user runtime data: the current status, a store of rings, a listener notified of status
 * changes, and a separate status record with its own type and ring id. The current status is
 * loaded lazily from the user model as the DEFAULT entry. The listener is moved onto whichever
 * StateData is current. Ring lookup scans the store by tone id.
 */
package com.a8.data;

import android.content.Context;

import com.a8.interfaces.OnUserStateListener;
import com.a8.model.UserModel;

import java.util.ArrayList;

public class UserData extends BaseData {
	private StateData stateData;
	private Object allRingStore;
	private OnUserStateListener lister = null;
	private StateData serviceRecordStateData;
	
	public UserData() {
		tag = "UserData";
	}
	
	public StateData getStateData(Context context){
		// Only the first call needs the Context to reach UserModel; later calls return the cached
		// object and ignore the argument. A state loaded here is not given the listener, because
		// only setStateData and setUserStateListener attach it.
		if(stateData == null){
			stateData = UserModel.getInstance(context).getStateListModel().getItemByState(StateEnum.STATE_TYPE.DEFAULT);
		}
		return stateData;
	}

	public void setStateData(StateData stateData) {
		if(this.stateData != null){
			// Detaching the old state first stops a replaced StateData from still calling the
			// listener.
			this.stateData.setUserStateListener(null);
		}
		this.stateData = stateData;
		if(lister != null){
			// The listener is told of the change before it is attached to the new state.
			lister.onUserStateChange();
			this.stateData.setUserStateListener(lister);
		}
	}
	public Object getAllRingStore(){
		return allRingStore;
	}
	
	public void setAllRingStore(Object allRingStore){
		this.allRingStore = allRingStore;
	}
	
	public void setUserStateListener(OnUserStateListener lister){
		this.lister = lister;
		if(stateData != null){
			stateData.setUserStateListener(lister);
		}
	}

	/**
	 * 设置服务状态type和ringId
	 * @param stateType
	 * @param stateRingid
	 */
	public void setServiceRecordStateData(StateEnum.STATE_TYPE stateType, String stateRingid) {
		// Any of the three overloads creates the record on first use. A null stateType leaves the
		// record's type untouched, and the ring id is then dropped as well.
		if(serviceRecordStateData == null){
			serviceRecordStateData = new StateData();
		}
		if(stateType != null){
			serviceRecordStateData.setStateType(stateType);
			serviceRecordStateData.setCurStateRing(stateRingid);
		}
	}
	/**
	 * 设置服务状态ringId
	 * @param stateRingid
	 */
	public void setServiceRecordStateData(String stateRingid) {
		if(serviceRecordStateData == null){
			serviceRecordStateData = new StateData();
		}
		serviceRecordStateData.setCurStateRing(stateRingid);
	}
	/**
	 * 设置服务状态type
	 * @param stateType
	 */
	public void setServiceRecordStateData(StateEnum.STATE_TYPE stateType) {
		if(serviceRecordStateData == null){
			serviceRecordStateData = new StateData();
		}
		if(stateType != null){
			serviceRecordStateData.setStateType(stateType);
		}
	}
	 
	public StateData getServiceRecordStateData(){
		return serviceRecordStateData;
	}
	
	public ToneInfo findRingById(String ringID){
		ToneInfo toneInfo = null;
		// This expects allRingStore to hold either an ArrayList of ToneInfo or null; a null store
		// returns null.
		ArrayList<ToneInfo> rings = (ArrayList<ToneInfo>)allRingStore;
		if(rings != null){
			for(int i=0; i<rings.size(); i++){
				toneInfo = rings.get(i);
				if(toneInfo != null && toneInfo.getToneID() != null && toneInfo.getToneID().equals(ringID)){
					break;
				}
				// Resetting on every miss makes a loop that ends without a match return null
				// instead of the last element checked. The first element with a matching id wins.
				toneInfo = null;
			}
		}
		return toneInfo;
	}
}
