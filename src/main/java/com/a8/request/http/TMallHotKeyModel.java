package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.SearchKeyData;
import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfMallHotKey;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/*
 * 电信商城热门搜索；result 2 表示关键字未更新
 * */
public class TMallHotKeyModel extends HttpModel
{
	/**
	 * No initializer, so the stamp read from the cache in the base constructor survives.
	 */
	private long timeStamp;
	private boolean result;
	private boolean isUpdate;

	public TMallHotKeyModel(Context context)
	{
		super(context, true, "TMallHotKeyModel", UrlUtils.getHotSearchKeyUrl(), "TMallHotKeyModel");
	}

	/**
	 * 读取本地缓存的关键字，有缓存时返回true
	 */
	public boolean readWebStr()
	{
		return readWebStr(context);
	}

	@Override
	public String createPostReqData()
	{
		ProtoHead head = HeadFactory.getHead(context, HeadFactory.HEAD_OF_COLOR_RING);

		BodyOfMallHotKey mallHotKey = new BodyOfMallHotKey();
		mallHotKey.setTimeStamp(timeStamp);

		String postStr = HttpProtocol.createPostData(context, head, mallHotKey);
		Log.i(tag, postStr);
		return postStr;
	}

	@Override
	public boolean DoThing(InputStream iStream)
	{
		try
		{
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
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Always true; getResult and getIsUpdate tell the outcome.
		return true;
	}

	/**
	 * Only result 1 replaces the keys, so the cached keys stay shown after result 2 or a failure.
	 */
	@Override
	public void parseItem(String webStr, boolean isReadFromSd)
			throws Exception
	{
		JSONObject jsonObject = JSON.parseObject(webStr);
		if (jsonObject == null || jsonObject.isEmpty())
		{
			result = false;
			isUpdate = false;
			return;
		}
		
		int res = jsonObject.getIntValue("result");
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

		timeStamp = jsonObject.getLongValue("timeStamp");
		ClearData();

		JSONArray array = jsonObject.getJSONArray("keyInfo");
		if (array != null)
		{
			for (int i = 0; i < array.size(); i++)
			{
				JSONObject ob = array.getJSONObject(i);
				if (ob == null || ob.isEmpty())
				{
					continue;
				}

				SearchKeyData nodeJson = new SearchKeyData();
				nodeJson.setKey(ob.getString("keyName"));
				nodeJson.setLabelText("\u70ed\u95e8\u641c\u7d22");
				AddData(nodeJson);
			}
		}
		
		if (!isReadFromSd)
		{
			// The raw reply text is cached as received.
			saveWebStr(context, webStr);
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
}
