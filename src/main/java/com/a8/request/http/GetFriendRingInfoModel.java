/*
 * Asks the server for the tones set on a list of phone numbers. It builds one FriendToneInfo per
 * returned entry, each holding its own ToneInfo items. DoThing empties the inherited list, reads
 * the reply and calls parseItem. On success the model itself is posted to the handler, so the
 * caller receives it on the handler's thread. startIndex is never sent; it is only logged and
 * returned by getStartIndex.
 */
package com.a8.request.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.a8.data.FriendToneInfo;
import com.a8.data.ToneInfo;
import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfGetFriendRingInfo;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class GetFriendRingInfoModel extends HttpModel {
	
	private int startIndex = -1;
	private List<String> phoneNumList;
	private Handler handler;
	private boolean result;
	private String errorCode;
	
	
	public GetFriendRingInfoModel(Context context,int startIndex, List<String> phoneNumList, Handler handler) {
		super(context, false, null, UrlUtils.getGetFriendRingInfo(),"GetFriendRingInfoModel");
		this.startIndex = startIndex;
		this.phoneNumList = phoneNumList;
		this.handler = handler;
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory.getHead(context, HeadFactory.HEAD_OF_COLOR_RING);
		BodyOfGetFriendRingInfo body = new BodyOfGetFriendRingInfo();
		// Only the number list goes into the body; startIndex appears in the log line and nowhere
		// else.
		body.setNumList(phoneNumList);
		String s = HttpProtocol.createPostData(context, head, body);
		Log.i(tag,"index="+startIndex+";"+s);
		return s;
	}

	@Override
	public boolean DoThing(InputStream istr) {
		try {
			this.ClearData();
			StringBuilder str = new StringBuilder();
			String line;
            BufferedReader in = new BufferedReader(new InputStreamReader(istr));
            while ((line = in.readLine()) != null) {
                str.append(line);
            }
            String s = str.toString();
            Log.i(tag, s);
            this.parseItem(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	private void parseItem(String s) throws Exception {
		JSONObject jsonObject = JSON.parseObject(s);
		// An absent or empty reply fails with a fixed message string, and no handler message is
		// sent.
		if(jsonObject==null||jsonObject.isEmpty()){
		   this.result=false;
           this.errorCode="无返回值";
		   return ;
		}
        this.errorCode = jsonObject.getString("error_code");
        // "3001" fails without a handler message; any other code, or none, counts as success.
        if(errorCode!=null&&errorCode.equals("3001")){
            this.result=false;
            return;
        }
        this.result=true;
        this.errorCode=null;
		JSONArray ja = jsonObject.getJSONArray("result");
		if (ja != null) {
			for (int i = 0; i < ja.size(); i++) {
				JSONObject item = ja.getJSONObject(i);
				if (!item.isEmpty()) {
					FriendToneInfo friendRingInfo = new FriendToneInfo();
					friendRingInfo.setPhoneNum(item.getString("phone"));
					friendRingInfo.setResCode(item.getString("resCode"));
					friendRingInfo.setResMsg(item.getString("resMsg"));
					// ToneInfo may come as one object or as an array. Anything that is not a
					// JSONArray is read as a single object; otherwise each non-empty element
					// becomes a ToneInfo.
					if(!(item.get("ToneInfo") instanceof JSONArray)){
					    JSONObject ringItem = item.getJSONObject("ToneInfo");
		                if (ringItem != null && !ringItem.isEmpty()) {
		                    ToneInfo ringInfo = new ToneInfo();
		                    ringInfo.setListenAddress(ringItem.getString("tonePreListenAddress"));
		                    ringInfo.setPrice(ringItem.getIntValue("price"));
		                    ringInfo.setSingerName(ringItem.getString("singerName"));
		                    ringInfo.setToneID(ringItem.getString("toneID"));
		                    ringInfo.setToneName(ringItem.getString("toneName"));
		                    ringInfo.setToneValidDay(ringItem.getString("toneValidDay"));
		                    friendRingInfo.AddData(ringInfo);
		                }
					}else{
					    JSONArray jsonArray = item.getJSONArray("ToneInfo");
	                    if (jsonArray != null) {
	                        for(int j=0;j<jsonArray.size();j++){
	                            JSONObject ringItem = jsonArray.getJSONObject(j);
	                            // Null or empty elements are skipped, so the friend holds only
	                            // tones that carry data.
	                            if (ringItem == null||ringItem.isEmpty()) {
	                                continue;
	                            }
	                            ToneInfo ringInfo = new ToneInfo();
			                    ringInfo.setListenAddress(ringItem.getString("tonePreListenAddress"));
			                    ringInfo.setPrice(ringItem.getIntValue("price"));
			                    ringInfo.setSingerName(ringItem.getString("singerName"));
			                    ringInfo.setToneID(ringItem.getString("toneID"));
			                    ringInfo.setToneName(ringItem.getString("toneName"));
			                    ringInfo.setToneValidDay(ringItem.getString("toneValidDay"));
			                    friendRingInfo.AddData(ringInfo);
	                        }
	                   }
					}
					// The friend entry is added even when it holds no tones, for example when
					// ToneInfo is missing from the item.
					this.AddData(friendRingInfo);
				}
			}
		}
		// Reached only after the error checks pass and no exception is thrown, so the handler
		// hears only about successful parses.
		this.sendMyHandleMessage();
    }

    private void sendMyHandleMessage() {
        if (this.handler != null) {
            Message msg=new Message();
            // what is always 0 and obj is this model; nothing is sent when no handler was given.
            msg.what=0;
            msg.obj=this;
          this.handler.sendMessage(msg);
      }
    }
    
    public boolean getResult() {
        return this.result;
    }
	

	public int getStartIndex() {
		return startIndex;
	}

}
