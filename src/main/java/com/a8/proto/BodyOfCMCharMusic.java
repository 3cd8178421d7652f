/*
 * Builds the JSON request body for a paged chart query from a chart code, a page number and a page
 * size. getBody returns null without a Context or on a JSONException.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.a8.utils.StringUtils;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * 查询音乐榜的音乐列表
 */
public class BodyOfCMCharMusic implements ProtoBody {
	private String chartCode = null;
	private int cpage = 0;
	private int pageSize;
	
	/**
	 * 设置ChartCode
	 * @param chartCode	音乐榜ChartCode
	 */
	public void setChartCode(String chartCode) {
		this.chartCode = chartCode;
	}

	/**
	 * 设置分页数
	 * @param cpage
	 */
	public void setCpage(int cpage) {
		this.cpage = cpage;
	}
	
	/**
	 * 设置每页显示数量
	 * @param pageSize
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	@Override
	public Object getBody(Context context) {
		JSONObject object = null;
		if (context == null) {
			object = null;
		} else {
			try {
				object = new JSONObject();
				// A null or empty chart code leaves the key out; cpage and pageSize are sent as 0
				// when never set.
				if (!StringUtils.isEmpty(chartCode)) {
					object.put("chartCode", chartCode);
				}
				object.put("cpage", cpage);
				object.put("pageSize", pageSize);
			} catch (JSONException e) {
				e.printStackTrace();
				object = null;
			}
		}
		return object;
	}

}
