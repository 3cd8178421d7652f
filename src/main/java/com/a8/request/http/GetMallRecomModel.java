/*
 * Shared model for the mall recommendations, fetched and parsed the same way as the mall list but
 * with a different url and body type. Each reply item becomes an AlbumData with singer, album
 * name, id, image url, description and isAlbum, while contentType is always set to 0. The request
 * carries the last timeStamp received. Live replies are saved as received through the base
 * saveWebStr.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.AlbumData;
import com.a8.data.HttpData;
import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfGetMallRecom;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.NetworkUtils;
import com.a8.utils.UrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GetMallRecomModel extends HttpModel {
	private long timeStamp;
	private boolean result;
	private static volatile GetMallRecomModel instance;

	/**
	 * Returns the same model on every call until releaseObject; a null context with no instance
	 * yet gives null.
	 */
	public static GetMallRecomModel getInstance(Context context) {
		if (instance == null) {
			synchronized (GetMallRecomModel.class) {
				if (instance == null && context!=null) {
					instance = new GetMallRecomModel(context);
				}
			}
		}
		return instance;
	}


	private GetMallRecomModel(Context context) {
		super(context, true, "GetMallRecomModel", UrlUtils.getGetMallRecomUrl(), "GetMallRecomModel");
	}

	public boolean postRequest() {
		boolean b = false;
		// Offline, the status is set to ERROR_OF_NET and false is returned without posting.
		if (!NetworkUtils.isConn(context)) {
			setHttpData(false, HttpData.STATUS.ERROR_OF_NET);
		} else {
			b = super.postRequest();
		}
		return b;
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory.getHead(context, HeadFactory.HEAD_OF_COLOR_RING);
		BodyOfGetMallRecom body = new BodyOfGetMallRecom();
		body.setTimeStamp(timeStamp);
		String s = HttpProtocol.createPostData(context, head, body);
		Log.i(tag, s);
		return s;
	}

	@Override
	public boolean DoThing(InputStream istr) {
		try {
			StringBuilder str = new StringBuilder();
			String line;
			BufferedReader in = new BufferedReader(new InputStreamReader(istr));
			while ((line = in.readLine()) != null) {
				str.append(line);
			}
			String s = str.toString();
			Log.i(tag, s);
			parseItem(s, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	
	@Override
	public void parseItem(String s,boolean isSdStr) throws Exception {
		// Cleared first, so a failed or malformed reply leaves result false.
		result = false;
		JSONObject jsonObject = JSON.parseObject(s);
		if (jsonObject != null && !jsonObject.isEmpty()) {
			String error_code = jsonObject.getString("error_code");
			if ("0000".equals(error_code)) {
				JSONObject retJo = jsonObject.getJSONObject("result");
				if (retJo != null) {
					this.timeStamp = retJo.getLongValue("timeStamp");
					JSONArray ja = retJo.getJSONArray("content");
					// A reply without content keeps the old items but still counts as a success.
					if (ja != null) {
						this.ClearData();
						for (int i = 0; i < ja.size(); i++) {
							JSONObject item = ja.getJSONObject(i);
							if (!item.isEmpty()) {
								AlbumData hotdata= new AlbumData();
								hotdata.setSingerName(item.getString("singerName"));
								hotdata.setAlbumName(item.getString("albumName"));
								hotdata.setId(item.getString("id"));
								hotdata.setImgUrl(item.getString("imgUrl"));
								hotdata.setDesc(item.getString("desc"));
								hotdata.setIsAlbum(item.getIntValue("isAlbum"));
								// contentType is not read from the reply; every recommended item
								// gets 0.
								hotdata.setContentType(0);
								this.AddData(hotdata);
							}

						}
					}
					this.result = true;
				// When isSdStr is true, the string is not saved again.
				if(!isSdStr){
					this.saveWebStr(context,s);
						}
				}

			}
		}
	}

	public boolean getResult() {
		return this.result;
	}

	public void releaseObject() {
		super.releaseObject();
		// Dropping the shared reference means later getInstance calls create a fresh model.
		instance = null;
	}

}
