/*
 * Fetches a paged list of tones for a product or album ID, keeps the rows in the inherited list,
 * and uses a disk cache named per ID. createPostReqData asks for page cpage+1 with the last
 * timeStamp, so repeated postRequest or prestrainData calls move forward page by page. parseItem
 * appends each page's ToneInfo rows and clears the list when page 1 arrives. After a live reply,
 * getJsonStr rewrites the whole list and the paging state to the cache. The base constructor reads
 * that cache back through the same parseItem. prestrainData stops starting loads once the last
 * page has been posted.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.HttpData;
import com.a8.data.ToneInfo;
import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfGetRingList;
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

/**
 * 获取彩铃列表请求
 */
public class GetRingListModel extends HttpModel{
	private boolean isPosted;
	// 请求彩铃ID
	private String id;
	private int isAlbum;
	private int contentType;
	private long timeStamp;
	private int tpage = 0;
	private int cpage = 0;
	private boolean result;
	/**
	 * @param context
	 * @param id
	 *            产品或专辑ID
	 * @param isAlbum
	 * @param contentType
	 */
	public GetRingListModel(Context context, String id, int isAlbum, int contentType) {
		// needCache is true, so the base constructor parses the cached data before this
		// constructor body runs. The field initializers for tpage and cpage then set both back to
		// 0.
		super(context, true, "GetRingListModel"+id, UrlUtils.getGetRingListUrl(), "GetRingListModel");
		
		this.id = id;
		this.isAlbum = isAlbum;
		this.contentType = contentType;
		this.isPosted = false;
	}

	@Override
	public boolean postRequest() {
		// 判断网络
		boolean post = false;
		// Without a connection the request ends at once with ERROR_OF_NET and returns false, and
		// paging state stays unchanged.
		if (!NetworkUtils.isConn(context)) {
			setHttpData(false, HttpData.STATUS.ERROR_OF_NET);
		} else {
			post = super.postRequest();
		}
		
		return post;
	}
	
	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory.getHead(context, HeadFactory.HEAD_OF_COLOR_RING);
		BodyOfGetRingList body = new BodyOfGetRingList();
		body.setId(id);
		// Example: after page 2 of 5 was parsed, cpage is 2 and this asks for page 3. On a model
		// whose cpage is 0, page 1 is requested.
		body.setCpage(cpage+1);
		body.setTimeStamp(timeStamp);
		body.setIsAlbum(isAlbum);
		body.setContentType(contentType);
		
		String postStr = HttpProtocol.createPostData(context, head, body);
		Log.i(tag, postStr);
		
		return postStr;
	}

	@Override
	public boolean DoThing(InputStream in) {
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = reader.readLine();
			while (line != null) {
				sb.append(line);
				line = reader.readLine();
			}
			// 判断数据内容
			String msg = sb.toString();
			Log.i(tag, msg);
			parseItem(msg, false);
			// Set only when reading and parsing finish without throwing. prestrainData uses it to
			// tell state from a live reply apart from state read from the cache.
			isPosted = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	@Override
	public void parseItem(String msg, boolean isSdStr) throws Exception {
		// Sets result false and tpage to cpage. If the reply is then rejected, prestrainData
		// treats the current page as the last one.
		resetFlag();
		JSONObject jObject = JSON.parseObject(msg);
        if (jObject != null && !jObject.isEmpty()) {
        	String error_code = jObject.getString("error_code");
        	// Only error_code 0000 with a result object is parsed. Anything else leaves result
        	// false and the list unchanged.
        	if ("0000".equals(error_code)) {
        		
        		JSONObject jsonResult = jObject.getJSONObject("result");
        		if (jsonResult != null) {
        			timeStamp = jsonResult.getLongValue("timeStamp");
        			// getInteger returns a boxed value. A missing cpage or tpage throws on
        			// unboxing and ends the parse before this page's rows are added.
        			cpage = jsonResult.getInteger("cpage");
        			// Page 1 starts a fresh list and later pages append, so the list holds every
        			// page loaded so far.
        			if (cpage == 1) {
        				ClearData();
					}
        			tpage = jsonResult.getInteger("tpage");
        			JSONArray jsonArray = jsonResult.getJSONArray("ToneInfo");
        			if (jsonArray != null) {
        				for (int i = 0; i < jsonArray.size(); i++) {
							JSONObject jRow = jsonArray.getJSONObject(i);
							if (!jRow.isEmpty()) {
								ToneInfo toneInfo = new ToneInfo();
								toneInfo.setListenAddress(jRow.getString("tonePreListenAddress"));
								toneInfo.setPrice(jRow.getIntValue("price"));
								toneInfo.setSingerName(jRow.getString("singerName"));
								toneInfo.setToneID(jRow.getString("toneID"));
								toneInfo.setToneName(jRow.getString("toneName"));
								toneInfo.setToneValidDay(jRow.getString("toneValidDay"));
								AddData(toneInfo);
							}
						}
					}
        			
        			result = true;
        			// isSdStr is true while parsing the cache file, so cached text is not written
        			// back to the file it came from.
        			if (!isSdStr) {
        				saveWebStr(context);
        			}
				}
			}
        }
        return ;
	}

	private void resetFlag() {
		result = false;
		tpage =cpage;
	}
	
	@Override
	public boolean prestrainData() {
		// Example: with cpage 3, tpage 3 and a live reply seen, false is returned and no thread
		// starts. With cpage 0, or with data only from the cache, the base class starts a load.
		if (cpage >= tpage && cpage != 0 && isPosted) {
			return false;
		} else {
			return super.prestrainData();
		}
	}
	
	public boolean getResult() {
		return result;
	}
	
	
	public boolean getIsPosted() {
		return isPosted;
	}

	@Override
	public void releaseObject() {
		super.releaseObject();
		
	}
	
	public void saveWebStr(Context context) {
		super.saveWebStr(context, getJsonStr());
	}
	
	/**
	 * Rebuilds a reply in the server's shape, with error_code 0000 and a result holding the paging
	 * state and every row. readWebStr can then feed it straight back through parseItem.
	 */
	public String getJsonStr() {
		JSONObject result = new JSONObject();
		
		result.put("cpage", cpage);
		result.put("tpage", tpage);
		result.put("timeStamp", timeStamp);
		JSONArray jtoneInfo = new JSONArray();
		for (int i = 0; i < Count(); i++) {
			// Casts each entry to ToneInfo, the only type parseItem adds.
			ToneInfo toneInfo = (ToneInfo)GetData(i);
			jtoneInfo.add(toneInfo.getJSONObject());
			
		}
		result.put("ToneInfo", jtoneInfo);
		
		
		JSONObject root = new JSONObject();
		root.put("error_code", "0000");
		root.put("result", result);
		
		return root.toJSONString();
	}
}
