/*
 * Holds one entry with an id, album name and type, description, separate head and list image URLs
 * and an is_type number, and serialises it into a fastjson object with snake_case keys. The
 * accessors are plain field access; getJSONObject holds the only logic.
 */
package com.a8.data;

import com.a8.utils.StringUtils;
import com.alibaba.fastjson.JSONObject;

public class MallOmnibusData extends BaseData
{
	private String id;
	private String albumName;
	private String headImgUrl;
	private String listImgUrl;
	private String albumType;
	private String descr;
	/**
	 * Stays -1 until setIsType runs, and getJSONObject always writes it, so an unset value shows
	 * up as -1.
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

	/**
	 * The argument is stored as albumType.
	 */
	public void setAlbumType(String desc)
	{
		albumType = desc;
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

	public void setAlbumName(String albumName)
	{
		this.albumName = albumName;
	}

	public String getAlbumName()
	{
		return albumName;
	}

	public void setHeadImgUrl(String headImgUrl)
	{
		this.headImgUrl = headImgUrl;
	}

	public String getHeadImgUrl()
	{
		return headImgUrl;
	}

	public void setListImgUrl(String listImgUrl)
	{
		this.listImgUrl = listImgUrl;
	}

	public String getListImgUrl()
	{
		return listImgUrl;
	}

	/**
	 * Writes each string field only when StringUtils.isEmpty says it is not empty, so keys may be
	 * missing, while is_type is always present. The two image URLs go under separate keys,
	 * head_image_url and list_image_url. MallRecomData uses the same keys, while MallBannerData
	 * uses a single image_url.
	 */
	public JSONObject getJSONObject()
	{
		JSONObject json = new JSONObject();
		if (!StringUtils.isEmpty(albumName))
		{
			json.put("album_name", albumName);
		}
		if (!StringUtils.isEmpty(id))
		{
			json.put("id", id);
		}
		if (!StringUtils.isEmpty(headImgUrl))
		{
			json.put("head_image_url", headImgUrl);
		}
		if (!StringUtils.isEmpty(listImgUrl))
		{
			json.put("list_image_url", listImgUrl);
		}
		if (!StringUtils.isEmpty(albumType))
		{
			json.put("album_type", albumType);
		}
		if (!StringUtils.isEmpty(descr))
		{
			json.put("descr", descr);
		}
		json.put("is_type", is_type);
		return json;
	}
}
