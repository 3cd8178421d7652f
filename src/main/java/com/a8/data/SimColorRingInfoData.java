/*
 * Pairs an IMSI string with an open-ring code string, both starting empty rather than null. Unlike
 * the other beans here, it does not extend BaseData.
 */
package com.a8.data;

public class SimColorRingInfoData
{
	private String imsi = "";
	private String openRingCode = "";
	
	public void setImsi(String value)
	{
		imsi = value;
	}
	
	public String getImsi()
	{
		return imsi;
	}
	
	public void setOpenRingCode(String code)
	{
		openRingCode = code;
	}
	
	public String getOpenRingCode()
	{
		return openRingCode;
	}
}
