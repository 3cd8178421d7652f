/*
 * Loads the list of chart codes and names into one process-wide instance, filling the inherited
 * list with ChartInfo rows. getInstance builds the instance on first use with double-checked
 * locking. postRequest checks the network before the base POST, and parseItem replaces the list
 * only when resCode is a success. prestrainCMChartListData starts a background load only when no
 * earlier load is marked as running and the list is empty. releaseObject drops the instance, so
 * the next getInstance builds a new one.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.ChartInfo;
import com.a8.data.Constants;
import com.a8.data.HttpData;
import com.a8.interfaces.ProtoHead;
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

/**
 * 获取彩铃排行榜列表
 */
public class MallCMChartListModel extends HttpModel{

	private static volatile MallCMChartListModel instance = null;
	private boolean result;
	private String resMsg;
	private String resCode;
	/**
	 * This class's own flag, separate from the base class's private one that prestrainData uses.
	 */
	private AtomicBoolean isDuringPrestrain = new AtomicBoolean(false);
	
	public static MallCMChartListModel getInstance(Context context) {
		if (instance == null) {
			synchronized (MallCMChartListModel.class) {
				// A null context on first use returns null instead of building an instance.
				if (instance == null && context != null) {
					instance = new MallCMChartListModel(context);
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * private 执行单例限制
	 * @param context
	 */
	private MallCMChartListModel(Context context) {
		super(context, false, null, UrlUtils.getGetCMChartList(), "MallCMChartListModel");
	}
	
	@Override
	public boolean postRequest() {
		// 判断网络
		boolean post = false;
		if (!NetworkUtils.isConn(context)) {
			// Without a connection the load ends with ERROR_OF_NET and returns false.
			setHttpData(false, HttpData.STATUS.ERROR_OF_NET);
		} else {
			post = super.postRequest();
		}
		
		return post;
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory.getHead(context, HeadFactory.HEAD_OF_COLOR_RING);
		// Passes a null body, so the request carries only the head.
		String postStr = HttpProtocol.createPostData(context, head, null);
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
			// Parse failures are only printed, and true is still returned.
			parseItem(msg, false);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	@Override
	public void parseItem(String msg, boolean isSdStr) throws Exception{
		JSONObject result_obj = JSON.parseObject(msg);
        if (result_obj != null && !result_obj.isEmpty()) {
        	resCode = result_obj.getString("resCode");
        	resMsg = result_obj.getString("resMsg");
        	// resCode and resMsg are kept even on failure, so getResMsg can show the server's
        	// text. Only a resCode equal to Constants.SUCCESS touches the list.
        	if (Constants.SUCCESS.equals(resCode)) {
				result = true;
				// A successful response replaces the charts held before.
				ClearData();
				JSONArray jArray = result_obj.getJSONArray("ChartInfo");
				if (jArray != null) {
					for (int i = 0; i < jArray.size(); i++) {
						JSONObject jRow = jArray.getJSONObject(i);
						if (!jRow.isEmpty()) {
							ChartInfo chartInfo = new ChartInfo();
							chartInfo.setChartCode(jRow.getString("chartCode"));
							chartInfo.setChartName(jRow.getString("chartName"));
							AddData(chartInfo);
						}
					}
				}
			} else {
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

	public String getResMsg() {
		return resMsg;
	}
	
	@Override
	public void releaseObject() {
		super.releaseObject();
		// Clearing the static field lets getInstance build a fresh model with a new client and
		// HttpData.
		instance = null;
	}
	
	/**
	 * 预加载
	 */
	public void prestrainCMChartListData() {
	    if (!isDuringPrestrain.get())  {
			// The flag is set before the thread starts, so a second call during a load returns
			// without starting another.
			isDuringPrestrain.set(true);
			if (Count() <= 0) {
				new Thread() {
					public void run () {
						postRequest();
						isDuringPrestrain.set(false);
					}
				}.start();
			}
		}
	}
}
