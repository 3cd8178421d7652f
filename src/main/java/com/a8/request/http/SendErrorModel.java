package com.a8.request.http;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfSendError;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;
import com.a8.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 上送错误信息；返回内容不解析
 */
public class SendErrorModel extends HttpModel {
	private String errorCode;

	public SendErrorModel(Context ctx, String errorCode) {
		super(ctx, false, null, UrlUtils.getSendErrorInfo(), "SendErrorModel");
		this.errorCode = errorCode;
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory
				.getHead(context, HeadFactory.HEAD_OF_OWN_BUSINESS);
		BodyOfSendError body = new BodyOfSendError();
		body.setPhone(Utils.getPhoneNum(context));
		body.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		body.setManufa(Build.MANUFACTURER);
		body.setError(errorCode);
		String reqdata = HttpProtocol.createPostData(context, head, body);
		Log.i(tag, reqdata);
		return reqdata;
	}

}
