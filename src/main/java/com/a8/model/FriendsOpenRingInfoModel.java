/*
 * Provides a process-wide cache from a key to FriendToneInfo. The instance is created by a
 * double-checked-locking singleton. The map is created on the first put. releaseObject empties the
 * map and drops the instance.
 */
package com.a8.model;

import com.a8.data.FriendToneInfo;

import java.util.HashMap;

/**
 * 记录好友是否开通彩铃的Model
 *
 */
public class FriendsOpenRingInfoModel {
	
	private static volatile FriendsOpenRingInfoModel instance = null;
	
	private String tag = "FriendsOpenRingInfoModel";
	
	private HashMap<String, FriendToneInfo> friendToneInfoMap = null;
	
	private FriendsOpenRingInfoModel(){
		tag = "FriendsOpenRingInfoModel";
	}
	
	public static FriendsOpenRingInfoModel getInstance(){
		if (instance == null) {
			synchronized (FriendsOpenRingInfoModel.class) {
				if (instance == null) {
					instance = new FriendsOpenRingInfoModel();
				}
			}
		}
		
		return instance;
	}
	
	public FriendToneInfo getFriendToneInfo(String Key){
		// Returns null for every key until the first put creates the map.
		return null != friendToneInfoMap ? friendToneInfoMap.get(Key) : null;			
	}
	
	public void putFriendToneInfo(String Key, FriendToneInfo friendToneInfo){
		// A null key or value is ignored, so the map never holds null entries.
		if (Key == null
				|| friendToneInfo == null) {
			return ;
		}
		
		if (friendToneInfoMap == null) {
			friendToneInfoMap = new HashMap<String, FriendToneInfo>();
		}
		
		friendToneInfoMap.put(Key, friendToneInfo);
		return;
	}
	
	public void releaseObject(){
		 // The next getInstance builds a new, empty model.
		 instance = null;
		 if (friendToneInfoMap != null) {
			 friendToneInfoMap.clear();
		}
	}

}
