package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfUserQuit;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;
import com.a8.utils.mConfig;

/**
 * 用户退出，上送本次使用时长（秒）；返回内容不解析
 */
public class UserQuitModel extends HttpModel {

	public UserQuitModel(Context ctx) {
		super(ctx, false, null, UrlUtils.getUserQuitUrl(), "UserQuitModel");
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory
				.getHead(context, HeadFactory.HEAD_OF_OWN_BUSINESS);
		BodyOfUserQuit body = new BodyOfUserQuit();
		// mConfig.startTime is set when the main screen starts.
		body.setUseTime((System.currentTimeMillis() - mConfig.startTime) / 1000);
		String reqdata = HttpProtocol.createPostData(context, head, body);
		Log.i(tag, reqdata);
		return reqdata;
	}

}
