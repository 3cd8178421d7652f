/*
 * Answers whether the current SIM has the color ring service, sets the default ring, fetches a
 * ring's price and validity, and looks up bought tones in the user data held by UserModel.
 * Subscription status is cached per IMSI through SimColorRingInfoModel and consulted before any
 * network request. setDefaultRing and getRingInfo show a progress dialog, run the request on a new
 * thread and post the outcome to a Handler built on the calling thread, which closes the dialog
 * and invokes the callback. That thread must therefore have a Looper, as the UI thread does. The
 * lookup helpers chain: getDefRingTone resolves the current ring id and then searches the bought
 * list.
 */
package com.a8.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.a8.data.Constants;
import com.a8.data.SimColorRingInfoData;
import com.a8.data.StateData;
import com.a8.data.StateEnum;
import com.a8.data.ToneInfo;
import com.a8.data.UserData;
import com.a8.interfaces.CallBack;
import com.a8.interfaces.CallBackOfGetRingInfo;
import com.a8.model.SimColorRingInfoModel;
import com.a8.model.UserModel;
import com.a8.request.http.CheckOpenRingModel;
import com.a8.request.http.GetRingInfoModel;
import com.a8.request.http.SetDefRingModel;
import com.a8.view.InfoDialog;
import com.a8.view.MyProgressDialog;

import java.util.ArrayList;

/**
 * Color ring helpers; the other methods are static synchronized and share one class-wide lock,
 * while checkOpenRing, which may make a blocking network request, does not take it.
 */
public class ColorRingUtils {
	public static final int REQUEST_PRESENT_RING_CODE = 4;
	
	
	/**
	 * 检查是否已开通或已注册彩铃业务，该方法可能发起网络请求，应避免在UI线程中调用。
	 * @param mContext 上下文对象
	 * @return true表示彩铃用户，false表示非彩铃用户
	 */
	public static boolean checkOpenRing(Context mContext){
		if(mContext==null){
			return false;
		}
		SimColorRingInfoData simOptData = SimColorRingInfoModel.getOpenRingInfo(mContext);
		if (simOptData != null){
			// The cache counts only when it was stored for the SIM now in the device and records
			// success; a cached NOT_OPEN_RING or a changed IMSI falls through to the network.
			if(simOptData.getOpenRingCode()!=null && simOptData.getImsi()!= null
					&& simOptData.getImsi().equals(Utils.getImsi(mContext))
					&& simOptData.getOpenRingCode().equals(Constants.SUCCESS)){
				return true;
			}
		}
		CheckOpenRingModel checkOpenRingModel = new CheckOpenRingModel(mContext);
		// The answer is saved only when postRequest and getResult are both true and the code is
		// SUCCESS or NOT_OPEN_RING; any other code or a failed call returns false and leaves the
		// cache as it was.
		if(checkOpenRingModel.postRequest()){
			if (checkOpenRingModel.getResult()) {//请求成功
				if(checkOpenRingModel.getResCode().equals(Constants.SUCCESS)){//成功已开通彩铃
					// Saving SUCCESS with the current IMSI lets later calls, including
					// checkOpenRingForUIThread, answer without the network.
					SimColorRingInfoModel.saveRegisteredData(mContext, Utils.getImsi(mContext), Constants.SUCCESS);
					return  true;
				}else if(checkOpenRingModel.getResCode().equals(Constants.NOT_OPEN_RING)) {//未开通彩铃
					// The not-opened code is stored as well, but the cache check above accepts
					// only SUCCESS, so non-subscribers are queried again on every call.
					SimColorRingInfoModel.saveRegisteredData(mContext, Utils.getImsi(mContext), 
							checkOpenRingModel.getResCode());
					return  false;
				}
			}
		}
		return false;
	}
	

