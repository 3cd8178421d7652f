/*
 * Holds one album's descriptive fields as a mutable bean and turns them into a fastjson object.
 * Setters and getters are plain field access, and getJSONObject is the only method that combines
 * the fields.
 */
package com.a8.data;

import com.alibaba.fastjson.JSONObject;

public class AlbumData extends BaseData
{
	private String albumName; // 专辑名称
	private String singerName; // 歌手名
	private String id; // 唯一ID
	private String imgUrl;
	private String desc;
	/**
	 * Defaults until set are isAlbum 0 and contentType -1, and getJSONObject writes these numbers
	 * as they are.
	 */
	private int isAlbum = 0;
	private int contentType = -1;

	public void setAlbumName(String albumName)
	{
		this.albumName = albumName;
	}

	public void setSingerName(String singerName)
	{
		this.singerName = singerName;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public void setIsAlbum(int is_album)
	{
		isAlbum = is_album;
	}

	public void setContentType(int content_type)
	{
		contentType = content_type;
	}

	public String getAlbumName()
	{
		return albumName;
	}

	public String getSingerName()
	{
		return singerName;
	}

	public String getId()
	{
		return id;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public String getDesc()
	{
		return desc;
	}

	public int getIsAlbum()
	{
		return isAlbum;
	}

	public int getContentType()
	{
		return contentType;
	}
	
	/**
	 * Puts all seven fields under camelCase keys with no empty check, so unset strings go in as
	 * null, while isAlbum and contentType always carry a number.
	 */
	public JSONObject getJSONObject()
	{
		JSONObject json = new JSONObject();
		json.put("albumName", albumName);
		json.put("singerName", singerName);
		json.put("id", id);
		json.put("imgUrl", imgUrl);
		json.put("contentType", contentType);
		json.put("desc", desc);
		json.put("isAlbum", isAlbum);
		return json;
	}
}
