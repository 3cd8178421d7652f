/*
 * Looks up ordering details for one tone. The body sends the music id and the isSearch flag. The
 * reply sets result, resCode, resMsg, price and toneValidDay, which callers read through getters.
 * DoThing empties the inherited list, and parseItem adds nothing to it. Each failure path clears
 * every detail field, so no value from an earlier lookup survives.
 */
package com.a8.request.http;

import android.content.Context;
import android.util.Log;

import com.a8.interfaces.ProtoHead;
import com.a8.proto.BodyOfGetRingInfo;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.a8.utils.UrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GetRingInfoModel extends HttpModel {
    private String musicId;
    private int isSearch;
    private boolean result;
    private String toneValidDay;
    private int price;
    private String resCode;
    private String resMsg;
    private String errorCode;

    public GetRingInfoModel(Context context, String musicId, int isSearch) {
        super(context, false, null, UrlUtils.getGetRingInfoUrl(), "GetRingInfoModel");
        this.musicId = musicId;
        this.isSearch = isSearch;
    }

    @Override
    public String createPostReqData() {
        ProtoHead head = HeadFactory.getHead(context, HeadFactory.HEAD_OF_COLOR_RING);
        BodyOfGetRingInfo body = new BodyOfGetRingInfo();
        body.setMusicId(musicId);
        body.setIsSearch(isSearch);
        String s = HttpProtocol.createPostData(context, head, body);
        Log.i(tag, s);
        return s;
    }

    @Override
    public boolean DoThing(InputStream istr) {
        try {
            this.ClearData();
            StringBuilder str = new StringBuilder();
            String line;
            // Reply lines are concatenated without line breaks before parsing.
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
        // An absent or empty reply fails with a fixed message string as errorCode, and all details
        // reset to null or 0.
        if (jsonObject == null || jsonObject.isEmpty()) {
            this.result = false;
            this.errorCode = "无返回值";
            this.resCode = null;
            this.resMsg = null;
            this.price = 0;
            this.toneValidDay = null;
            return;
        }
        this.errorCode = jsonObject.getString("error_code");
        // "3001" fails with that code kept in errorCode; any other code, or none, is a success.
        if (errorCode != null && errorCode.equals("3001")) {
            this.result = false;
            this.resCode = null;
            this.resMsg = null;
            this.price = 0;
            this.toneValidDay = null;
            return;
        }
        this.result = true;
        this.errorCode = null;
        // resCode and resMsg are read from the top level of the reply, not from ToneInfo.
        this.resCode =jsonObject.getString("resCode");
        this.resMsg = jsonObject.getString("resMsg");
        // A missing or empty "ToneInfo" leaves price and validity cleared.
        this.price = 0;
        this.toneValidDay = null;
        JSONObject item = jsonObject.getJSONObject("ToneInfo");
        if (item != null && !item.isEmpty()) {
            this.toneValidDay=item.getString("toneValidDay");
            // Read as an int, so a missing price yields 0.
            this.price=item.getIntValue("price");
        }
    }

    public boolean getResult() {
        return this.result;
    }

    /**
     * @return the resCode
     */
    public String getResCode() {
        return resCode;
    }

    /**
     * @return the resMsg
     */
    public String getResMsg() {
        return resMsg;
    }

    public String getToneValidDay() {
        return this.toneValidDay;
    }

    public int getPrice() {
        return this.price;
    }

}