	/**
	 * 在UI线程中调此方法时需慎重，建议在异步线程中调用checkOpenRing()，该方法不会阻塞UI线程
	 * @param mContext 上下文对象
	 * @return true表示彩铃用户，false表示非彩铃用户
	 */
	public synchronized static boolean checkOpenRingForUIThread(Context mContext){
		if(mContext==null){
			return false;
		}
		// Reads only the stored status and never the network; without a cached success for the
		// current IMSI it answers false, even for a subscriber.
		SimColorRingInfoData simOptData = SimColorRingInfoModel.getOpenRingInfo(mContext);
		if (simOptData != null){
			if(simOptData.getOpenRingCode()!=null && simOptData.getImsi()!= null 
					&& simOptData.getImsi().equals(Utils.getImsi(mContext)) 
					&& simOptData.getOpenRingCode().equals(Constants.SUCCESS)){
				return true;
			} 
		}
		return false;
	}
	
	
	/**
	 * 设置默认彩铃
	 * @param mContext 上下文对象
	 * @param ringId 彩铃Id
	 */
	public synchronized static void setDefaultRing(final Activity mContext,final String ringId,final CallBack callBack){
		// When the activity is unavailable or ringId is null, nothing happens and the callback is
		// never called.
		if(Utils.isActivityAvailable(mContext)){
			if(ringId!=null){
				final MyProgressDialog dialog=new MyProgressDialog();
				dialog.show(mContext, "设置默认彩铃","正在设置默认彩铃，请等待...");
				
				// The no-argument Handler binds to the calling thread's Looper, so replies run on
				// that thread; handleMessage shows msg.obj as a toast for both outcomes, so every
				// send below carries a text.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						dialog.close();
						InfoDialog.showToast(mContext, msg.obj.toString());
						// what 0 marks success, and only then is the callback invoked.
						if (msg.what == 0) {
							if (callBack != null) {
								callBack.OnCallBack();
							}
						}
					}
				};
				// The class lock is held only while the thread starts, not during the request, so
				// two calls can have requests in flight at once.
				new Thread() {
					public void run() {
						SetDefRingModel setDefRingModel = new SetDefRingModel(mContext,ringId);
						if (setDefRingModel.postRequest()) {
							if (setDefRingModel.getResult()) {//请求成功
								// Comparing from the constant side avoids a NullPointerException
								// when the response code is null.
								if (Constants.SUCCESS.equals(setDefRingModel.getResCode())) {//成功
									HandleTools.sendMessage(handler, 0, setDefRingModel.getResMsg());
								} else {
									HandleTools.sendMessage(handler, 1, setDefRingModel.getResMsg());
								}
							} else {
								HandleTools.sendMessage(handler, 1, "默认彩铃设置失败");
							}
						} else {
							HandleTools.sendMessage(handler, 1, "默认彩铃设置失败");
						}
					};
				}.start();
			}
		}
	}
	
	
	/**
	 * 获取用户已订购的彩铃列表
	 * @param mContext 上下文对象
	 */
	public synchronized static ArrayList<ToneInfo> getBoughtRings(Context mContext){
		if (mContext!=null) {
			UserModel model = UserModel.getInstance(mContext);
			UserData user = model.getUserData();
			// The cast requires getAllRingStore to return an ArrayList.
			return (ArrayList<ToneInfo>) user.getAllRingStore();
		}
		return null;
	}
	
	/**
	 * 判断音乐是否已被购买
	 * @param mContext 上下文
	 * @param ringID   音乐ID
	 */
	public synchronized static boolean isBought(Activity mContext,String ringID){
		if(ringID != null && mContext != null){
			// A linear scan by tone id; an empty or missing list answers false.
			ArrayList<ToneInfo> list = getBoughtRings(mContext);
			if(list!=null &&list.size() > 0){
				boolean isBought = false;
				int count = list.size();
				for(int i=0;i<count;i++){
					ToneInfo toneInfo = list.get(i);
					if(toneInfo != null && ringID.equals(toneInfo.getToneID())){
						isBought = true;
						break;
					}
				}
				return isBought;
			}
		}
		return false;
	}
	
	/**
	 * Returns the ring in effect: the current state's ring, then the DEFAULT state's ring, and
	 * finally the service record's ring, which is returned even if empty; null when there is no
	 * context or no user data.
	 */
	public synchronized static String getCurRingId(Context mContext){
		String rid = null;
		if (mContext!=null) {
			UserModel userModel = UserModel.getInstance(mContext);
			UserData userData = userModel.getUserData();
			if (userData!=null) {
				StateData curStateData = userData.getStateData(mContext);
				if (curStateData!=null) {
					rid = curStateData.getCurStateRing();
					if (!StringUtils.isEmpty(rid)) {
						return rid;
					}
				}
                // Reached when the current state is missing or has no ring.
                StateData defStateData = userModel.getStateListModel()
						.getItemByState(StateEnum.STATE_TYPE.DEFAULT);
				if (defStateData!=null) {
					rid = defStateData.getCurStateRing();
					if (!StringUtils.isEmpty(rid)) {
						return rid;
					}
				}
				StateData serviceData = userData.getServiceRecordStateData();
				if (serviceData!=null) {
					rid = serviceData.getCurStateRing();
				}
			}
		}
		return rid;
	}
	
	/**
	 * 获取彩铃信息
	 * @param activity
	 * @param tone
	 * @param showProgressDialog
	 * @param callBack
	 */
	public synchronized static void getRingInfo(final Activity activity, final ToneInfo tone,final boolean showProgressDialog,
			final CallBackOfGetRingInfo callBack) {
		// The dialog is created in every case so the handler can capture it, but it is shown and
		// closed only when showProgressDialog is true.
		final MyProgressDialog dialog=new MyProgressDialog();
		if(showProgressDialog){
			dialog.show(activity, "获取彩铃信息","正在获取彩铃信息，请等待...");
		}
		final Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					if (callBack != null) {
						callBack.OnSuccessCallBack(tone);
					}
				} else {
					if (callBack != null) {
						callBack.OnFailCallBack(tone);
					}
					InfoDialog.showToast(activity, "彩铃详情获取失败，请重试");
				}
				if (showProgressDialog) {
					dialog.close();
				}
			}
		};
		// tone must be non-null; the worker reads its id and search flag and, on success, writes
		// validity and price into the same object before posting, so the success callback receives
		// the updated tone.
		new Thread(){
			public void run() {
				GetRingInfoModel model = new GetRingInfoModel(activity, tone.getToneID(), tone.getIsSearch());
				if (model.postRequest()) {
					if (model.getResult()) {
						// Success needs the SUCCESS code, a non-empty validity period and a
						// non-negative price; every other outcome posts 1, which calls
						// OnFailCallBack and shows a retry toast.
						if (Constants.SUCCESS.equals(model.getResCode())
								&& !StringUtils.isEmpty(model.getToneValidDay()) && model.getPrice() >= 0) {
							tone.setToneValidDay(model.getToneValidDay());
							tone.setPrice(model.getPrice());
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(1);
						}
					} else {
						handler.sendEmptyMessage(1);
					}
				} else {
					handler.sendEmptyMessage(1);
				}
			};
		}.start();
	}
	
	/**
	 * 根据ToneID查找已购买的ToneInfo
	 * @param mContext
	 * @param ringID
	 * @return
	 */
	public synchronized static ToneInfo findToneById(Context mContext ,String ringID){
		if(mContext !=null && ringID != null){
			ArrayList<ToneInfo> list = getBoughtRings(mContext);
			ToneInfo toneInfo = null;
			if(list != null){
				int count = list.size();
				for(int i=0;i<count;i++){
					toneInfo = list.get(i);
					if(toneInfo != null && toneInfo.getToneID() != null && toneInfo.getToneID().equals(ringID)){
						return toneInfo;
					}else{
						// Resetting after each miss makes the method return null when no tone
						// matches, rather than the last element scanned.
						toneInfo = null;
					}
				}
			}
			return toneInfo;
		}
		return null;
	}

	/**
	 * Null when the current ring id is null or not among the bought tones, since findToneById
	 * returns null in both cases.
	 */
	public synchronized static ToneInfo getDefRingTone(Context mContext) {
		String curRingId = ColorRingUtils.getCurRingId(mContext);
		ToneInfo defToneInfo = findToneById(mContext, curRingId);
		return defToneInfo;
	}
	
	/**
	 * Null when the tone with this id is not among the bought tones.
	 */
	public synchronized static String findRingNameStringById(Context mContext,String ringID){
		ToneInfo tone = findToneById(mContext, ringID);
		if(tone!=null)
			return tone.getToneName();
		else 
			return null;
	}
}
