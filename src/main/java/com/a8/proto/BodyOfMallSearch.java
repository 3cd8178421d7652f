/*
 * Builds a search request body holding the key and a page value whose JSON name depends on the
 * IMSI from Utils.getImsi, which selects cpage, startNum or neither.
 */
package com.a8.proto;

import android.content.Context;

import com.a8.interfaces.ProtoBody;
import com.a8.utils.Utils;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class BodyOfMallSearch implements ProtoBody {
	private String key;
	/**
	 * Unlike the other paged bodies this one has no explicit default, so it starts at 0.
	 */
	private int cpage;
	public void setKey(String key){
		this.key = key;
	}
	
	public String getKey(){
		return key;
	}
	
	public void setCpage(int page){
		this.cpage = page;
	}
	
	public int getCpage(){
		return cpage;
	}
	@Override
	public Object getBody(Context ctx) {
		JSONObject bodyparam = null;
        if(ctx == null) {
            bodyparam = null;
        }
        else {
            try {
                bodyparam = new JSONObject();
                bodyparam.put("key", getKey());
                // isChinaMobile is tested first, so an IMSI accepted by both checks gets cpage; an
                // IMSI accepted by neither leaves only the key in the body.
                if (Utils.isChinaMobile(Utils.getImsi(ctx)))
                {
                	bodyparam.put("cpage", getCpage());
                }
                else if (Utils.isChinaTel(Utils.getImsi(ctx)))
                {
                	bodyparam.put("startNum", getCpage());
                }
            }
            catch(JSONException e) {
                bodyparam = null;
                e.printStackTrace();
            }
            
        }
        return bodyparam;
	}
}
