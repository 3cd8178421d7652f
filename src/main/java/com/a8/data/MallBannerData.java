/*
 * Holds one banner entry's id, image URL, album type and name, description and is_type number, and
 * serialises them into a fastjson object with snake_case keys. Only getJSONObject adds logic; the
 * rest is plain field access.
 */
package com.a8.data;

import com.a8.utils.StringUtils;
import com.alibaba.fastjson.JSONObject;

public class MallBannerData extends BaseData
{
	private String id;
	private String imgUrl;
	private String albumType;
	private String albumName;
	private String descr;
	/**
	 * Stays -1 until setIsType is called, and getJSONObject writes it unconditionally, so -1
	 * appears in the output when it was never set.
	 */
	private int is_type = -1;

	public void setIsType(int type)
	{
		is_type = type;
	}
	
	public int getIsType()
	{
		return is_type;
	}
	
	public void setDescr(String descr)
	{
		this.descr = descr;
	}

	public String getDescr()
	{
		return descr;
	}

	public void setAlbumName(String name)
	{
		albumName = name;
	}

	public String getAlbumName()
	{
		return albumName;
	}

	public void setAlbumType(String type)
	{
		albumType = type;
	}

	public String getAlbumType()
	{
		return albumType;
	}

	public void setID(String id)
	{
		this.id = id;
	}

	public String getID()
	{
		return id;
	}

	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	/**
	 * Leaves out entirely any string field that StringUtils.isEmpty reports as empty, so a reader
	 * must treat every key except is_type as optional. The image goes under the single key
	 * image_url.
	 */
	public JSONObject getJSONObject()
	{
		JSONObject json = new JSONObject();
		if (!StringUtils.isEmpty(id))
		{
			json.put("id", id);
		}
		if (!StringUtils.isEmpty(imgUrl))
		{
			json.put("image_url", imgUrl);
		}
		if (!StringUtils.isEmpty(albumType))
		{
			json.put("album_type", albumType);
		}
		if (!StringUtils.isEmpty(albumName))
		{
			json.put("album_name", albumName);
		}
		if (!StringUtils.isEmpty(descr))
		{
			json.put("descr", descr);
		}
		json.put("is_type", is_type);
		return json;
	}
}
