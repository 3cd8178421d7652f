/*
 * Fetches a batch of ten random recommended ringtones through one shared instance, so every caller
 * of getInstance reads the same inherited data list. loadData starts a background preload that
 * calls postRequest, which checks connectivity before making the inherited request. DoThing clears
 * the list and joins the reply, and parseItem adds a ToneInfo for each non-empty entry.
 * releaseObject drops the shared instance, so the next getInstance builds a fresh one.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.HttpData;
import com.a8.data.ToneInfo;
import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfRecomRandomRing;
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
import java.util.concurrent.atomic.AtomicBoolean;

public class RecomendRandomRingModel extends HttpModel {
	private boolean result;
	private String errorCode;
	/**
	 * volatile lets the double-checked read in getInstance see a fully constructed object written
	 * by another thread.
	 */
	private static volatile RecomendRandomRingModel instance;

	// 是否在预请求时间
	private AtomicBoolean isDuringPrestrain = new AtomicBoolean(false);

	/**
	 * 获取单例
	 */
	public static RecomendRandomRingModel getInstance(Context context) {
		if (instance == null) {
			synchronized (RecomendRandomRingModel.class) {
				// A null context with no existing instance leaves instance null, so getInstance
				// can return null.
				if (instance == null && context != null) {
					instance = new RecomendRandomRingModel(context);
				}
			}
		}
		return instance;
	}

	private RecomendRandomRingModel(Context context) {
		super(context, false, null, UrlUtils.getRecomRandomRingInfo(),
				"RecomendRandomRingModel");
	}

	@Override
	public boolean postRequest() {
		boolean res =false;
		// Without a connection the request is skipped, the inherited HTTP status is set to a
		// network error and false is returned.
		if (!NetworkUtils.isConn(context)) {
			setHttpData(false, HttpData.STATUS.ERROR_OF_NET);
		} else {// 网络连接可用
			res = super.postRequest();
		}
		return res;
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory.getHead(context,
				HeadFactory.HEAD_OF_COLOR_RING);
		BodyOfRecomRandomRing body = new BodyOfRecomRandomRing();
		// The batch size is sent as the string "10".
		body.setSize("10");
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
			errorCode = T.getString("error_code");
			if (errorCode != null && errorCode.equals("3001")) {
				result = false;
			} else {
				result = true;
				errorCode = null;

				JSONArray jsonarry = T.getJSONArray("result");
				// A missing result array leaves the list empty but result true.
				if (jsonarry == null) {
					return;
				}

				for (int i = 0; i < jsonarry.size(); i++) {
					JSONObject toneItem = jsonarry.getJSONObject(i);
					if (toneItem == null || toneItem.isEmpty()) {
						continue;
					}
					ToneInfo data = new ToneInfo();
					data.setListenAddress(toneItem
							.getString("tonePreListenAddress"));
					data.setPrice(toneItem.getIntValue("price"));
					data.setSingerName(toneItem.getString("singerName"));
					data.setToneID(toneItem.getString("toneID"));
					data.setToneName(toneItem.getString("toneName"));
					data.setToneValidDay(toneItem.getString("toneValidDay"));

					AddData(data);

				}
			}
		} else {
			result = false;
			errorCode = "无返回值";
		}
	}

	public boolean getResult() {
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.a8.request.http.HttpModel#releaseObject()
	 */
	@Override
	public void releaseObject() {

		super.releaseObject();
		instance = null;
	}

	/**
	 * 预加载
	 */
	public void loadData(final boolean isUpdate) {
		// While a preload is in progress, later calls return at once; the flag is cleared again
		// once the background postRequest finishes.
		if (isDuringPrestrain.get()) {
			return;
		}
		isDuringPrestrain.set(true);
		// Existing entries are kept unless isUpdate forces a refresh. In that case the flag is
		// released immediately, because no thread is started.
		if (Count() > 0 && !isUpdate) {// 已经有数据了
			isDuringPrestrain.set(false);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				RecomendRandomRingModel.this.postRequest();
				isDuringPrestrain.set(false);
			}
		}.start();
	}
}
