/*
 * Shuts the app down in a fixed order. It stops the background services, saves the opened-ring
 * state list, sends a quit request on a background thread, releases the singleton models and image
 * cache, and resets the static flags. The state list is written before resetAllData releases
 * UserModel, so the data it saves is still present.
 */
package com.a8.model;

import android.content.Context;
import android.content.Intent;

import com.a8.request.http.GetMallListModel;
import com.a8.request.http.GetMallRecomModel;
import com.a8.request.http.RecomendRandomRingModel;
import com.a8.request.http.RecomendRingModel;
import com.a8.request.http.UserQuitModel;
import com.a8.service.ColorRingService;
import com.a8.service.ContactsService;
import com.a8.service.RecomRingService;
import com.a8.view.FloatLinkWayView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 退出模块；包括【释放所有数据，置所有Flag，结束所有Service】
 *
 */
public class ExitModel {
	public static void endFunc(Context context){
		//停止所有服务
		stopAllService(context);
		
		//保存常用数据(开通铃声列表)
		UserModel.getInstance(context).getStateListModel().writeJson(context, "stateList.json");
		
		//一键退出接口
		new Thread(){
			@Override
			public void run() {
				// The quit request runs on its own thread so endFunc does not wait for the
				// network, and its result is not used.
				UserQuitModel userQuitModel = new UserQuitModel(context);
				userQuitModel.postRequest();
			}
		}.start();
		
		//释放所有数据
		resetAllData(context);
		//置所有Flag
		resetAllFlag();
		
	}
	
	private static void stopAllService(Context context){
		// A null context only skips stopping the services; the other steps in endFunc still run.
		if (context != null) {
			 //关闭同步服务
	        Intent intentOfColorRingService = new Intent(context,
	        		ColorRingService.class);
	        context.stopService(intentOfColorRingService);
	        
	        Intent intentOfContactService = new Intent(context,
	        		ContactsService.class);
	        context.stopService(intentOfContactService);
	        
	        //停止推荐铃音service
	        Intent mIntentOfRecomRingService = new Intent(context, RecomRingService.class);
	        context.stopService(mIntentOfRecomRingService);
		}
	}
	
	/**
	 * Each releaseObject or reset drops a cached singleton, so the next getInstance builds a fresh
	 * one. The image loader's thread pool is stopped and its memory cache is emptied.
	 */
	private static void resetAllData(Context context){
		//重置config类
    	ConfigModel.getInstance(context).releaseObject();
    	
    	//重置于通讯录操作相关的类中的数据
    	ContactModel.getInstance().releaseObject();
    	
    	//重置数据交换类
    	DataModel.resetInstance();
    	
    	//重置浮窗
    	FloatLinkWayView.clearInstance();
    	
    	//重置推荐铃音类
    	RecomendRingModel.getInstance(context).releaseObject();
    	
    	//重置UserModel
    	UserModel.getInstance(context).releaseObject();
    	
    	//重置随机推荐类
    	RecomendRandomRingModel.getInstance(context).releaseObject();
    	
    	//重置好友彩铃列表
    	FriendsOpenRingInfoModel.getInstance().releaseObject();
    	
    	//重置在线商城列表
    	GetMallListModel.getInstance(context).releaseObject();
    	
    	//重置商城推荐
    	GetMallRecomModel.getInstance(context).releaseObject();
    	
    	//停止imageloader线程池
    	ImageLoader.getInstance().stop();
    	//清空imageloader内存缓存
    	ImageLoader.getInstance().clearMemoryCache();
	}
	
	private static void resetAllFlag(){
		// Puts the registration status back to INITING and clears the saved registration values.
		DeviceModel.resetFlag();
		ColorRingService.resetFlag();
		ContactsService.resetFlag();
		RecomRingService.resetFlag();
	}
}
