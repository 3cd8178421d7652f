/*
 * Fetches one page of a tone collection's detail list from the server, turns each entry of the
 * JSON reply into a ToneInfo held in the HttpModel base list, and mirrors that list to a cache
 * file on external storage. postRequest stores the collection id, album type and type flag, then
 * hands off to the base request. createPostReqData asks for the page after cpage and echoes the
 * last timeStamp. parseItem advances cpage, tpage and timeStamp from each reply, so repeated
 * requests walk the pages. readWebStr feeds the cached file through the same parseItem, which
 * restores the paging state and list.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.ToneInfo;
import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfMallCollectionInfo;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.FileUtils;
import com.a8.utils.StringUtils;
import com.a8.utils.UrlUtils;
import com.a8.utils.Utils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/*
 * 方案/会员/V榜详情信息获取
 */
public class MallCollectionInfoModel extends HttpModel
{
	/**
	 * Last page number taken from a reply; 0 before any reply, so the first request asks for page
	 * 1.
	 */
	private int cpage = 0;// 当前页码
	private int tpage = 0;// 总页数
	private String musicCollectionId;
	private String albumType;
	private int is_type;
	/**
	 * Timestamp from the last parsed reply or cache, sent back so the server can answer result 2
	 * when nothing changed.
	 */
	private long timeStamp;
	
	private boolean result = false;// 返回结果
	private boolean isUpdate = false;// 内容是否更新
	/**
	 * Set when a reply stream arrives and reset to false if reading or parsing it throws.
	 */
	private boolean isPosted = false;// 有数据来

	public MallCollectionInfoModel(Context context)
	{
		super(context, false, null, UrlUtils.getMallCollectionInfoUrl(), "MallCollectionInfoModel");
	}
	
	/**
	 * The stored id and album type are used both in the request body and in the cache file name.
	 */
	public boolean postRequest(Context context, String musicCollectionId, String albumType, int is_type)
	{
		this.context = context;
		this.musicCollectionId = musicCollectionId;
		this.albumType = albumType;
		this.is_type = is_type;
		
		return super.postRequest();
	}

	@Override
	public String createPostReqData()
	{
		ProtoHead head = HeadFactory.getHead(context, HeadFactory.HEAD_OF_COLOR_RING);

		BodyOfMallCollectionInfo mallCollectionInfo = new BodyOfMallCollectionInfo();
		// Requests the next page: cpage 0 gives page 1, and after a reply reporting cpage 3 the
		// next request asks for page 4.
		mallCollectionInfo.setCpage(cpage + 1);
		mallCollectionInfo.setCollectionId(musicCollectionId);
		mallCollectionInfo.setTimeStamp(timeStamp);
		mallCollectionInfo.setAlbumType(albumType);
		mallCollectionInfo.setIsType(is_type);
		
		String postStr = HttpProtocol.createPostData(context, head, mallCollectionInfo);
		Log.i(tag + "_" + musicCollectionId, postStr);
		
		return postStr;
	}

