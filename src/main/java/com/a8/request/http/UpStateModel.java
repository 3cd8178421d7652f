package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.StateData;
import com.a8.data.StateEnum;
import com.a8.interfaces.ProtoHead;
import com.a8.model.UserModel;
import com.a8.proto.BodyOfUpState;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 上送用户当前状态
 */
public class UpStateModel extends HttpModel {
	private boolean result;

	public UpStateModel(Context context) {
		super(context, false, null, UrlUtils.getUpStateUrl(), "UpStateModel");
	}

	/**
	 * Sends the user's current state, its remaining seconds and ring, and the ring of the DEFAULT
	 * state.
	 */
	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory.getHead(context, HeadFactory.HEAD_OF_OWN_BUSINESS);
		BodyOfUpState body = new BodyOfUpState();
		UserModel userModel = UserModel.getInstance(context);
		StateData stateData = userModel.getUserData().getStateData(context);
		if (stateData != null) {
			body.setStateIndex(StateEnum.EnumToIndex(stateData.getStateType()));
			body.setContinueTime(stateData.getRemainTime());
			body.setMusicId(stateData.getCurStateRing());
		}
		StateData defStateData = userModel.getStateListModel().getItemByState(StateEnum.STATE_TYPE.DEFAULT);
		if (defStateData != null) {
			body.setDefMusicId(defStateData.getCurStateRing());
		}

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
