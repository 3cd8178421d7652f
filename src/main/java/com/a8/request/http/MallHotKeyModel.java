/*
 * Fetches the home page's hot search keywords and holds each one as a SearchKeyData in the
 * HttpModel base list. createPostReqData sends the last timeStamp. DoThing empties the list, reads
 * the whole reply and hands it to parseItem, which fills the list and the result flag and saves
 * the raw reply text through the base saveWebStr.
 */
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
 * 首页热门搜索
 * */
public class MallHotKeyModel extends HttpModel
{
	private boolean result;
	/**
	 * Taken from the last successful reply and sent in the next request; 0 before any reply.
	 */
	private long timeStamp;

	public MallHotKeyModel(Context context)
	{
		super(context, true, "MallHotKeyModel", UrlUtils.getHotSearchKeyUrl(), "MallHotKeyModel");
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
			// Cleared before reading, so a failed or non-1 reply leaves the list empty rather than
			// holding older keywords.
			ClearData();
			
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
			result = false;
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
		
		// Only code 1 counts as success here; this model has no separate unchanged code.
		int res = jsonObject.getInteger("result");
		if (res == 1)
		{
			result = true;
		}
		else
		{
			// 失败
			result = false;
			return;
		}

		timeStamp = jsonObject.getLongValue("timeStamp");

		JSONArray array = jsonObject.getJSONArray("keyInfo");
		if (array != null)
		{
			for (int i = 0; i < array.size(); i++)
			{
				JSONObject ob = array.getJSONObject(i);
				// Empty entries are skipped, so the list can hold fewer items than the array.
				if (ob.isEmpty())
				{
					continue;
				}

				SearchKeyData nodeJson = new SearchKeyData();
				nodeJson.setKey(ob.getString("keyName"));
				// Every keyword gets the same fixed label text.
				nodeJson.setLabelText("\u70ed\u95e8\u641c\u7d22");
				AddData(nodeJson);
			}
		}
		
		if (!isReadFromSd)
		{
			// Saves the raw reply text rather than JSON rebuilt from the list.
			saveWebStr(context, webStr);
		}
	}

	public boolean getResult()
	{
		return result;
	}

	@Override
	public void releaseObject()
	{
		super.releaseObject();
	}
}