	@Override
	public boolean DoThing(InputStream iStream)
	{
		try
		{
			// Set before reading, so it stays true only if reading and parsing finish without an
			// exception.
			isPosted = true;
			
			StringBuilder sb = new StringBuilder();
			BufferedReader buffer = new BufferedReader(new InputStreamReader(iStream));
			String s = buffer.readLine();
			while (s != null)
			{
				sb.append(s);
				s = buffer.readLine();
			}
			
			String str = sb.toString();
			Log.i(tag + "_" + musicCollectionId, str);
			
			// false marks network data, so a successful parse writes the cache.
			parseItem(str, false);

			return true;
		}
		catch (Exception e)
		{
			isPosted = false;
			
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void parseItem(String webStr, boolean isReadFromSd)
			throws Exception
	{
		JSONObject jsonObject = JSON.parseObject(webStr);
		if (jsonObject == null || jsonObject.isEmpty())
		{
			result = false;
			return;
		}
		
		// 1 means new data follows, 2 means unchanged and keeps the list as is, and any other code
		// is a failure; only code 1 reaches the paging and list steps below.
		int res = jsonObject.getInteger("result");
		if (res == 1)
		{
			result = true;
			isUpdate = true;
		}
		else if (res == 2)
		{
			// 内容未更新
			result = true;
			isUpdate = false;
			return;
		}
		else
		{
			// 失败
			result = false;
			isUpdate = false;
			return;
		}

		// 加载页码
		cpage = jsonObject.getInteger("cpage");
		
		// Page 1 replaces the held list and later pages append, so the list accumulates every page
		// fetched since the last first page.
		if (cpage == 1)
		{// 是第一页的话删除以前的的数据
			ClearData();
		}
		
		tpage = jsonObject.getInteger("tpage");
		timeStamp = jsonObject.getLongValue("timeStamp");

		JSONArray array = jsonObject.getJSONArray("ToneInfo");
		// Without a tone array the method returns before the cache write.
		if (array == null)
		{
			return;
		}

		for (int i = 0; i < array.size(); i++)
		{
			JSONObject object = array.getJSONObject(i);
			if (object.isEmpty())
			{
				continue;
			}

			ToneInfo toneInfo = new ToneInfo();
			toneInfo.setInfo(null);
			toneInfo.setListenAddress(object.getString("tonePreListenAddress"));
			toneInfo.setPrice(object.getIntValue("price"));
			toneInfo.setSingerName(object.getString("singerName"));
			toneInfo.setToneID(object.getString("toneID"));
			toneInfo.setToneName(object.getString("toneName"));
			toneInfo.setToneValidDay(object.getString("toneValidDay"));

			AddData(toneInfo);
		}
		
		// Data read from the cache is not written back to it.
		if (!isReadFromSd)
		{
			saveWebStr();
		}
	}

	public boolean getResult()
	{
		return result;
	}

	public boolean getIsUpdate()
	{
		return isUpdate;
	}
	
	public boolean getIsPosted()
	{
		return isPosted;
	}

	public int getCpage()
	{
		return cpage;
	}

	public int getTpage()
	{
		return tpage;
	}

	@Override
	public void releaseObject()
	{
		super.releaseObject();
	}
	
	/**
	 * 保存一份json到本地
	 * */
	private void saveWebStr()
	{
		String path = Utils.getSDCardPath() + "/" + "QT/";
		
		// Saves JSON rebuilt from the whole accumulated list, not the raw reply, so the cache
		// holds every page loaded so far.
		String str = getJsonStr();
		
		FileUtils.writeFile(path + "webCache/" + getCacheFileName(context, musicCollectionId, albumType), str);
	}
	
	public boolean readWebStr(Context context, String musicCollectionId, String albumType)
	{
		boolean ret = false;
		
		String path = Utils.getSDCardPath() + "/" + "QT/";
		
		// Uses the same name as saveWebStr, so the id and album type must match the ones used when
		// the cache was written.
		String str = FileUtils.readFile(path + "webCache/" + getCacheFileName(context, musicCollectionId, albumType));
		
		if (StringUtils.isEmpty(str))
		{
			ret = false;
		}
		else
		{
			try
			{
				// Restores cpage, tpage and timeStamp from the cache, so the next request
				// continues after the cached pages.
				parseItem(str, true);
				ret = true;
			}
			catch (Exception e)
			{
				ret = false;
				e.printStackTrace();
			}
		}
		
		
		return ret;
	}
	
	private String getCacheFileName(Context context, String musicCollectionId, String albumType)
	{
		// The parts are joined with no separator.
		return Utils.getProviderFlag(context) + albumType + musicCollectionId;
	}
	
	
	public String getJsonStr()
	{
		JSONObject object = new JSONObject();
		// Written as 1 so that reading the cache back goes through the full parsing path instead
		// of the unchanged or failure branch.
		object.put("result", 1);
		// Holds the last loaded page; if that is 1, reading the cache clears the list before
		// adding the cached tones.
		object.put("cpage", cpage);
		object.put("tpage", tpage);
		object.put("timeStamp", timeStamp);
		JSONArray array = new JSONArray();
		
		ToneInfo toneInfo;
		for (int i = 0; i < Count(); i++)
		{
			toneInfo = (ToneInfo)GetData(i);
			
			array.add(toneInfo.getJSONObject());
		}
		object.put("ToneInfo", array);
		
		return object.toJSONString();
	}
}
