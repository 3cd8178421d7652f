/*
 * Fetches the free ring tone list one page at a time, turns each JSON entry into a ToneInfo kept
 * in the HttpModel base list, and mirrors that list to a cache file on external storage.
 * createPostReqData asks for the page after cpage and echoes the last timeStamp. parseItem stores
 * the page, total pages and timestamp from each reply, so repeated base requests walk through the
 * pages. readWebStr and getCacheFileName override base hooks. Restoring from the cache runs the
 * same parseItem and sets the same paging state.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.ToneInfo;
import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfMallFreeRing;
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
 * 获取免费铃音列表
 */
public class MallFreeRingModel extends HttpModel
{
	/**
	 * 0 before any reply, so the first request asks for page 1.
	 */
	private int cpage = 0;// 当前页码
	private int tpage = 0;// 总页数
	/**
	 * Echoed to the server, which answers result 2 when the list has not changed since this
	 * timestamp.
	 */
	private long timeStamp;
	
	private boolean result = false;// 返回结果
	private boolean isUpdate = false;// 内容是否更新
	private boolean isPosted = false;// 有数据来

	public MallFreeRingModel(Context context)
	{
		super(context, false, null, UrlUtils.getMallFreeRingUrl(), "MallFreeRingModel");
	}

	@Override
	public String createPostReqData()
	{
		ProtoHead head = HeadFactory.getHead(context, HeadFactory.HEAD_OF_COLOR_RING);

		BodyOfMallFreeRing mallFreeRing = new BodyOfMallFreeRing();
		// Next page: after a reply with cpage 2 the request asks for page 3.
		mallFreeRing.setCpage(cpage + 1);
		mallFreeRing.setTimeStamp(timeStamp);
		
		String postStr = HttpProtocol.createPostData(context, head, mallFreeRing);
		Log.i(tag, postStr);
		
		return postStr;
	}

	@Override
	public boolean DoThing(InputStream iStream)
	{
		try
		{
			// Stays true only when reading and parsing the reply finish without throwing.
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
			Log.i(tag, str);
			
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
		
		// Code 1 carries data, 2 means unchanged and leaves the list untouched, and anything else
		// marks failure.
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
		
		// A first page replaces the list and later pages append to it.
		if (cpage == 1)
		{// 是第一页的话删除以前的的数据
			ClearData();
		}
		
		tpage = jsonObject.getInteger("tpage");
		timeStamp = jsonObject.getLongValue("timeStamp");

		JSONArray array = jsonObject.getJSONArray("ToneInfo");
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
		
		// Only network replies are cached, so reading the cache never rewrites it.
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
		
		// The cache gets JSON rebuilt from every held tone, so it covers all pages loaded so far.
		String str = getJsonStr();
		
		FileUtils.writeFile(path + "webCache/" + getCacheFileName(context), str);
	}
	
	@Override
	public boolean readWebStr(Context context)
	{
		boolean ret = false;
		
		String path = Utils.getSDCardPath() + "/" + "QT/";
		
		String str = FileUtils.readFile(path + "webCache/" + getCacheFileName(context));
		
		if (StringUtils.isEmpty(str))
		{
			ret = false;
		}
		else
		{
			try
			{
				// true stops parseItem from saving what it just read.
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
	
	@Override
	public String getCacheFileName(Context context)
	{
		// One cache file per provider flag, because the name holds no list-specific key apart from
		// the tag.
		return Utils.getProviderFlag(context) + tag;
	}
	
	
	public String getJsonStr()
	{
		JSONObject object = new JSONObject();
		// Stored as 1 so that a cached copy parses as fresh data.
		object.put("result", 1);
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
