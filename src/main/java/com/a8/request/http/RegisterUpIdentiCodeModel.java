package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.HttpData;
import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfRegisterUpIdentiCode;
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
 * 注册——上送手机号与验证码
 */
public class RegisterUpIdentiCodeModel extends HttpModel {
	private String num;
	private String code;
	private String errorCode;

	public RegisterUpIdentiCodeModel(Context ctx, String num, String code) {
		super(ctx, false, null, UrlUtils.getRegisterUpIdentiCodeUrl(), "RegisterUpIdentiCodeModel");
		this.num = num;
		this.code = code;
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
		BodyOfRegisterUpIdentiCode body = new BodyOfRegisterUpIdentiCode();
		body.setNum(num);
		body.setCode(code);
		String reqdata = HttpProtocol.createPostData(context, head, body);
		Log.i(tag, reqdata);
		return reqdata;
	}

	/**
	 * Always returns true; read getErrorCode for the outcome.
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
	 * "error_code" "0000" means registered; other codes are compared by the caller.
	 */
	private void parseItem(String str) throws Exception {
		JSONObject jsonObject = JSON.parseObject(str);
		if (null != jsonObject && !jsonObject.isEmpty()) {
			errorCode = jsonObject.getString("error_code");
		} else {
			errorCode = null;
		}
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getPhoneNum() {
		return num;
	}

}
