/*
 * Carries an old and a new phone number as a pair; both start null and are only set and read
 * through the accessors.
 */
package com.a8.data;

public class PhoneNumChangeData extends BaseData
{
	private String oldNum = null;
	private String newNum = null;
	
	public PhoneNumChangeData()
	{
		tag = "PhoneNumChangeData";
	}
	
	public void setOldNum(String num)
	{
		oldNum = num;
	}
	
	public String getOldNum()
	{
		return oldNum;
	}
	
	public void setNewNum(String num)
	{
		newNum = num;
	}
	
	public String getNewNum()
	{
		return newNum;
	}
}
