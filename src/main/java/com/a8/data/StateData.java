/*
 * Holds the current user state: its StateEnum type, ring and vibrate switch strings, the active
 * ring id, the record and remaining times, and an optional OnUserStateListener. Only setRemainTime
 * notifies the listener. Changing any other field is silent, so a caller that needs a refresh
 * after those changes must trigger it itself.
 */
package com.a8.data;

import com.a8.interfaces.OnUserStateListener;

public class StateData extends BaseData
{
	private StateEnum.STATE_TYPE stateType = StateEnum.STATE_TYPE.DEFAULT; // 当前状态
	private String ringState; //铃音开关状态
	private String vibrateState; //震动开关状态
	private String ringId = null; // 当前正在使用的铃音ID
	private Long recordTime; // 状态切换被记录的时间
	private Long remainTime; // 剩余时间
	/**
	 * Single listener slot: setting a new listener replaces the old one, and setting null turns
	 * notifications off.
	 */
	private OnUserStateListener lister = null;

	public StateData()
	{
		tag = "StateData";
	}
	
	public StateEnum.STATE_TYPE getStateType()
	{
		return stateType;
	}

	public void setStateType(StateEnum.STATE_TYPE type)
	{
		stateType = type;
	}

	public void setCurStateRing(String id)
	{
		ringId = id;
	}

	public String getCurStateRing()
	{
		return ringId;
	}

	/**
	 * Stores the value before calling onCurStateTimeChange, so the listener reads the new time
	 * through getRemainTime. With no listener set, the call only stores the value.
	 */
	public void setRemainTime(Long time)
	{
		remainTime = time;
		if (lister != null) {
			lister.onCurStateTimeChange();
		}
	}

	public Long getRemainTime()
	{
		return remainTime;
	}

	public void setRecordTime(Long time)
	{
		recordTime = time;
	}

	public Long getRecordTime()
	{
		return recordTime;
	}

	public void setRingState(String state)
	{
		ringState = state;
	}

	public String getRingState()
	{
		return ringState;
	}

	public void setVibrateState(String state)
	{
		vibrateState = state;
	}

	public String getVibrateState()
	{
		return vibrateState;
	}

	public void setUserStateListener(OnUserStateListener listener)
	{
		lister = listener;
	}

	public OnUserStateListener getUserStateListener()
	{
		return lister;
	}
}
