package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfRegisterCheck;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;
import com.a8.utils.Utils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 检测当前SIM卡是否已注册
 */
public class RegisterCheckModel extends HttpModel {
	private boolean resultOfRegister;
	private String phoneNum;
	private String msgNum;
	private String prefix;
	private int firstRegisterWay;
	private int sendMsgFlag = 0;

	public RegisterCheckModel(Context ctx) {
		super(ctx, false, null, UrlUtils.getRegisterUrl(), "RegisterCheckModel");
	}

	/**
	 * 1表示已发送注册短信（短信注册的轮询），默认0
	 */
	public void setSendMsgFlag(int flag) {
		sendMsgFlag = flag;
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory
				.getHead(context, HeadFactory.HEAD_OF_OWN_BUSINESS);
		BodyOfRegisterCheck body = new BodyOfRegisterCheck();
		body.setPhoneNum(Utils.getPhoneNum(context));
		body.setSendMsgFlag(sendMsgFlag);
		String reqdata = HttpProtocol.createPostData(context, head, body);
		Log.i(tag, reqdata);
		return reqdata;
	}

	/**
	 * Always returns true; read getResultOfRegister for the outcome.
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
	 * "result" 1: registered, with the number in "phone". Otherwise not registered, with the SMS
	 * port "msgNum", the SMS prefix "prefix" and "firstRegisterWay".
	 */
	private void parseItem(String str) throws Exception {
		JSONObject jsonObject = JSON.parseObject(str);
		if (null != jsonObject && !jsonObject.isEmpty()) {
			if (jsonObject.getIntValue("result") == 1) {
				resultOfRegister = true;
				phoneNum = jsonObject.getString("phone");
			} else {
				resultOfRegister = false;
				msgNum = jsonObject.getString("msgNum");
				prefix = jsonObject.getString("prefix");
				firstRegisterWay = jsonObject.getIntValue("firstRegisterWay");
			}
		} else {
			resultOfRegister = false;
		}
	}

	public boolean getResultOfRegister() {
		return resultOfRegister;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getMsgNum() {
		return msgNum;
	}

	public String getPrefix() {
		return prefix;
	}

	public int getFirstRegisterWay() {
		return firstRegisterWay;
	}

}
