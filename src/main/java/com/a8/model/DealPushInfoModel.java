/*
 * Parses one JSON push message into a QtContactData holding the phone, state, continue_time and
 * the local receive time, and keeps it as the only item in this list.
 */
package com.a8.model;

import android.util.Log;

import com.a8.data.QtContactData;
import com.a8.data.StateEnum;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

// 处理通话状态变更推送信息
public class DealPushInfoModel extends BaseModel {
    public DealPushInfoModel() {
        tag = "DealPushInfoModel";
    }

    // 处理推送信息，解析失败时只打印异常，始终返回true
    public boolean DoThingForPush(String pushInfo) {
        try {
            // The list is cleared first, so it is left empty when parsing fails.
            ClearData();
            Log.i(tag, pushInfo);
            this.parseItem(pushInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void parseItem(String pushInfo) throws Exception {
        JSONObject json = JSON.parseObject(pushInfo);

        if (null != json && !json.isEmpty()) {
            QtContactData qtData = new QtContactData();
            qtData.setPhoneNum(json.getString("phone"));
            // getIntValue gives 0 when "state" is missing, so the state is then looked up at index
            // 0.
            qtData.setState(StateEnum.getEnumByIndex(json.getIntValue("state")));
            qtData.setContinueTime(json.getLong("continue_time"));
            qtData.setSysTime(System.currentTimeMillis());
            AddData(qtData);
        }
    }
}
