/*
 * Runs a paged ringtone search for a search string. createPostReqData asks for the page after
 * cpage. DoThing reads the whole JSON reply and hands it to parseItem, which updates cpage, tpage
 * and result and appends ToneInfo entries to the inherited data list. The next request is built
 * from the cpage the last reply set, so requests and parses must alternate for paging to advance.
 * Entries from earlier pages stay in the list until a reply reports page 1.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.Constants;
import com.a8.data.ToneInfo;
import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfMallSearch;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;
import com.a8.utils.Utils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MallSearchModel extends HttpModel {
	private String key;
	private boolean result;
	/**
	 * cpage is the last page number the server reported and starts at 0. tpage is cpage + 1 after
	 * a successful reply and equal to cpage after a failed one.
	 */
	private int cpage, tpage;

	public MallSearchModel(Context context, String key) {
		super(context, false, null, UrlUtils.getRingSearchUrl(),
				"MallSearchModel");
		this.key = key;
	}

	/**
	 * 创建请求数据
	 */

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory.getHead(context,
				HeadFactory.HEAD_OF_COLOR_RING);
		BodyOfMallSearch body = new BodyOfMallSearch();
		body.setKey(key);
		// Requests one page past the last one received: from the initial 0 the first call asks for
		// page 1, and after a reply reporting page 1 the next call asks for page 2.
		body.setCpage(cpage + 1);
		String str = HttpProtocol.createPostData(context, head, body);
		Log.i(tag, str);
		return str;
	}

	/**
	 * 解析信息
	 * 
	 * @param in
	 */
	@Override
	public boolean DoThing(InputStream in) {

		try {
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
		// Returns true even when reading or parsing threw, so callers learn the outcome from
		// getResult.
		return true;
	}

	private void parseItem(String jsonString) throws Exception {
		JSONObject T = JSON.parseObject(jsonString);
		if (T != null && !T.isEmpty()) {
			String resCode = T.getString("resCode");

			if (resCode != null && resCode.equals(Constants.SUCCESS)) {
				result = true;

				// The page number comes from a different key depending on which carrier the IMSI
				// belongs to, and for any other carrier cpage keeps its previous value. A missing
				// key makes the Integer unboxing throw, which DoThing's catch absorbs.
				if (Utils.isChinaMobile(Utils.getImsi(context))) {
					cpage = T.getInteger("cpage");
				} else if (Utils.isChinaTel(Utils.getImsi(context))) {
					cpage = T.getInteger("startNum");
				}

				// Page 1 starts a new search, so earlier results are dropped; later pages are
				// appended to what is already held.
				if (cpage == 1) {
					ClearData();
				}
				tpage = cpage + 1;

				JSONArray jsonarry = T.getJSONArray("ToneInfo");
				if (jsonarry != null) {
					for (int i = 0; i < jsonarry.size(); i++) {
						JSONObject item = jsonarry.getJSONObject(i);
						if (item.isEmpty()) {
							continue;
						}
						ToneInfo data = new ToneInfo();
						data.setInfo(null);
						data.setListenAddress(item
								.getString("tonePreListenAddress"));
						data.setPrice(item.getIntValue("price"));
						data.setSingerName(item.getString("singerName"));
						data.setToneID(item.getString("toneID"));
						data.setToneName(item.getString("toneName"));
						data.setToneValidDay(item.getString("toneValidDay"));
						data.setIsSearch(item.getIntValue("is_search"));
						AddData(data);

					}
				}
			} else {
				tpage = cpage;
				result = false;
			}

		} else {
			tpage = cpage;
			result = false;
		}

	}

	/**
	 * 获取结果
	 */
	public boolean getResult() {
		return result;
	}

	public int getCpage() {
		return this.cpage;
	}

	public int getTpage() {
		return this.tpage;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.a8.request.http.HttpModel#releaseObject()
	 */
	@Override
	public void releaseObject() {

		super.releaseObject();
	}

}
