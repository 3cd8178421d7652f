package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.BaseData;
import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfUpContact;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 上送通讯录号码变化
 */
public class UpContactModel extends HttpModel {
	private List<BaseData> list;
	private boolean allPhonesFlag;
	private boolean result;

	public UpContactModel(Context context, List<BaseData> list, boolean allPhonesFlag) {
		super(context, false, null, UrlUtils.getUpContactUrl(), "UpContactModel");
		this.list = list;
		this.allPhonesFlag = allPhonesFlag;
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory.getHead(context, HeadFactory.HEAD_OF_OWN_BUSINESS);
		BodyOfUpContact body = new BodyOfUpContact();
		body.setList(list);
		body.setAllPhonesFlag(allPhonesFlag);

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
			String msg = sb.toString();
			Log.i(tag, msg);
			parseItem(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Always true; callers check getResult.
		return true;
	}

	/**
	 * getIntValue gives 0 when result is missing, which is handled as failure.
	 */
	private void parseItem(String msg) throws Exception {
		JSONObject resultJson = JSON.parseObject(msg);
		if (resultJson != null && !resultJson.isEmpty()) {
			result = resultJson.getIntValue("result") == 1;
		} else {
			result = false;
		}
	}

	public boolean getResult() {
		return result;
	}

}
