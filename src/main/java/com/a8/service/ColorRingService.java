/*
 * Checks the color-ring service on a background thread and records the outcome in the static
 * QueryState, which other code reads through getQueryState. The worker checks the network,
 * initialises the carrier SDK, checks that the service is open, then loads the user's ring store.
 * Each path ends by stopping the service and clearing isFuncRuning. A start with type AGAIN_LOAD
 * first broadcasts to the ring view. resetFlag lets outside code clear the guard and the state.
 */
package com.a8.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.a8.data.Constants;
import com.a8.data.UserData;
import com.a8.model.UserModel;
import com.a8.request.http.QueryRingModel;
import com.a8.utils.ColorRingUtils;
import com.a8.utils.NetworkUtils;
import com.a8.utils.Utils;
import com.qc.cmsc.cmmusic.init.QCInitCmmInterface;

public class ColorRingService extends Service{//彩铃服务
	public static final int WAITING = 1;
	public static final int SUCCESS = 2;
	public static final int FAIL = 3;
	public static final int NEED_OPEN = 4;
	public static final int NETWORK_ERROR = 5;
	/**
	 * Holds one of WAITING, SUCCESS, FAIL, NEED_OPEN or NETWORK_ERROR. It is written from the
	 * worker thread, and by a successful open of the service.
	 */
	private static int QueryState;//开启彩铃服务后是否完成
	public static final String AGAIN_LOAD = "againLoad";
	/**
	 * Static guard shared across starts; it is cleared by the worker when it finishes or by
	 * resetFlag.
	 */
	private static boolean isFuncRuning = false;
	private Context context;

	public static int getQueryState() {
		return QueryState;
	}

	public static void setQueryState(int tmpQueryState) {
		QueryState = tmpQueryState;
	}
	
	@Override
	public void onCreate() {
		this.context = this;
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		String type = null;
		if(intent != null && intent.getExtras() != null){
			type = (String)intent.getExtras().getString("type");
		}
		func(type);
		Log.i("ColorRingService", "onStart ,intent = " + intent);
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void func(String type){
		// A start while a check is running is ignored, so only one worker runs at a time.
		if(isFuncRuning){
			return;
		}
		isFuncRuning = true;
		// Set before the thread starts, so anyone polling sees WAITING at once.
		setQueryState(WAITING);
		if(type != null && type.equals(AGAIN_LOAD)){
			sendBroadcastToRingView();
		}
		new Thread() {
			@Override
			public void run() {
				boolean isConn = NetworkUtils.isConn(context);
				if(!isConn){
					setQueryState(NETWORK_ERROR);
				}
				else if(init()){
					if(ColorRingUtils.checkOpenRing(context)){
						if(qureyRingStroe()){
							setQueryState(SUCCESS);
						}
						else{
							setQueryState(FAIL);
						}
					}
					else{
						setQueryState(NEED_OPEN);
					}
				}
				else{
					setQueryState(FAIL);
				}
				ColorRingService.this.stopSelf();
				isFuncRuning = false;
			}
		}.start();
	}
	
	private void sendBroadcastToRingView(){
		Intent myIntent = new Intent();
		myIntent.setAction("ring_view_receiver");
		myIntent.putExtra("type", 1);
		this.sendBroadcast(myIntent);
	}
	
	private boolean init(){
		boolean b = true;
		// SDK setup runs only when Utils.isChinaMobile accepts the IMSI; any other IMSI returns
		// true with no work.
		if (Utils.isChinaMobile(Utils.getImsi(context))) {
			if (!QCInitCmmInterface.initCheck(context)) {// 进行初始化检查，结果为true说明初始化成功
				// 根据结果中的返回值判定初始化是否成功。
				if (!"0".equals(QCInitCmmInterface.initCmmEnv(context).get("code"))) {
					b = false;
				}
			}
		} 
		else if (Utils.isChinaTel(Utils.getImsi(context))) {
		}
		return b;
	}
	
	/**
	 * Returns true when the query succeeds, or when the reply code is QUERY_RING_HAVE_NO_RINGS, in
	 * which case nothing is stored. On success it stores the ring list and sets the default ring
	 * if it is found. It then broadcasts "set_colorring_act_receive". Any other outcome returns
	 * false.
	 */
	private boolean qureyRingStroe(){
		boolean b = true;
		QueryRingModel queryRingModel = null;
		if(queryRingModel == null){
			queryRingModel = new QueryRingModel(context);
		}
		if(queryRingModel.postRequest()){
			if(queryRingModel.getResult()){
				if(Constants.SUCCESS.equals(queryRingModel.getResCode())){
					UserData userData = UserModel.getInstance(this).getUserData();
					userData.setAllRingStore(queryRingModel.getModelList());
					
					if(userData.findRingById(queryRingModel.getDefRingId()) != null){//默认彩铃存在才取出彩铃
						UserModel.getInstance(this).getUserData().getStateData(context).setCurStateRing(queryRingModel.getDefRingId());
						UserModel.getInstance(this).getUserData().setServiceRecordStateData(queryRingModel.getDefRingId());
					}
					Intent myIntent = new Intent();
					myIntent.setAction("set_colorring_act_receive");
					
					this.sendBroadcast(myIntent);
				}
				else if(Constants.QUERY_RING_HAVE_NO_RINGS.equals(queryRingModel.getResCode())){
				}
				else{
					b = false;
				}
			}
			else{
				b = false;
			}
		}
		else{
			b = false;
		}
		return b;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Puts the state back to WAITING and lets the next start run a new check.
	 */
	public static void resetFlag(){
		setQueryState(WAITING);
		isFuncRuning = false;
	}
}
