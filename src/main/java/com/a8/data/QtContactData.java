/*
 * Holds one number's state record: the phone number, a StateEnum state and two Long times, all
 * null until set. ContactData keeps one of these through setQTData.
 */
package com.a8.data;

public class QtContactData extends BaseData
{
	private String phoneNum;
	/**
	 * Starts null rather than DEFAULT, unlike ContactData's state, so readers must handle a
	 * missing state.
	 */
	private StateEnum.STATE_TYPE state;
	private Long continueTime;
	private Long sysTime;

	public void setPhoneNum(String num)
	{
		phoneNum = num;
	}

	public String getPhoneNum()
	{
		return phoneNum;
	}

	public void setState(StateEnum.STATE_TYPE s)
	{
		state = s;
	}

	public StateEnum.STATE_TYPE getState()
	{
		return state;
	}

	public void setContinueTime(Long time)
	{
		continueTime = time;
	}

	public Long getContinueTime()
	{
		return continueTime;
	}

	public void setSysTime(Long time)
	{
		sysTime = time;
	}

	public Long getSysTime()
	{
		return sysTime;
	}
}
