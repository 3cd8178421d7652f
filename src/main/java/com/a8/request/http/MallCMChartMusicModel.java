/*
 * Loads the tones of one chart ten at a time and appends each page's ToneInfo rows to the
 * inherited list. createPostReqData requests page cpage+1, so each postRequest call fetches the
 * next page. parseItem records cpage and tpage from the reply and clears the list when page 1
 * comes back. Callers compare getCpage with getTpage to tell whether more pages remain. No cache
 * is used and no network check is made before posting.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.ToneInfo;
import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfCMCharMusic;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MallCMChartMusicModel extends HttpModel{

	// 排行榜编码
	private String chartCode;
	private int tpage = 0;
	private int cpage = 0;
	private boolean result;
	/**
	 * @param context
	 * @param chartCode
	 *            排行榜编码
	 */
	public MallCMChartMusicModel(Context context, String chartCode) {
		super(context, false, null, UrlUtils.getGetCMChartMusic(), "MallCMChartMusicModel");
		
		this.chartCode = chartCode;
	}

	/**
	 * Replaces the stored context before posting, then runs the base postRequest unchanged.
	 */
	public boolean postRequest(Context context) {
		this.context = context;
		
		return super.postRequest();
	}
	
	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory.getHead(context, HeadFactory.HEAD_OF_COLOR_RING);
		BodyOfCMCharMusic body = new BodyOfCMCharMusic();
		body.setCpage(cpage+1);
		body.setChartCode(chartCode);
		// Example: after page 2 was parsed, cpage is 2 and this asks for page 3 of 10 rows.
		body.setPageSize(10);
		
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
		} catch (Exception e) {
			e.printStackTrace();
			
			// On a read or parse failure, tpage is set to cpage, so getCpage equals getTpage and
			// callers stop paging.
			tpage = cpage;
		}

		return true;
	}

	@Override
	public void parseItem(String msg, boolean isSdStr) throws Exception {
		JSONObject result_obj = JSON.parseObject(msg);
        if (result_obj != null && !result_obj.isEmpty()) {
        	// Success needs result 1. If result, cpage or tpage is absent, unboxing throws, and
        	// DoThing catches it.
        	int flag = result_obj.getInteger("result");
        	if (flag == 1) {
				result = true;
				cpage = result_obj.getInteger("cpage");
				// Page 1 resets the list; later pages append.
				if (cpage == 1) {
    				ClearData();
				}
				tpage =  result_obj.getInteger("tpage");
				JSONArray jArray = result_obj.getJSONArray("ToneInfo");
				if (jArray != null) {
					for (int i = 0; i < jArray.size(); i++) {
						JSONObject jRow = jArray.getJSONObject(i);
						if (!jRow.isEmpty()) {
							ToneInfo toneInfo = new ToneInfo();
							toneInfo.setInfo(null);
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
			} else {
				// A rejected reply keeps the list and paging state from the last good page.
				result = false;
			}
        }else {
			result = false;
		}
        return ;
	}
	
	public boolean getResult() {
		return result;
	}
	
	public int getCpage() {
		return cpage;
	}
	
	public int getTpage() {
		return tpage;
	}

	@Override
	public void releaseObject() {
		super.releaseObject();
	}
}
