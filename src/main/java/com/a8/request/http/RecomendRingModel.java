/*
 * Loads recommended ringtones grouped by status. postRequest(String) stores the status id that
 * createPostReqData sends. DoThing clears the inherited list and hands the joined reply to
 * parseItem, which adds one RecomRingData group per content entry, each holding ToneInfo children.
 * findItemByStateIndex then locates a group by its index, and releaseObject frees every group
 * before dropping the shared instance.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.BaseData;
import com.a8.data.RecomRingData;
import com.a8.data.ToneInfo;
import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfRecomendRing;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RecomendRingModel extends HttpModel {
	private boolean result;
	private String statusId;
	private static RecomendRingModel instance;

	private RecomendRingModel(Context context) {
		super(context, false, null, UrlUtils.getRecomendRingUrl(),
				"RecomendRingModel");
	}

	/**
	 * Creates the shared instance on first use; later calls return it and ignore their context.
	 */
	public static RecomendRingModel getInstance(Context context) {
		if (instance == null) {
			instance = new RecomendRingModel(context);
		}
		return instance;
	}

	public boolean postRequest(String statusId) {
		// Must be stored before the base request, because createPostReqData reads it while
		// building the body.
		this.statusId = statusId;
		return super.postRequest();
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory.getHead(context,
				HeadFactory.HEAD_OF_COLOR_RING);
		BodyOfRecomendRing body = new BodyOfRecomendRing();
		body.setStatusId(statusId);
		String str = HttpProtocol.createPostData(context, head, body);
		Log.i(tag, str);
		return str;
	}

	@Override
	public boolean DoThing(InputStream in) {
		try {
			ClearData();
			StringBuilder sb = new StringBuilder();
			BufferedReader bin = new BufferedReader(new InputStreamReader(in));
			String buffer = bin.readLine();
			while (buffer != null) {
				sb.append(buffer);
				buffer = bin.readLine();
			}

			String jsonString = sb.toString();
			Log.i(tag, jsonString);
			parseItem(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private void parseItem(String jsonString) throws Exception {
		JSONObject T = JSON.parseObject(jsonString);
		if (T != null && !T.isEmpty()) {
			// A result value of 1 means success. A missing result makes the Integer unboxing
			// throw, which DoThing's catch absorbs.
			int resultNum = T.getInteger("result");
			if (resultNum == 1) {
				result = true;

				JSONArray jsonarry = T.getJSONArray("content");
				if (jsonarry != null) {
					for (int i = 0; i < jsonarry.size(); i++) {
						JSONObject item = jsonarry.getJSONObject(i);
						if (item.isEmpty()) {
							continue;
						}

						RecomRingData recomRingData = new RecomRingData();
						// stateIndex is the position in content, counting skipped empty entries,
						// so it can differ from the group's position in the list.
						recomRingData.setStateIndex(i);
						// Each entry keeps its tones under a key equal to its own index as text:
						// entry 0 under "0", entry 2 under "2".
						JSONArray childList = item.getJSONArray("" + i);
						if (childList != null) {
							for (int j = 0; j < childList.size(); j++) {
								JSONObject chileItem = childList.getJSONObject(j);
								ToneInfo data = new ToneInfo();
								data.setPrice(chileItem.getIntValue("price"));
								data.setSingerName(chileItem
										.getString("singerName"));
								data.setToneID(chileItem.getString("toneID"));
								data.setToneName(chileItem
										.getString("toneName"));
								data.setListenAddress(chileItem
										.getString("tonePreListenAddress"));

								data.setToneValidDay(chileItem
										.getString("toneValidDay"));

								recomRingData.AddData(data);
							}
						}
						AddData(recomRingData);
					}
				}
			} else {
				result = false;
			}
		} else {
			result = false;
		}
	}

	public boolean getResult() {
		return result;
	}

	public RecomRingData findItemByStateIndex(int stateIndex) {
		RecomRingData resultData = null;
		// Scans the list in order and returns the first group with a matching stateIndex, or null
		// when none matches or the list is empty.
		for (int i = 0; i < Count(); i++) {
			resultData = (RecomRingData) GetData(i);
			if (resultData != null
					&& resultData.getStateIndex() == stateIndex) {
				break;
			} else {
				resultData = null;
			}
		}
		return resultData;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.a8.request.http.HttpModel#releaseObject()
	 */
	@Override
	public void releaseObject() {
		BaseData bd;
		// Each non-null group releases its own children before the base class release runs.
		for (int i = 0; i < Count(); i++) {
			bd = GetData(i);
			if (bd != null) {
				bd.releaseObject();
			}
		}
		super.releaseObject();
		// Clearing the singleton makes the next getInstance build a new object.
		instance = null;
	}

}
