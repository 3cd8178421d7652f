/*
 * Recognises music from the microphone. The Gracenote SDK turns recorded audio into a fingerprint,
 * an HTTP request resolves the fingerprint to a title and artist, and an exact search looks for a
 * matching ring tone. Each start builds a new DistinguishClass attempt. Only the attempt currently
 * held in curDistinguishClass may deliver onStartedDistinguish and onEndDistinguish, so callbacks
 * from a replaced or stopped attempt are dropped. Each HTTP step runs on a new thread and hands
 * its finished model to a Handler, which starts the next step or ends the attempt.
 */
package com.a8.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.a8.data.Constants;
import com.a8.data.ToneInfo;
import com.a8.interfaces.OnDistinguishRingListener;
import com.a8.request.http.DistiRingOfLinkDuomiModel;
import com.a8.request.http.ExactSearchModel;
import com.a8.utils.HandleTools;
import com.a8.utils.StringUtils;
import com.a8.utils.Utils;
import com.gracenote.mmid.MobileSDK.GNConfig;
import com.gracenote.mmid.MobileSDK.GNFingerprintResult;
import com.gracenote.mmid.MobileSDK.GNFingerprintResultReady;
import com.gracenote.mmid.MobileSDK.GNOperations;

/**
 * 识别音乐模块
 *
 */
public class DistinguishRingModel {
	private Activity activity = null;
	private OnDistinguishRingListener distinguishListener = null;
	private DistinguishClass curDistinguishClass = null;
	/**
	 * Stays null when the activity is unavailable at construction or when GNConfig.init throws; in
	 * the throw case an init error is reported instead.
	 */
	private GNConfig config = null;
	
	String tag = "DistinguishRingModel";
	
	private DistinguishRingModel(){		
	}
	
	public DistinguishRingModel(Activity activity,OnDistinguishRingListener listener){
		this();
		
		this.activity = activity;
		this.distinguishListener = listener;
		init();
	}

