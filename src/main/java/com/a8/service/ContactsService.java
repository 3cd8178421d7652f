/*
 * Keeps the phone contact list loaded and, when the config allows it, uploads changed contacts and
 * fetches contact states. The static progress, read through getProgress, reports WAITING, SUCCESS,
 * FAIL or NETWORK_ERROR. Phone contacts are loaded on the calling thread. The upload and state
 * request then run on a worker thread. A successful state request is handed to the handler, which
 * applies the states. Every path stops the service and clears isFuncRuning. A start with type
 * AGAIN_LOAD first broadcasts to the contact view.
 */
package com.a8.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.a8.data.ConfigData;
import com.a8.model.ConfigModel;
import com.a8.model.ContactModel;
import com.a8.model.ContactOfPhoneModel;
import com.a8.model.ContactOfQtModel;
import com.a8.model.MonitorContactModel;
import com.a8.request.http.GetStateModel;
import com.a8.request.http.UpContactModel;
import com.a8.utils.ContactsUtils;
import com.a8.utils.NetworkUtils;

public class ContactsService extends Service{
	private Context context;
	public static final int WAITING = 1;
	public static final int SUCCESS = 2;
	public static final int FAIL = 3;
	public static final int NETWORK_ERROR = 4;
	private static int progress;//开启通讯录服务后是否完成
	public static final String AGAIN_LOAD = "againLoad";
	/**
	 * Static, so recorded contact changes outlive a single service instance until resetFlag
	 * releases them.
	 */
	private static MonitorContactModel MCModel = null;
	private static boolean isFuncRuning = false;
	private GetStateModel getStateModel;
	public static int getProgress() {
		return progress;
	}
	private static void setProgress(int tmpProgress) {
		progress = tmpProgress;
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
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void func(String type){
		// A start while a run is in progress is ignored.
		if(isFuncRuning){
			return;
		}
		isFuncRuning = true;
		setProgress(WAITING);
		if(type != null && type.equals(AGAIN_LOAD)){
			sendBroadcastToContactView();
		}
		// Runs before the worker starts, so the phone model is filled before upCotact compares
		// counts.
		initContact();
		new Thread() {
			@Override
			public void run() {
				statiContactChange();
				//当允许自动上传通讯录时
				ConfigData configData = ConfigModel.getInstance(context).getConfigData();
				if(configData != null && configData.getAllowUpContact()){
					boolean isConn = NetworkUtils.isConn(context);
					if (isConn) {
						upCotact();
						// The upload's outcome is not checked; progress depends only on the state
						// request.
						boolean result = getContactState();
						if(result){
							// The handler is created with the service, so the state update runs on
							// the thread that created the service.
							handler.sendEmptyMessage(1);
						}
						else{
							setProgress(FAIL);
							ContactsService.this.stopSelf();
							isFuncRuning = false;
						}
					}
					else{
						setProgress(NETWORK_ERROR);
						ContactsService.this.stopSelf();
						isFuncRuning = false;
					}
				}
				else{
					// With uploading disabled or no config, progress is left at WAITING.
					ContactsService.this.stopSelf();
					isFuncRuning = false;
				}
			}
		}.start();
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			ContactOfQtModel contactOfQtModel = (ContactOfQtModel)ContactModel.getInstance().getContactModel(ContactModel.Model_TYPE.QT_MODEL);
			contactOfQtModel.ClearData();//下次需要时再去服务端cotact
			//修改碎片化用户状态并且保存到本地
			ContactsUtils.upContactsState(getStateModel,context);
			
			// The run counts as SUCCESS only after the fetched states have been applied.
			setProgress(SUCCESS);
			ContactsService.this.stopSelf();
			isFuncRuning = false;
		};
	};
	
	private void sendBroadcastToContactView(){
		Intent myIntent = new Intent();
		myIntent.setAction("contact_view_receiver");
		myIntent.putExtra("type", 1);
		this.sendBroadcast(myIntent);
	}
	
	//初始化手机通讯录
	private void initContact(){
		ContactOfPhoneModel coModel = (ContactOfPhoneModel) ContactModel.getInstance().getContactModel(ContactModel.Model_TYPE.PHONE_MODEL);
		// Loads only when the list is empty, so later starts reuse the cached contacts.
		if(coModel.Count() == 0){
			coModel.getPhoneContacts(context);
		}
	}
	
	private void statiContactChange(){
		if(MCModel == null){
			MCModel = new MonitorContactModel(context);
		}
	}
	
	private MonitorContactModel getMCModel(){
		return MCModel;
	}
	
	private void upCotact(){
		MonitorContactModel mcModel = getMCModel();
		// Nothing is sent when no contact changes are recorded.
		if(mcModel != null && mcModel.Count() > 0){
			boolean allPhonesFlag =false;
			ContactOfPhoneModel contactModel = (ContactOfPhoneModel)ContactModel.getInstance().getContactModel(ContactModel.Model_TYPE.PHONE_MODEL);
			// For example, 120 recorded changes against 100 phone contacts sets the flag, as does
			// 100 against 100.
			if(mcModel.Count() >= contactModel.Count()){
				allPhonesFlag = true;
			}
			UpContactModel upContactModel = new UpContactModel(context,mcModel.getModelList(),allPhonesFlag);
			boolean isAuth = upContactModel.postRequest();
			if (isAuth) {
				if(upContactModel.getResult()){
					// Changes are saved and cleared only after the server accepts them, so a
					// failed upload keeps them for the next run.
					mcModel.saveNewContact();
					mcModel.ClearData();
				}
			}
		}
	}
	
	private boolean getContactState(){
		// Kept in a field so the handler can pass the reply to ContactsUtils.upContactsState.
		getStateModel = new GetStateModel(context,null);
		boolean isAuth = getStateModel.postRequest();
		if (isAuth) {
			if(getStateModel.getResult()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Also releases and drops the shared contact monitor, so the next run creates a new one.
	 */
	public static void resetFlag(){
		setProgress(WAITING);
		if(MCModel != null){
			MCModel.releaseObject();
			MCModel.ClearData();
			MCModel = null;
		}
		isFuncRuning = false;
	}
}
