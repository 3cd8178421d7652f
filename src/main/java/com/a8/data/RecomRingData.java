/*
 * Stores a single int state index, which is zero until set, and sets the inherited tag to the
 * class name.
 */
package com.a8.data;

public class RecomRingData extends BaseData
{
	private int stateIndex;
	
	public RecomRingData()
	{
		tag = "RecomRingData";
	}
	
	public void setStateIndex(int index)
	{
		stateIndex = index;
	}

	public int getStateIndex()
	{
		return stateIndex;
	}
}
