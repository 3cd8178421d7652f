package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.a8.interfaces.ProtoHead;
import com.alibaba.fastjson.JSONObject;

/**
 * 请求数据封装：{"head":协议头,"body":协议体}
 * The text is plain JSON; a null head or body (or a part that returns null) is left out, so the
 * result is at least "{}" and never null.
 */
public class HttpProtocol {

	public static String createPostData(Context context, ProtoHead head, ProtoBody body) {
		// Ordered, so "head" comes before "body".
		JSONObject json = new JSONObject(true);
		Object headObj = head != null ? head.getHead() : null;
		if (headObj != null) {
			json.put("head", headObj);
		}
		Object bodyObj = body != null ? body.getBody(context) : null;
		if (bodyObj != null) {
			json.put("body", bodyObj);
		}
		return json.toJSONString();
	}
}
