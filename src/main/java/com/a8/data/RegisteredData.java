/*
 * Holds device and number identifiers as strings with non-null defaults, so the getters return
 * those defaults rather than null until a setter runs.
 */
package com.a8.data;

public class RegisteredData extends BaseData
{
	/**
	 * imei and phoneNum default to "0", and imsi defaults to an empty string.
	 */
	private String imei = "0";
	private String imsi = "";
	private String phoneNum = "0";
	
	public RegisteredData()
	{
		tag = "DeviceInfoData";
	}
	
	public void setImei(String value)
	{
		imei = value;
	}
	
	public void setImsi(String value)
	{
		imsi = value;
	}
	
	public void setPhoneNum(String num)
	{
		phoneNum = num;
	}
	
	public String getImei()
	{
		return imei;
	}
	
	public String getImsi()
	{
		return imsi;
	}
	
	public String getPhoneNum()
	{
		return phoneNum;
	}
}
