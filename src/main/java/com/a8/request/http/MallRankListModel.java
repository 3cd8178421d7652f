/*
 * Keeps a paged ranking list of tones in an ordinary, unshared object. Each request posts the next
 * page number and the stored timestamp, and DoThing passes the reply string to parseItem. On
 * result 1, page 1 clears the list and later pages append, each tone also getting its trend field.
 * Network replies then rewrite the SD-card cache with everything held. Result 2 is success without
 * changes, and readWebStr reloads the cache through the same parser without writing it back.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.ToneInfo;
import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfMallRankList;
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

public class MallRankListModel extends HttpModel
{
	/**
	 * Last page received; zero before any reply.
	 */
	private int						cpage	= 0;
	private int						tpage	= 0;
	private long					timeStamp;
	private boolean					result;
	private boolean					isPosted;
	/**
	 * Set true by a result-1 reply and false by any other code; an empty reply leaves it
	 * unchanged.
	 */
	private boolean					isUpdate;

	/**
	 * No shared instance is kept, so each object has its own page state, but every object uses the
	 * same cache file name.
	 */
	public MallRankListModel(Context context)
	{
		super(context, false, null, UrlUtils.getMallRankListUrl(), "MallRankListModel");
	}

	@Override
	public String createPostReqData()
	{
		ProtoHead head = HeadFactory.getHead(context, HeadFactory.HEAD_OF_COLOR_RING);
		BodyOfMallRankList body = new BodyOfMallRankList();
		// Requests the next page: with cpage still 0, the body asks for page 1.
		body.setCpage(cpage + 1);
		body.setTimeStamp(timeStamp);

		String postStr = HttpProtocol.createPostData(context, head, body);
		Log.i(tag, postStr);
		return postStr;
	}

	@Override
	public boolean DoThing(InputStream in)
	{
		try
		{
			isPosted = true;
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			for (String s = reader.readLine(); s != null; s = reader.readLine())
			{
				builder.append(s);
			}
			String str = builder.toString();
			Log.i(tag, str);
			parseItem(str, false);
			return true;
		}
		catch (Exception e)
		{
			// Any read or parse exception marks the post as failed; the method still returns true.
			isPosted = false;

			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void parseItem(String str, boolean isSdStr) throws Exception
	{
		JSONObject json = JSON.parseObject(str);

		if (json != null && !json.isEmpty())
		{
			if (json.getInteger("result") == 1)
			{
				this.result = true;
				this.isUpdate = true;
				cpage = json.getInteger("cpage");
				// Page 1 restarts the list; later pages append after the items already held.
				if (cpage == 1)
				{
					ClearData();
				}

				tpage = json.getInteger("tpage");
				timeStamp = json.getLongValue("timeStamp");
				JSONArray tempArray;
				JSONObject tempObj;

				tempArray = json.getJSONArray("ToneInfo");
				if (tempArray != null)
				{
					for (int i = 0; i < tempArray.size(); ++i)
					{
						tempObj = tempArray.getJSONObject(i);
						if (!tempObj.isEmpty())
						{
							ToneInfo toneInfo = new ToneInfo();
							toneInfo.setInfo(null);
							toneInfo.setListenAddress(tempObj.getString("tonePreListenAddress"));
							toneInfo.setPrice(tempObj.getIntValue("price"));
							toneInfo.setSingerName(tempObj.getString("singerName"));
							toneInfo.setToneID(tempObj.getString("toneID"));
							toneInfo.setToneName(tempObj.getString("toneName"));
							toneInfo.setToneValidDay(tempObj.getString("toneValidDay"));
							// Ranked tones also carry a trend string copied from the reply.
							toneInfo.setTrend(tempObj.getString("trend"));

							AddData(toneInfo);
						}
					}

					// Only network replies that contained a ToneInfo array are cached.
					if (!isSdStr)
					{
						saveWebStr();
					}
				}
			}
			else if(json.getInteger("result") == 2)
			{
				this.result = true;
				this.isUpdate = false;
			}
			else
			{
				this.result = false;
				this.isUpdate = false;
			}
		}
		else
		{
			this.result = false;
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

	// 总页数
	public int getTpage()
	{
		return tpage;
	}

	@Override
	public void releaseObject()
	{
		// Only the base release runs; no static reference exists to clear.
		super.releaseObject();
	}

	private void saveWebStr()
	{
		String root = Utils.getSDCardPath() + "/QT/";
		String str = getJsonStr();
		FileUtils.writeFile(root + "webCache/" + getCacheFileName(context), str);
	}

	@Override
	public boolean readWebStr(Context context)
	{
		String root = Utils.getSDCardPath() + "/QT/";
		String str = FileUtils.readFile(root + "webCache/" + getCacheFileName(context));
		boolean b = false;
		if (StringUtils.isEmpty(str))
		{
			return b;
		}
		try
		{
			// Parsing without clearing first means a cached page other than 1 is appended to the
			// current items.
			parseItem(str, true);
			b = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return b;
	}

	@Override
	public String getCacheFileName(Context context)
	{
		return Utils.getProviderFlag(context) + tag;
	}

	public String getJsonStr()
	{
		JSONObject json = new JSONObject();
		json.put("result", 1);
		json.put("cpage", cpage);
		json.put("tpage", tpage);
		json.put("timeStamp", timeStamp);

		JSONArray array = new JSONArray();
		ToneInfo toneInfo;
		for (int i = 0; i < Count(); ++i)
		{
			toneInfo = (ToneInfo) GetData(i);
			// Every item is cast to ToneInfo, and the cache stores the whole accumulated list.
			array.add(toneInfo.getJSONObject());
		}
		json.put("ToneInfo", array);
		return json.toJSONString();
	}
}
