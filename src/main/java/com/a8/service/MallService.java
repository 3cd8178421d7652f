/*
 * Fetches mall data once per start on a worker thread through MallModel. The outcome is published
 * as a static state code that other classes poll with getMallState. After a completed request, a
 * "mall_view_receiver" broadcast with type 1 is sent. No broadcast follows a missing network, and
 * the service stops itself either way.
 */
package com.a8.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.a8.request.http.MallModel;
import com.a8.utils.NetworkUtils;

public class MallService extends Service{
	public static final int WAITING = 1;
	public static final int SUCCESS = 2;
	public static final int FAIL = 3;
	public static final int NETWORK_ERROR = 4;
	/**
	 * Static, so the state outlives the service instance; it is WAITING from onCreate until the
	 * worker thread writes SUCCESS, FAIL or NETWORK_ERROR.
	 */
	private static int mallState;
	private static boolean isGetMallInfoRuning = false;
	
	private Context context;
	
	public static int getMallState(){
		return mallState;
	}
	
	private static void setMallState(int tmpMallState){
		mallState = tmpMallState;
	}
	
	@Override
	public void onCreate() {
		context = this;
		setMallState(MallService.WAITING);
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		getMallInfo();
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
    private void getMallInfo(){
    	// The static flag skips a start that arrives while a fetch thread is still running.
    	// resetFlag clears it from outside.
    	if(isGetMallInfoRuning == false)	{
        	isGetMallInfoRuning = true;
    		setMallState(MallService.WAITING);    		
    		MallModel.getInstance(MallService.this).readWebStr(MallService.this);
    		new Thread() {
    			@Override
    			public void run() {
    				if (!NetworkUtils.isConn(context)) {
    					setMallState(MallService.NETWORK_ERROR);
    				} else {
    					// FAIL covers both a failed request and a request whose parsed result is
    					// false; only both succeeding gives SUCCESS.
    					if (MallModel.getInstance(context).postRequest()) {
    						if (MallModel.getInstance(context).getResult()) {
    							setMallState(MallService.SUCCESS);
    						} else {
    							setMallState(MallService.FAIL);
    						}
    					} else {
    						setMallState(MallService.FAIL);
    					}
    					Intent myIntent = new Intent();
    					myIntent.setAction("mall_view_receiver");
    					myIntent.putExtra("type", 1);
    					sendBroadcast(myIntent);
    				}
    				MallService.this.stopSelf();
    				isGetMallInfoRuning = false;
    			}
    		}.start();
    	}
    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public static void resetFlag(){
		setMallState(MallService.WAITING);
		isGetMallInfoRuning = false;
	}
}
