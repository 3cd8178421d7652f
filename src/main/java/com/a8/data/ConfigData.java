/*
 * Carries a version string and a set of on/off flags as a mutable bean, each read and written
 * through its own getter and setter pair. Nothing here checks the flags or links them to one
 * another.
 */
package com.a8.data;

public class ConfigData extends BaseData
{
	private String version;
	/**
	 * This is the only flag that defaults to false; every show flag below starts true. A fresh
	 * ConfigData therefore has every show flag on and isAllowUpContact off.
	 */
	private boolean isAllowUpContact = false;
	private boolean showUpContactDialog = true;
	private boolean showGSoft = true;
	private boolean showGContact = true;
	private boolean showGState = true;
	private boolean showGDistinguish = true;
	
	public ConfigData()
	{
		// Sets the inherited tag to the class name.
		tag = "ConfigData";
	}
	
	public void setAllowUpContact(boolean state)
	{
		isAllowUpContact = state;
	}
	
	public boolean getAllowUpContact()
	{
		return isAllowUpContact;
	}
	
	public void setShowUpContactDialog(boolean show)
	{
		showUpContactDialog = show;
	}
	
	public boolean getShowUpContactDialog()
	{
		return showUpContactDialog;
	}
	
	public void setShowGSoft(boolean show)
	{
		showGSoft = show;
	}
	
	public boolean getShowGSoft()
	{
		return showGSoft;
	}
	
	public void setShowGContact(boolean show)
	{
		showGContact = show;
	}
	
	public boolean getShowGContact()
	{
		return showGContact;
	}
	
	public void setShowGState(boolean show)
	{
		showGState = show;
	}
	
	public boolean getShowGState()
	{
		return showGState;
	}
	
	public void setVersion(String version)
	{
		this.version = version;
	}
	
	public String getVersion()
	{
		return version;
	}
	
	public void setShowGDistinguish(boolean show)
	{
		showGDistinguish = show;
	}
	
	public boolean getShowGDistinguish()
	{
		return showGDistinguish;
	}
}
