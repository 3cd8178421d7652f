/*
 * Fetches a single default tone for the current user. The request carries only the common head.
 * The reply becomes at most one ToneInfo in the inherited list, which DoThing empties first.
 * result and errorCode tell callers whether the lookup succeeded.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.data.ToneInfo;
import com.a8.interfaces.ProtoHead;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GetDefRingModel extends HttpModel {
    
    private boolean result;
    private String errorCode;
    
    public GetDefRingModel(Context context) {
		super(context,false,null, UrlUtils.getQueryRingUrl(),"GetDefRingModel");
	}

	@Override
	public String createPostReqData() {
		ProtoHead head = HeadFactory.getHead(context,HeadFactory.HEAD_OF_COLOR_RING );
		// A null body is passed, so only the head goes into the post data.
		String s = HttpProtocol.createPostData(context, head, null);
		Log.i(tag, s);
		return s;
	}

	@Override
	public boolean DoThing(InputStream istr) {
		try {
            this.ClearData();
		    StringBuilder str = new StringBuilder();
            String line;
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(istr));
            // Lines are joined without separators, so line breaks in the reply are dropped before
            // parsing.
            while ((line = in.readLine()) != null) {
                str.append(line);
            }
            String s = str.toString();
            this.parseItem(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	
	private void parseItem(String s) throws Exception {
         JSONObject jsonObject=JSON.parseObject(s);
         // An absent or empty reply is a failure with a fixed message string as the error code.
         if(jsonObject==null||jsonObject.isEmpty()){
             this.result=false;
             this.errorCode="无返回值";
            return;
         }
         this.errorCode = jsonObject.getString("error_code");
         // Only "3001" counts as a failure here; any other code, or none at all, is treated as
         // success and errorCode is cleared.
         if(errorCode!=null&&errorCode.equals("3001")){
             this.result=false;
             return;
         }
         this.result=true;
         this.errorCode=null;
         JSONObject item=jsonObject.getJSONObject("ToneInfo");
         if(!item.isEmpty()){
             ToneInfo ringInfo=new ToneInfo();
             // The info field is left null; the other fields are copied from the reply's ToneInfo
             // object.
             ringInfo.setInfo(null);
             ringInfo.setListenAddress(item.getString("tonePreListenAddress"));
             ringInfo.setPrice(item.getIntValue("price"));
             ringInfo.setSingerName(item.getString("singerName"));
             ringInfo.setSingerNameLetter(item.getString("singerNameLetter"));
             ringInfo.setToneID(item.getString("toneID"));
             ringInfo.setToneName(item.getString("toneName"));
             ringInfo.setToneNameLetter(item.getString("toneNameLetter"));
             ringInfo.setToneType(item.getString("toneType"));
             ringInfo.setToneValidDay(item.getString("toneValidDay"));
             this.AddData(ringInfo);
         }
    }

    public boolean getResult() {
        return this.result;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

}
