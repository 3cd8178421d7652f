/*
 * Wraps one search keyword with a section label and serialises only the keyword into a fastjson
 * object.
 */
package com.a8.data;

import com.alibaba.fastjson.JSONObject;

public class SearchKeyData extends BaseData
{
	private String key;	
	private String labelText = "历史搜索";

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getKey()
	{
		return key;
	}

	/**
	 * Upper-cases with the default locale. The default label has no cased letters, so it comes
	 * back unchanged.
	 */
	public String getLabelText()
	{
		return labelText == null ? null : labelText.toUpperCase();
	}

	public void setLabelText(String ch)
	{
		labelText = ch;
	}
	
	/**
	 * Writes the key under keyName; the label is never included.
	 */
	public JSONObject getJSONObject()
	{
		JSONObject json = new JSONObject();
		json.put("keyName", key);
		return json;
	}
}
