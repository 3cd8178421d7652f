package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.HttpData;
import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfRegisterUpNum;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.NetworkUtils;
import com.a8.utils.UrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 注册——上送手机号，服务器向该号码发送验证码
 */
public class RegisterUpNumModel extends HttpModel {
	private String num;
	private boolean result;

	public RegisterUpNumModel(Context ctx, String num) {
		super(ctx, false, null, UrlUtils.getRegisterUpNumUrl(), "RegisterUpNumModel");
		this.num = num;
	}

	@Override
	public boolean postRequest() {
		boolean res = false;
		if (!NetworkUtils.isConn(context)) {
			setHttpData(false, HttpData.STATUS.ERROR_OF_NET);
		} else {// 网络连接可用
			res = super.postRequest();
		}
		return res;
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory
				.getHead(context, HeadFactory.HEAD_OF_OWN_BUSINESS);
		BodyOfRegisterUpNum body = new BodyOfRegisterUpNum();
		body.setNum(num);
		String reqdata = HttpProtocol.createPostData(context, head, body);
		Log.i(tag, reqdata);
		return reqdata;
	}

	/**
	 * Always returns true; read getResult for the outcome.
	 */
	@Override
	public boolean DoThing(InputStream is) {
		try {
			StringBuilder result = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = br.readLine();
			while (line != null) {
				result.append(line);
				line = br.readLine();
			}
			String str = result.toString();
			Log.i(tag, str);
			parseItem(str);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Success only when the integer "result" is 1; a missing key counts as failure.
	 */
	private void parseItem(String str) throws Exception {
		JSONObject jsonObject = JSON.parseObject(str);
		if (null != jsonObject && !jsonObject.isEmpty()) {
			result = jsonObject.getIntValue("result") == 1;
		} else {
			result = false;
		}
	}

	public boolean getResult() {
		return result;
	}

	public String getPhoneNum() {
		return num;
	}

}
