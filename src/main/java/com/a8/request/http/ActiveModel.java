/*
 * Activation request. The POST data holds only the own-business header with a null body;
 * HttpProtocol builds it and it is logged before being returned.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.interfaces.ProtoHead;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;

/**
 * 向api提交imsi等信息激活软件。
 * 
 * 
 */
public class ActiveModel extends HttpModel {

	public ActiveModel(Context ctx) {
		super(ctx, false, null, UrlUtils.getActiveUrl(), "ActiveModel");
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory
				.getHead(context, HeadFactory.HEAD_OF_OWN_BUSINESS);
		String reqdata = HttpProtocol.createPostData(context, head, null);
		Log.i(tag, reqdata);
		return reqdata;
	}

}
