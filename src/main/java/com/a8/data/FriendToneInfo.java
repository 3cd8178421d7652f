package com.a8.data;

/**
 * 好友彩铃信息
 * The colour-ring query result for one phone number; the inherited list holds the friend's
 * ToneInfo items. All three fields start null.
 */
public class FriendToneInfo extends BaseData
{
	private String phoneNum = null;
	private String resCode = null; // Constants.SUCCESS when the friend has a colour ring
	private String resMsg = null;
	
	public FriendToneInfo()
	{
		tag = "FriendToneInfo";
	}
	
	public void setPhoneNum(String num)
	{
		phoneNum = num;
	}
	
	public String getPhoneNum()
	{
		return phoneNum;
	}
	
	public void setResCode(String code)
	{
		resCode = code;
	}
	
	public String getResCode()
	{
		return resCode;
	}
	
	public void setResMsg(String msg)
	{
		resMsg = msg;
	}
	
	public String getResMsg()
	{
		return resMsg;
	}
}
