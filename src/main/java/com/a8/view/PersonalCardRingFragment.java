/*
 * Shows one contact's ring-tone list: first one row per phone number of the contact, then one row
 * per recommended ring tone, and lets the user play and present tones. onCreateView starts two
 * background loads. One fetches each number's current tone and stores it in the contact data. The
 * other waits on the shared recommendation model's request and rebuilds the list from it. Each
 * load runs on its own thread and posts a code (0 success, 1 failure, 3 network error) to a
 * Handler that updates the adapter and clears a busy flag blocking overlapping loads.
 */
package com.a8.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.a8.adapter.PersonalCardRingAdapter;
import com.a8.data.ContactData;
import com.a8.data.FriendToneInfo;
import com.a8.data.HttpData;
import com.a8.data.PersonalCardRingListData;
import com.a8.data.ToneInfo;
import com.a8.interfaces.OnPlayStateListener;
import com.a8.qingting.R;
import com.a8.request.http.GetFriendRingInfoModel;
import com.a8.request.http.RecomendRandomRingModel;
import com.a8.utils.ColorRingUtilsOfPresent;
import com.a8.utils.NetworkUtils;
import com.a8.utils.Player;
import com.a8.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 展现名片简介的fragment界面，该界面展示的是该名片的所有号码的彩铃的简介
 */
