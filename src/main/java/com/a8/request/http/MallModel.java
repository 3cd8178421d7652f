/*
 * Keeps one shared model of the mall's banner, recommend and omnibus sections, fetched by a post
 * that carries the last timestamp seen for each section. DoThing reads the reply stream into a
 * string and hands it to parseItem. parseItem rebuilds each section present in the reply and
 * records its timestamp. For a network reply it then rewrites the SD-card cache through getJsonStr
 * and saveWebStr. readWebStr feeds that cache back through the same parseItem with saving turned
 * off, so a reload never rewrites its own file.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.MallBannerData;
import com.a8.data.MallOmnibusData;
import com.a8.data.MallRecomData;
import com.a8.interfaces.ProtoHead;
import com.a8.model.BaseModel;
import com.a8.proto.BodyOfMall;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.AsyncImageLoader;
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

public class MallModel extends HttpModel
{
	/**
	 * Set by getInstance and cleared by releaseObject.
	 */
	private static MallModel	instance;

	// banner
	private BaseModel			mallBannerModel;		// 数据
	/**
	 * Zero until a reply or the cache sets it; sent as the first timestamp of every request.
	 */
	private long				banner_timeStamp;		// 时间戳

	// recommend
	private BaseModel			mallRecomModel;			// 数据
	/**
	 * Zero until set by parseItem; sent as the second timestamp of every request.
	 */
	private long				recom_timeStamp;		// 时间戳

	// omnibus
	private BaseModel			mallOmnibusModel;		// 数据
	/**
	 * Zero until set by parseItem; sent as the third timestamp of every request.
	 */
	private long				choice_timeStamp;		// 时间戳

	/**
	 * Set true only by a reply whose result is 1; any other result, or an empty or unparsable
	 * object, sets it false.
	 */
	private boolean				result;

	/**
	 * Created in the constructor, returned by getImageLoader, and cleared then nulled by
	 * releaseObject.
	 */
	private AsyncImageLoader	imageLoader;

	private MallModel(Context context)
	{
		super(context, false, null, UrlUtils
				.getRingMallUrl(), "MallModel");

		if (imageLoader == null)
		{
			imageLoader = new AsyncImageLoader();
		}
	}

	/**
	 * Builds the instance lazily with the first caller's context. Later calls return that instance
	 * and ignore their own context until releaseObject clears it.
	 */
	public static MallModel getInstance(Context context)
	{
		if (instance == null)
			instance = new MallModel(context);
		return instance;
	}

	@Override
	public String createPostReqData()
	{
		ProtoHead head = HeadFactory.getHead(context, HeadFactory.HEAD_OF_COLOR_RING);
		BodyOfMall body = new BodyOfMall();
		// The slot order is banner, then recommend, then omnibus, matching the reply keys that
		// parseItem reads the timestamps back from.
		body.setTimeStamp1(banner_timeStamp);
		body.setTimeStamp2(recom_timeStamp);
		body.setTimeStamp3(choice_timeStamp);

		String postStr = HttpProtocol.createPostData(context, head, body);
		Log.i(tag, postStr);
		return postStr;
	}

	@Override
	public boolean DoThing(InputStream in)
	{
		try
		{
			// Inherited data is cleared here, but the three section lists are reset only inside
			// parseItem, when their array arrives.
			ClearData();
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			for (String s = reader.readLine(); s != null; s = reader.readLine())
			{
				builder.append(s);
			}
			String str = builder.toString();
			Log.i(tag, str);
			// false marks a network reply, so a successful parse also refreshes the cache. Any
			// read or parse exception is printed and true is still returned.
			parseItem(str, false);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	private void saveWebStr()
	{
		// Stores the state rebuilt by getJsonStr, not the raw reply, under QT/webCache on the SD
		// card.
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
		// A missing or empty cache file returns false and leaves all data untouched.
		if (StringUtils.isEmpty(str))
		{
			return b;
		}
		try
		{
			ClearData();
			// true keeps parseItem from writing the cache back. The method reports true whenever
			// parsing does not throw, even if the cached result was not 1.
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
		// The provider flag is prefixed to the tag, so the file name changes with that flag.
		return Utils.getProviderFlag(context) + tag;
	}

	@Override
	public void parseItem(String str, boolean isSdStr) throws Exception
	{
		JSONObject json = JSON.parseObject(str);

		if (json != null && !json.isEmpty())
		{
			// getInteger yields an Integer; if "result" is missing, unboxing it throws, and both
			// callers catch that.
			if (json.getInteger("result") == 1)
			{
				this.result = true;
				JSONArray tempArray;
				JSONObject tempObj;

				tempArray = json.getJSONArray("banner");
				// A section absent from the reply keeps its previous list and timestamp. For
				// example, a reply with banner and recommend but no omnibus leaves the old omnibus
				// items and choice_timeStamp in place, and getJsonStr still writes them to the
				// cache.
				if (tempArray != null)
				{
					// Created on first use and emptied otherwise, so any present array, even an
					// empty one, replaces the old items.
					if (mallBannerModel == null)
						mallBannerModel = new BaseModel();
					else
						mallBannerModel.ClearData();
					banner_timeStamp = json.getLongValue("banner_timeStamp");
					for (int i = 0; i < tempArray.size(); ++i)
					{
						tempObj = tempArray.getJSONObject(i);
						// Empty objects are skipped, so a list can be shorter than its array.
						if (!tempObj.isEmpty())
						{
							MallBannerData mallBannerData = new MallBannerData();
							mallBannerData.setID(tempObj.getString("id"));
							mallBannerData.setImgUrl(tempObj.getString("image_url"));
							mallBannerData.setAlbumType(tempObj.getString("album_type"));
							mallBannerData.setAlbumName(tempObj.getString("album_name"));
							mallBannerData.setDescr(tempObj.getString("descr"));
							mallBannerData.setIsType(tempObj.getInteger("is_type"));

							mallBannerModel.AddData(mallBannerData);
						}
					}
				}

				tempArray = json.getJSONArray("recommend");
				if (tempArray != null)
				{
					if (mallRecomModel == null)
						mallRecomModel = new BaseModel();
					else
						mallRecomModel.ClearData();
					recom_timeStamp = json.getLongValue("recom_timeStamp");
					for (int i = 0; i < tempArray.size(); ++i)
					{
						tempObj = tempArray.getJSONObject(i);
						if (!tempObj.isEmpty())
						{
							MallRecomData mallRecomData = new MallRecomData();
							mallRecomData.setID(tempObj.getString("id"));
							mallRecomData.setAlbumName(tempObj.getString("album_name"));
							mallRecomData.setSingerName(tempObj.getString("singer_name"));
							mallRecomData.setHeadImgUrl(tempObj.getString("head_image_url"));
							mallRecomData.setListImgUrl(tempObj.getString("list_image_url"));
							mallRecomData.setAlbumType(tempObj.getString("album_type"));
							mallRecomData.setDescr(tempObj.getString("descr"));
							mallRecomData.setIsType(tempObj.getInteger("is_type"));

							mallRecomModel.AddData(mallRecomData);
						}
					}
				}

				tempArray = json.getJSONArray("omnibus");
				if (tempArray != null)
				{
					if (mallOmnibusModel == null)
						mallOmnibusModel = new BaseModel();
					else
						mallOmnibusModel.ClearData();
					choice_timeStamp = json.getLongValue("choice_timeStamp");
					for (int i = 0; i < tempArray.size(); ++i)
					{
						tempObj = tempArray.getJSONObject(i);
						if (!tempObj.isEmpty())
						{
							MallOmnibusData mallOmnibusData = new MallOmnibusData();
							mallOmnibusData.setID(tempObj.getString("id"));
							mallOmnibusData.setAlbumName(tempObj.getString("album_name"));
							mallOmnibusData.setHeadImgUrl(tempObj.getString("head_image_url"));
							mallOmnibusData.setListImgUrl(tempObj.getString("list_image_url"));
							mallOmnibusData.setAlbumType(tempObj.getString("album_type"));
							mallOmnibusData.setDescr(tempObj.getString("descr"));
							mallOmnibusData.setIsType(tempObj.getInteger("is_type"));

							mallOmnibusModel.AddData(mallOmnibusData);
						}
					}
				}

				// Only network replies are cached; a reload from the cache passes true and skips
				// this.
				if (!isSdStr)
				{
					saveWebStr();
				}
			}
			else
			{
				this.result = false;
			}
		}
		else
		{
			this.result = false;
		}
	}

	/**
	 * result is fixed at 1 so parseItem accepts the file when it is read back. A section whose
	 * list was never created is left out, and null items are skipped.
	 */
	public String getJsonStr()
	{
		JSONObject json = new JSONObject();
		json.put("result", 1);
		json.put("banner_timeStamp", banner_timeStamp);
		json.put("recom_timeStamp", recom_timeStamp);
		json.put("choice_timeStamp", choice_timeStamp);
		if (mallBannerModel != null)
		{
			JSONArray array = new JSONArray();
			for (int i = 0; i < mallBannerModel.Count(); ++i)
			{
				MallBannerData mallBannerData = (MallBannerData) mallBannerModel.GetData(i);
				if (mallBannerData != null)
				{
					array.add(mallBannerData.getJSONObject());
				}
			}
			json.put("banner", array);
		}
		if (mallOmnibusModel != null)
		{
			JSONArray array = new JSONArray();
			for (int i = 0; i < mallOmnibusModel.Count(); ++i)
			{
				MallOmnibusData mallOmnibusData = (MallOmnibusData) mallOmnibusModel.GetData(i);
				if (mallOmnibusData != null)
				{
					array.add(mallOmnibusData.getJSONObject());
				}
			}
			json.put("omnibus", array);
		}
		if (mallRecomModel != null)
		{
			JSONArray array = new JSONArray();
			for (int i = 0; i < mallRecomModel.Count(); ++i)
			{
				MallRecomData mallRecomData = (MallRecomData) mallRecomModel.GetData(i);
				if (mallRecomData != null)
				{
					array.add(mallRecomData.getJSONObject());
				}
			}
			json.put("recommend", array);
		}
		return json.toJSONString();
	}

	public boolean getResult()
	{
		return result;
	}

	public BaseModel getMallBanner()
	{
		return mallBannerModel;
	}

	public BaseModel getMallOmnibus()
	{
		return mallOmnibusModel;
	}

	public BaseModel getMallRecom()
	{
		return mallRecomModel;
	}

	public AsyncImageLoader getImageLoader()
	{
		return imageLoader;
	}

	@Override
	public void releaseObject()
	{
		// Each list is released and nulled, so its getter returns null until the next successful
		// parse.
		if (mallBannerModel != null)
		{
			mallBannerModel.releaseObject();
			mallBannerModel = null;
		}
		if (mallRecomModel != null)
		{
			mallRecomModel.releaseObject();
			mallRecomModel = null;
		}
		if (mallOmnibusModel != null)
		{
			mallOmnibusModel.releaseObject();
			mallOmnibusModel = null;
		}
		if (imageLoader != null)
		{
			imageLoader.clearBMP();
			imageLoader = null;
		}
		super.releaseObject();
		// The next getInstance builds a fresh model whose timestamps start again at zero.
		instance = null;
	}
}
