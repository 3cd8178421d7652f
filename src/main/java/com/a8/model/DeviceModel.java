/*
 * Decides at startup whether this device must register, by comparing the saved record in
 * registeredData.json with the current SIM's IMSI and, when they differ or no record exists,
 * asking the server. needRegister ends with exactly one RESULT in the static result field, which
 * callers read through getResult. msgNum, prefix and firstRegisterWay are filled only when the
 * server says registration is needed. parseJson and writeJson both overwrite
 * registeredDataForPush, so it follows the latest file read or write. resetFlag returns all of
 * this static state to its starting values.
 */
package com.a8.model;

import android.content.Context;
import android.util.Log;

import com.a8.data.RegisteredData;
import com.a8.request.http.RegisterCheckModel;
import com.a8.utils.NetworkUtils;
import com.a8.utils.StringUtils;
import com.a8.utils.Utils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class DeviceModel {
	private static String msgNum = null;
	private static String prefix = null;
	private static String tag = "DeviceModel";
	
	private static int firstRegisterWay = 0;
	/**
	 * Set to null whenever parseJson finds no usable record, because parseJson assigns it on every
	 * call.
	 */
	public static RegisteredData registeredDataForPush = null; //用于服务中推送
	
	/**
	 * Stays INITING only while needRegister runs; every path through needRegister replaces it with
	 * a final value.
	 */
	private static RESULT result = RESULT.INITING;
	private static void setResult(RESULT tmpResult){
		result = tmpResult;
	}
	
	public static RESULT getResult(){
		return result;
	}
	
	/**
	 * Called from ExitModel.resetAllFlag so that the next needRegister starts from empty
	 * registration data.
	 */
	public static void resetFlag(){
		setResult(RESULT.INITING);
		msgNum = null;
		prefix = null;
		firstRegisterWay = 0;
	}
	
	public static void needRegister(final Context context){
		setResult(RESULT.INITING);
		
		boolean needRegister = false;
		RegisteredData registeredData = null;
		// Null here means the file is empty or could not be parsed, and either case is treated as
		// an unregistered device.
		registeredData = parseJson(context,"registeredData.json");
		if (registeredData == null) {//本地无设备信息
			needRegister = true;
		}else {
			// Without a SIM the app closes before the IMSI comparison, and the null check keeps
			// equals from being called on a missing IMSI.
			if (Utils.getImsi(context) == null || Utils.getProviderName(Utils.getImsi(context)).equals("无效卡")) {
				//当前无sim卡
				setResult(RESULT.CLOSE_APP_BY_NO_SIM);
				return;
			}
			
			// A different SIM makes the cached contact files belong to the old number, so they are
			// emptied and registration is forced.
			if (!Utils.getImsi(context).equals(registeredData.getImsi())) {
				DataModel.getInstance(context).writeAndSynFile("contactVersion.json", ""); 
				DataModel.getInstance(context).writeAndSynFile("contactNumber.json", "");
				needRegister = true;
			}
		}
			
		
		if (needRegister) {
			// This repeats the SIM check for the case where no saved record existed and the branch
			// above was skipped.
			if (Utils.getImsi(context) == null || Utils.getProviderName(Utils.getImsi(context)).equals("无效卡")) {
				//当前无sim卡
				setResult(RESULT.CLOSE_APP_BY_NO_SIM);
				return;
			}
			
			//注册
			if (NetworkUtils.isConn(context)) {
				RegisterCheckModel RCModel = new RegisterCheckModel(context);
				// A failed request means a network error. If the request succeeds and the SIM is
				// already known to the server, the record is saved locally; otherwise the data
				// needed for the registration step is kept.
				if (RCModel.postRequest()) {
					if (RCModel.getResultOfRegister()) {
						//已注册
						setResult(RESULT.UNNEED_REGISTER);
						// The record is saved with the current IMSI, so on the next launch the
						// comparison matches and the network step is skipped.
						saveRegisteredData(context, RCModel.getPhoneNum(), Utils.getImsi(context));
					}else {
						//需注册
						setResult(RESULT.NEED_REGISTER);
						msgNum = RCModel.getMsgNum();
						prefix = RCModel.getPrefix();
						firstRegisterWay = RCModel.getFirstRegisterWay();
					}
				}else {
					//网络错误
					setResult(RESULT.CLOSE_APP_BY_NET_ERROR);
				}
			}else {
				//网络错误
				setResult(RESULT.CLOSE_APP_BY_NET_ERROR);
			}
		}else {
			//已注册
			setResult(RESULT.UNNEED_REGISTER);
		}	
		
	}
	
	/**
	 * Reads the file through DataModel and maps imei, imsi and phoneNum into a RegisteredData. A
	 * missing key becomes a null field; for example, {"imsi":"x"} yields a record whose imei and
	 * phoneNum are null. An empty object or a parse exception gives null.
	 */
	private static RegisteredData parseJson(Context context,String fileName){
		RegisteredData registeredData = null;
		
		String jsonData = DataModel.getInstance(context).readAndSynFile(fileName);
		Log.i(tag, ""+jsonData);
		try {
			JSONObject alarmInfoJson = JSON.parseObject(jsonData);
			if (null != alarmInfoJson && !alarmInfoJson.isEmpty()) {
				registeredData = new RegisteredData();
				registeredData.setImei(alarmInfoJson.getString("imei"));
				registeredData.setImsi(alarmInfoJson.getString("imsi"));
				registeredData.setPhoneNum(alarmInfoJson.getString("phoneNum"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			registeredData = null;
		}
		registeredDataForPush = registeredData;
		return registeredData;
	}
	
	public static void saveRegisteredData(Context context,String phoneNum,String imsi){
		RegisteredData registeredData = new RegisteredData();
		registeredData.setImei(Utils.getImei(context));
		registeredData.setImsi(imsi);
		registeredData.setPhoneNum(phoneNum);
		
		writeJson(context, "registeredData.json", registeredData);
	}
	
	
	/**
	 * Fields that are null are left out of the JSON, so they read back as null in parseJson. The
	 * method returns false only for an empty file name or null data; it does not check the write's
	 * outcome.
	 */
	private static boolean writeJson(Context context,String fileName,RegisteredData registeredData){
		boolean result = false;
		
		if (!StringUtils.isEmpty(fileName) && registeredData != null) {
			registeredDataForPush = registeredData;
			
			JSONObject mainInfoJson = new JSONObject();
			if(null != registeredData.getImei()){
				mainInfoJson.put("imei", registeredData.getImei());
			}
			if(null != registeredData.getImsi()){
				mainInfoJson.put("imsi", registeredData.getImsi());
			}
			if(null != registeredData.getPhoneNum()){
				mainInfoJson.put("phoneNum", registeredData.getPhoneNum());
			}
			
			DataModel.getInstance(context).writeAndSynFile(fileName, mainInfoJson.toJSONString());
			result = true;
		}
		
		return result;
	}
	
	public static String getMsgNum() {
		return msgNum;
	}

	public static String getPrefix() {
		return prefix;
	}
	
	public static int getFirstRegisterWay() {
		return firstRegisterWay;
	}
	
	public enum RESULT{
		INITING,				//初始化中
		CLOSE_APP_BY_NET_ERROR,	//网络异常
		CLOSE_APP_BY_NO_SIM,	//无卡
		NEED_REGISTER,			//需要注册
		UNNEED_REGISTER,		//免注册
	}
}