public class PersonalCardRingFragment extends Fragment implements
		OnPlayStateListener {

	private List<String> PhoneNumList;
	private ListView listView;
	private LayoutInflater inflater;
	private List<PersonalCardRingListData> listDataArray;
	private PersonalCardRingAdapter mListAdapter;
	private Activity activity;
	private Player palyer;
	private ContactData contactData;
	private boolean isGetRecomRingRuning = false;// 当前是否在进行获取推荐彩铃数据
	private boolean isGetUesrDefRingRuning = false;// 当前是否在进行用户默认彩铃数据获取

	GetFriendRingInfoModel model;
	
	/** 当前准备赠送的彩铃信息，号码有多个时先保存，等用户选择号码后再赠送 **/
	private ToneInfo curPresentToneInfo;
	private ColorRingUtilsOfPresent presentRing;

	/**
	 * Requires a non-null contact, whose number list is read here and used by both the list build
	 * and the tone request.
	 */
	public PersonalCardRingFragment(Activity activity, ContactData contactData) {
		this.contactData = contactData;
		this.PhoneNumList = contactData.getPhoneNumList();
		this.activity = activity;
	}

	/**
	 * With this constructor contactData stays null, so onCreateView returns the bare layout and
	 * nothing is loaded.
	 */
	public PersonalCardRingFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.personal_card_ring_fragment, container, false);
		// Without contact data the player, list and loads are never set up.
		if (contactData == null) {
			return v;
		}
		this.inflater = inflater;
		palyer = new Player();
		palyer.setPlayStateListener(this);
		
		listView = (ListView) v.findViewById(R.id.mList);
	
		// Started before the adapter exists; its Handler runs later on the main thread and
		// refreshes the adapter only if it has been created by then.
		getUesrDefRingData();
		
		// Builds rows at once from whatever recommendation data the shared model already holds.
		initOrUpdateListDataArray();
		
		//加载推荐彩铃数据
		RecomendRandomRingModel.getInstance(activity).loadData(false);
		// The worker thread here waits for the request just started by loadData(false) and
		// rebuilds the list when it ends.
		getRecomRingData();
		return v;
	}

	
	@Override
	public void onDestroyView() {
		if(palyer!=null)
			palyer.stop();
		super.onDestroyView();
	}
	
	
	/**
	 * 更新listDataArray
	 */
	private void initOrUpdateListDataArray() {
		
		//列表数据要重建，原先播放的音乐可能已不在，先停止播放器
		if(palyer!=null)
			palyer.stop();
		
		if (listDataArray == null){
			listDataArray = new ArrayList<PersonalCardRingListData>();
		}
		else{
			listDataArray.clear();
		}
		
		// labShow is set only on the first row of each section so each section shows one header;
		// e.g. 2 numbers and 3 tones give 5 rows with labShow on rows 0 and 2.
		for (int i = 0; i < PhoneNumList.size(); i++) {
			PersonalCardRingListData tmpData = new PersonalCardRingListData();
			if (i == 0)
				tmpData.labShow = true;
			tmpData.num = PhoneNumList.get(i);
			listDataArray.add(tmpData);
		}
		
		RecomendRandomRingModel tmpModel = RecomendRandomRingModel
				.getInstance(activity);
		if (tmpModel != null) {
			for (int i = 0; i < tmpModel.Count(); i++) {
				PersonalCardRingListData tmpData = new PersonalCardRingListData();
				if (i == 0)
					tmpData.labShow = true;
				tmpData.toneInfo = (ToneInfo) tmpModel.GetData(i);
				listDataArray.add(tmpData);
			}
		}
		
		// The adapter is built once around this same list object; later rebuilds clear and refill
		// it in place, so notifyDataSetChanged is enough.
		if (mListAdapter == null) {
			mListAdapter = new PersonalCardRingAdapter(this, activity, inflater,
					palyer, listDataArray,contactData);
			listView.setAdapter(mListAdapter);
		} else
			mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取推荐彩铃数据
	 */
	public void getRecomRingData() {
		
		// The flag is cleared only in the Handler, so a call made while a load is pending does
		// nothing.
		if (!isGetRecomRingRuning) {
			isGetRecomRingRuning = true;
			if (mListAdapter != null)
				mListAdapter.onLoadingStateChange(true);

			// Created without a Looper argument, so messages are handled on the thread that calls
			// this method, which is the UI thread when called from onCreateView.
			final Handler handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 0) {
						initOrUpdateListDataArray();
					} else if (msg.what == 3)
						showToastErrorMsg("网络异常");
					else
						showToastErrorMsg("数据加载失败");

					isGetRecomRingRuning = false;
					if (mListAdapter != null)
						mListAdapter.onLoadingStateChange(false);
				}

			};

			new Thread() {
				public void run() {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					RecomendRandomRingModel tmpModel = RecomendRandomRingModel
							.getInstance(activity);
					if (tmpModel == null) {
						handler.sendEmptyMessage(1);
						return;
					}
					
					boolean requestSucess = false;

					if (tmpModel != null) {
						HttpData httpData = tmpModel.getHttpData();
						if (httpData != null) {
							// Blocks this worker thread, not the UI, until the model's request
							// finishes.
							httpData.waitIfDuringRequest();// 等待请求结束
							// Status mapping: success with a true result sends 0; success with a
							// false result, 504 and timeout send 1; a network error sends 3.
							if (httpData.getRequestStatus() == HttpData.STATUS.SUCESS) {
								if ((tmpModel != null) && tmpModel.getResult())
									requestSucess = true;
								handler.sendEmptyMessage(requestSucess ? 0 : 1);
								return;
							} else if (httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_504) {
								handler.sendEmptyMessage(1);
								return;
							} else if (httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_TIMEOUT) {
								handler.sendEmptyMessage(1);
								return;
							} else if (httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_NET)
								handler.sendEmptyMessage(3);
							return;
						}
					}
					handler.sendEmptyMessage(1);
					return;
				}
			}.start();
		}

	}

	private void showToastErrorMsg(String errorMsg) {
		if (errorMsg == null)
			errorMsg = "未知错误";
		InfoDialog.showToast(activity, errorMsg);
	}

	@Override
	public void onPlayStateChange(String musicId, int what) {
		if (mListAdapter != null)
			//通知对应的Item进行相关针对播放状态的修改
			mListAdapter.notifyData(musicId, what);
	}
	
	/**
	 * 获取用户默认彩铃数据
	 */
	private void getUesrDefRingData() {

		if (!isGetUesrDefRingRuning) {
			isGetUesrDefRingRuning = true;
			
			// A new request model is built on each call, covering every number of this contact.
			model = new GetFriendRingInfoModel(activity, 0, this.PhoneNumList,null);
			
			final Handler handler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					// A success with zero results also falls through to the failure toast.
					if(msg.what == 0 && model.Count()>0){
						for(int i = 0; i<model.Count();i++){
							FriendToneInfo tmp = (FriendToneInfo) model.GetData(i);
							// Entries lacking a phone number are skipped, since the number is the
							// key into the contact data.
							if(tmp != null && !StringUtils.isEmpty(tmp.getPhoneNum())){
								contactData.putFriendToneInfo(tmp.getPhoneNum(), tmp);
							}
						}
						if(mListAdapter!=null){
							mListAdapter.notifyDataSetChanged();
						}
					}else if (msg.what == 3)
						showToastErrorMsg("网络异常");
					else
						showToastErrorMsg("数据加载失败");

					isGetUesrDefRingRuning = false;
				}
			};
			new Thread(){
				public void run() {
					// With no connection no request is made and code 3 is sent directly.
					if (NetworkUtils.isConn(activity)) {
						if(model.postRequest()){
							if(model.getResult()){
								handler.sendEmptyMessage(0);
							}else{
								handler.sendEmptyMessage(1);
							}
						}else{
							handler.sendEmptyMessage(1);
						}
					} else {
						handler.sendEmptyMessage(3);
					}
				}
			}.start();
		}

	}

	/**
	 * 用户选择号码后由Activity回调，赠送之前保存的彩铃
	 * 
	 * @param phoneNumList
	 */
	public void presentRingForActivityCall(ArrayList<String> phoneNumList) {
		 // Uses the tone saved by presentRingForAdapterCall; it is whatever was stored last, or
		 // null if none was.
		 presentRing(curPresentToneInfo,phoneNumList);
	}

	/**
	 * 由列表item按钮调用，赠送彩铃
	 * 
	 * @param toneInfo
	 */
	public void presentRingForAdapterCall(ToneInfo toneInfo) {
		 if(contactData != null){
			//如果只有一个号码则直接赠送
			if(contactData.getPhoneNumCount() == 1){
				presentRing(toneInfo, contactData.getPhoneNumList());
			}//如果多个号码则先选择号码
			else if (contactData.getPhoneNumCount() > 1){
				curPresentToneInfo = toneInfo;
				// The activity later passes the chosen numbers back through
				// presentRingForActivityCall.
				contactData.startChoiceNumActivity(activity, 3);
			}
		 }
	}



	@SuppressWarnings("unchecked")
	private void presentRing(ToneInfo toneInfo, ArrayList<String> phoneNumList){
		// The present helper is created on first use and reused afterwards.
		if(presentRing==null){
			presentRing=new ColorRingUtilsOfPresent(activity);
		}
		presentRing.presentRingFromContactInfo(toneInfo, phoneNumList);
	}

	
}
