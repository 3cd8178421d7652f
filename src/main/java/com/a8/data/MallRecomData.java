/*
 * Holds one recommended entry: album and singer names, id, album type, description, head and list
 * image URLs and an is_type number. It converts them into a fastjson object with snake_case keys.
 * The fields and key names match MallOmnibusData, with singerName added.
 */
package com.a8.data;

import com.a8.utils.StringUtils;
import com.alibaba.fastjson.JSONObject;

public class MallRecomData extends BaseData
{
	private String id;
	private String albumName;
	private String singerName;
	private String headImgUrl;
	private String listImgUrl;
	private String albumType;
	private String descr;
	/**
	 * Stays -1 until setIsType runs, and getJSONObject writes it as -1 in that case.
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

	public void setSingerName(String singerName)
	{
		this.singerName = singerName;
	}

	public String getSingerName()
	{
		return singerName;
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
	 * Skips every string field that StringUtils.isEmpty reports as empty, so consumers must treat
	 * all keys except is_type as optional. For example, an entry with only albumName and is_type
	 * set yields just album_name and is_type. The singer_name key is the one this output has that
	 * MallOmnibusData's lacks.
	 */
	public JSONObject getJSONObject()
	{
		JSONObject json = new JSONObject();
		if (!StringUtils.isEmpty(albumName))
		{
			json.put("album_name", albumName);
		}
		if (!StringUtils.isEmpty(singerName))
		{
			json.put("singer_name", singerName);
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