	/**
	 * 初始化识别所需变量
	 */
	private void init(){
		if (Utils.isActivityAvailable(activity)) {
			try {
				//Gracenote音乐识别的key
				config = GNConfig.init("YOUR_GRACENOTE_CLIENT_ID",activity.getApplicationContext());
				config.setProperty("debugenabled", "0");
			} catch (Exception e) {
				Utils.sendError(activity, Constants.DISTIRING_INIT_EEROR);
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 开始识别音乐
	 */
	public void start(){
		// The previous attempt is stopped before the new one is created, so only one microphone
		// session exists at a time. It locks the same monitor as isAvailableObject.
		synchronized (this) {
			if (null != curDistinguishClass) {
				curDistinguishClass.stop();
				curDistinguishClass = null;
			}
			
			curDistinguishClass = new DistinguishClass();
		}
	};
	
	/**
	 * 停止识别,若已经识别完成,则不进行通知回调
	 */
	public void stop(){
		// After the attempt is cleared, any late result from it fails isAvailableObject, so the
		// listener gets no end notification.
		synchronized (this) {
			if (null != curDistinguishClass) {
				curDistinguishClass.stop();
				curDistinguishClass = null;
			}
		}		
	};
	
	/**
	 * One recognition attempt. Constructing it reports the recording start and begins
	 * fingerprinting from the microphone at once.
	 */
	class DistinguishClass{
		private GNFingerprintResultReady gnFingerprintResult = new GNFingerprintResultReady() {
			
			/**
			 * 识别回调
			 */
			@Override
			public void GNResultReady(GNFingerprintResult fingerprintResult) {
				// A null result, a gone activity or a stopped attempt all end as a failure. The
				// end callback reaches the listener only if this attempt is still current.
				if (null == fingerprintResult
						|| !Utils.isActivityAvailable(activity)
						|| isStop) {
					//当前Activity不存在,或者此实体已被停止
					onEndDistinguish(false,null);
					return;
				}
				
				// A general SDK failure ends quietly, while a search with no match also sends a
				// recognition error code.
				if (fingerprintResult.isFailure()) {
					Log.i(tag, "无法识别");
					onEndDistinguish(false,null);
				}else if (fingerprintResult.isFingerprintSearchNoMatchStatus()) {
					//无法识别
					Log.i(tag, "无法识别");
					Utils.sendError(activity, Constants.DISTIRING_DISTI_EEROR);
					onEndDistinguish(false,null);
				}else {
					//识别成功,连接多米音乐，进行艺人歌曲反查
					String fingerprinter = fingerprintResult.getFingerprintData();
					Log.i(tag, fingerprinter);
					// onStartedDistinguish fires only here, once a fingerprint exists, marking the
					// move from recording to lookup.
					onStartDistinguish();
					linkDuomiService(fingerprinter);
				}
			}
		};
		/**
		 * Set by stop() and checked in every later callback, so a stopped attempt never starts the
		 * next request in the chain.
		 */
		private boolean isStop = false;
		
		public DistinguishClass() {
			onStartRecord();
			GNOperations.fingerprintMIDStreamFromMic(gnFingerprintResult,config);
		};
		
		/**
		 * onStopDistinguish is sent whether or not this attempt is still current, unlike the start
		 * and end callbacks.
		 */
		public void stop(){
			GNOperations.cancel(gnFingerprintResult);
			if (null != distinguishListener) {
				distinguishListener.onStopDistinguish();
			}
			isStop = true;
		};
		
		/**
		 * 通过指纹连接多米音乐,进行艺人歌曲反查
		 */
		private void linkDuomiService(final String fingerprinter){
			// The Handler is bound to the thread that created it. The worker thread below passes
			// it the finished request model as msg.obj.
			Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (null == msg || msg.obj == null || isStop) {
						onEndDistinguish(false, null);
						return;
					}
					
					DistiRingOfLinkDuomiModel httpPost = (DistiRingOfLinkDuomiModel)msg.obj;
					if (httpPost != null 
							&& httpPost.getResult()) {
						//获取数据成功
						Log.i(tag, "MusicName = " + httpPost.getMusicName() + "; ArtistsName=" + httpPost.getArtistsName());
						// A successful lookup leads to a second request that searches for a ring
						// tone by the recognised title and artist.
						exactSearchColorRing(httpPost.getMusicName(), httpPost.getArtistsName());
					}else {
						//获取数据失败
						Utils.sendError(activity, Constants.DISTIRING_DUOMI_DATA_EEROR);
						onEndDistinguish(false, null);
					}
				}
			};
			
			new Thread(){
				@Override
				public void run() {
					DistiRingOfLinkDuomiModel httpPost = new DistiRingOfLinkDuomiModel();
					httpPost.postRequest(activity, fingerprinter);
					HandleTools.sendMessage(handler, httpPost);
				}
			}.start();
		}
		
		/**
		 * 根据艺人,歌曲名,搜索库搜索彩铃,确定已开通
		 * @param musicTitle
		 * @param artistsName
		 */
		private void exactSearchColorRing(final String musicTitle, final String artistsName){
			// An empty title or artist ends the attempt as a failure without searching.
			if (!Utils.isActivityAvailable(activity)
					|| isStop
					|| StringUtils.isEmpty(musicTitle)
					|| StringUtils.isEmpty(artistsName)) {
				onEndDistinguish(false, null);
				return;
			}
			
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (null == msg || msg.obj == null || isStop) {
						onEndDistinguish(false, null);
						return;
					}
					
					ExactSearchModel httpPost = (ExactSearchModel) msg.obj;
					// With no search match the result is still false, but the listener receives a
					// ToneInfo holding the recognised title and artist.
					if (httpPost != null
							&& httpPost.getResult()
							&& httpPost.getSearchResultRing() != null) {
						// 成功拿到匹配数据
						onEndDistinguish(true, httpPost.getSearchResultRing());
					} else {
						// 酷音匹配结果为空，则拼装匹配数据的信息
						ToneInfo toneInfo = new ToneInfo();
						toneInfo.setToneName(musicTitle);
						toneInfo.setSingerName(artistsName);
						onEndDistinguish(false, toneInfo);
					}
				}
			};
			
			new Thread() {
				@Override
				public void run() {
					ExactSearchModel searchModel = new ExactSearchModel(activity);
					searchModel.postRequest(musicTitle, artistsName);
					HandleTools.sendMessage(handler, searchModel);
				}
			}.start();
		}
		
		/**
		 * 判断当前对象是否可用
		 */
		private boolean isAvailableObject(){
			// Locks the outer instance, the same monitor used by start and stop, so the current
			// attempt cannot change during the check.
			synchronized (DistinguishRingModel.this) {
				if(curDistinguishClass != null
						&& curDistinguishClass == this){
					return true;
				}else {
					return false;
				}
			}
		}
		
		
		/**
		 * This callback is not gated by isAvailableObject because it runs inside the constructor,
		 * before curDistinguishClass has been set to this object.
		 */
		private void onStartRecord(){
			if (null != distinguishListener) {
				distinguishListener.onStartedRecord();
			}
		}
		
		private void onStartDistinguish(){
			if (isAvailableObject() 
					&& null != distinguishListener) {
				distinguishListener.onStartedDistinguish();
			}
		}
		
		private void onEndDistinguish(boolean result, ToneInfo toneInfo){
			if (isAvailableObject() 
					&& null != distinguishListener) {
				distinguishListener.onEndDistinguish(result, toneInfo);
			}
		}
		
	}
}
