/*
 * Keeps one shared model for the mall list and refreshes it from the server. The request carries
 * the last timeStamp received. parseItem stores the new timeStamp and replaces the inherited list
 * with the reply's items when a content array is present. It then marks result and, for live
 * replies, saves the raw reply string through the base saveWebStr.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.AlbumData;
import com.a8.data.HttpData;
import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfGetMallList;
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

public class GetMallListModel extends HttpModel {
	private long timeStamp;
	private boolean result;
	private static volatile GetMallListModel instance;

	/**
	 * Double-checked locking on the volatile field creates the model once; with a null context and
	 * no instance yet, it returns null.
	 */
	public static GetMallListModel getInstance(Context context) {
		if (instance == null) {
			synchronized (GetMallListModel.class) {
				if (instance == null && context!=null) {
					instance = new GetMallListModel(context);
				}
			}
		}
		return instance;
	}


	private GetMallListModel(Context context) {
		super(context, true, "GetMallListModel", UrlUtils.getGetMallListUrl(), "GetMallListModel");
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
		BodyOfGetMallList body = new BodyOfGetMallList();
		// 0 before the first successful reply; afterwards, the value the server last returned.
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
	public void parseItem(String s, boolean isSdStr) throws Exception {
		result = false;
		JSONObject jsonObject = JSON.parseObject(s);
		if (jsonObject != null && !jsonObject.isEmpty()) {
			String error_code = jsonObject.getString("error_code");
			if ("0000".equals(error_code)) {
				JSONObject retJo = jsonObject.getJSONObject("result");
				if (retJo != null) {
					this.timeStamp = retJo.getLongValue("timeStamp");
					JSONArray ja = retJo.getJSONArray("content");
					// The old list is cleared only when content is present, so a reply without
					// content keeps the previous items yet still sets result.
					if (ja != null) {
						this.ClearData();
						for (int i = 0; i < ja.size(); i++) {
							JSONObject item = ja.getJSONObject(i);
							if (!item.isEmpty()) {
								AlbumData albumData = new AlbumData();
								albumData.setContentType(item.getIntValue("contentType"));
								albumData.setId(item.getString("id"));
								albumData.setImgUrl(item.getString("imgUrl"));
								albumData.setAlbumName(item.getString("albumName"));
								albumData.setIsAlbum(item.getIntValue("isAlbum"));
								this.AddData(albumData);
							}

						}
					}
					this.result = true;
				if(!isSdStr){
					// Unlike the album list, the reply text itself is saved, not a rebuilt copy;
					// isSdStr true skips saving.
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
		// Clearing the field lets the next getInstance call build a new model.
		instance = null;
	}

}
