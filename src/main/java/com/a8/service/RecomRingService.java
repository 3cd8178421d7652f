/*
 * Loads the recommended ring list once per start on a worker thread through RecomendRingModel. It
 * publishes the outcome as a static state code read by getRecomState. After a completed request, a
 * "set_colorring_act_receive" broadcast with no extras is sent. With no network, no broadcast is
 * sent, and the service always stops itself at the end.
 */
package com.a8.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.a8.request.http.RecomendRingModel;
import com.a8.utils.NetworkUtils;

public class RecomRingService extends Service {
	public static final int WAITING = 1;
	public static final int SUCCESS = 2;
	public static final int FAIL = 3;
	public static final int NETWORK_ERROR = 4;
	/**
	 * Static, so callers can read it after the service stops; onCreate and resetFlag set it back
	 * to WAITING.
	 */
	private static int recomState;
	private static boolean isGetRecomRingRuning = false;
	
	private Context context;
	
	public static int getRecomState(){
		return recomState;
	}
	
	private static void setRecomState(int tmpRecomState){
		recomState = tmpRecomState;
	}
	
	@Override
	public void onCreate() {
		context = this;
		setRecomState(RecomRingService.WAITING);
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		getRecomRing();
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
    private void getRecomRing(){
    	// A start arriving while a fetch thread is still running is ignored until the thread
    	// clears the flag or resetFlag is called.
    	if(isGetRecomRingRuning == false)	{
    		isGetRecomRingRuning = true;
    		setRecomState(RecomRingService.WAITING); 
    		new Thread() {
    			@Override
    			public void run() {
    				if (!NetworkUtils.isConn(context)) {
    					setRecomState(RecomRingService.NETWORK_ERROR);
    				} else {
    					// The request is always posted with "-1"; a failed request and a false
    					// result both end in FAIL.
    					if (RecomendRingModel.getInstance(context).postRequest("-1")) {
    						if (RecomendRingModel.getInstance(context).getResult()) {
    							setRecomState(RecomRingService.SUCCESS);
    						} else {
    							setRecomState(RecomRingService.FAIL);
    						}
    					} else {
    						setRecomState(RecomRingService.FAIL);
    					}
    					Intent myIntent = new Intent();
    					myIntent.setAction("set_colorring_act_receive");
    					sendBroadcast(myIntent);
    				}
    				RecomRingService.this.stopSelf();
    				isGetRecomRingRuning = false;
    			}
    		}.start();
    	}
    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public static void resetFlag(){
		setRecomState(RecomRingService.WAITING);
		isGetRecomRingRuning = false;
	}
}
