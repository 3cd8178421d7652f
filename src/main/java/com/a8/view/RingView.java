/*
 * Shows the ring tab by swapping one panel at a time into a holder layout: a loading spinner, a
 * prompt to open the colour-ring service, the tone lists, or a notice that the carrier is not
 * supported. The choice depends on the carrier, read from the IMSI, and on
 * ColorRingService.getQueryState(). While that state is 1, a worker thread polls it and then posts
 * to a main-thread Handler that runs dealByState. Bought tones are split into a current list and a
 * gifted list, and both lists share one Player whose state callbacks refresh both adapters.
 * releaseObject unregisters both receivers, stops playback and clears the view references.
 */
package com.a8.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a8.activity.MainActivity;
import com.a8.activity.SetColorRingActivity;
import com.a8.activity.SetStateActivity;
import com.a8.adapter.RingAdapter;
import com.a8.data.Constants;
import com.a8.data.StateEnum;
import com.a8.data.ToneInfo;
import com.a8.data.UserData;
import com.a8.interfaces.CallBackOfOpenRing;
import com.a8.interfaces.OnPlayStateListener;
import com.a8.model.UserModel;
import com.a8.qingting.R;
import com.a8.request.http.QueryRingModel;
import com.a8.service.ColorRingService;
import com.a8.utils.AdapterUtils;
import com.a8.utils.ColorRingUtils;
import com.a8.utils.ColorRingUtilsOfOpen;
import com.a8.utils.NetworkUtils;
import com.a8.utils.Player;
import com.a8.utils.Utils;
import com.a8.utils.ViewUtils;

import java.util.ArrayList;

/**
 * 铃声视图项主视图 
 * */
public class RingView implements View.OnClickListener,OnPlayStateListener {
	//查询铃音和初始化的广播
	public static final int BROADCAST_TYPE_OF_INIT_AND_QUERY=1;
	//开通彩铃的广播
	public static final int BROADCAST_TYPE_OF_OPEN_COLORRING=2;
	/**
	 * Registered for the "ring_view_receiver" action; a null value means it is not registered, so
	 * registerBroadcast adds it at most once.
	 */
	private MsgReceiver mReceiver;
	/**
	 * Watches connectivity changes to toggle the network error banner and to restart a failed
	 * query.
	 */
	private ConnectionChangeReceiver netChangeReceiver;
	/**
	 * 父类Activity对象，非空对象
	 * */
	private Activity activity ;
	//整个铃音视图的布局
	private RelativeLayout ringViewLayout;
	
	private LayoutInflater inflater;
	/**
	 * Holds at most one panel at a time; addViewToHolderLayout replaces it.
	 */
	private RelativeLayout holderLayout;
	//开通彩铃提示布局
	private View openRingHintLayout;
	//彩铃布局
	private View colorRingLayout;
	//彩铃查询加载布局
	private View LoadingLayout;
	//不支持彩铃提示布局
	private View telOrUmLayout;
	
	
	//当前铃声可见布局
	private LinearLayout noCurRingLayout;
	//当前铃声列表
	private ListView curRingListview;
	//被赠铃声布局可见布局,只有当被赠铃声为空时才显示
	private LinearLayout noOtherRingLayout;
	//被赠铃声
	private ListView otherRingListview;
	/**
	 * Set only when showColorRingLayout inflates the tone lists; updateRingStroe runs only from a
	 * click on this button, so both fields are set by then.
	 */
	private ImageButton updateRingBtn;
	private ImageView updateRingLoading;
	/**
	 * Created on the first refresh click and reused; its request runs on a worker thread and its
	 * results are read back on the main thread.
	 */
	QueryRingModel updateRingStroeModel;
	//判断是否正在加载铃音信息，true代表正在加载，false代表当前不需要加载
	private boolean isLoading=false;
	/**
	 * On begin, shows a spinner on the open prompt; on success, removes it and switches to the
	 * tone lists; on failure, only removes the spinner and leaves the prompt in place.
	 */
	private CallBackOfOpenRing callBackOfOpenRing=new CallBackOfOpenRing(){

		@Override
		public void OnBeginCallBack() {
			showOpenRingLoadingView();
		}

		@Override
		public void OnSuccessCallBack() {
			hideOpenRingLoadingView();
			showColorRingLayout();
		}

		@Override
		public void OnFailCallBack() {
			hideOpenRingLoadingView();
		}
	};
	//彩铃网络数据加载动画效果对象
	private ImageView getRingInfoloadingView=null;

	/**
	 * Created lazily by getPlayer and passed to both adapters; this view receives its play-state
	 * changes.
	 */
	private Player palyer;

	/**
	 * 
	 * @param activity   所有的子视图初始的父activity,非空对象
	 * @param fatherClass MainActivity 对象，非空对象
	 * @param initRingViewLayout :所有视图的父类，非空对象
	 * */
	public RingView(Activity activity,MainActivity fatherClass,View initRingViewLayout){
		// All three arguments must be non-null; otherwise nothing is stored, no receiver is
		// registered and nothing is shown. fatherClass is only checked and is not kept.
		if(initRingViewLayout!=null&&fatherClass!=null&&activity!=null){
			this.activity=activity;
			ringViewLayout=(RelativeLayout) initRingViewLayout.findViewById(R.id.ringViewLayout);
			initTitleLayout();
			inflater=LayoutInflater.from(activity);
			holderLayout=(RelativeLayout)ringViewLayout.findViewById(R.id.holderLayout);
			// Receivers are registered before showView, so a later query-finished broadcast can
			// call showView again.
			registerBroadcast();
			showView();
		}
	}
	
	/**
	 * Wires the title buttons and the retry text, then sets the starting state icon and time bar.
	 */
	private void initTitleLayout() {
		if(ringViewLayout!=null){
			ringViewLayout.findViewById(R.id.stateImage).setOnClickListener(this);
			ringViewLayout.findViewById(R.id.netSetBtn).setOnClickListener(this);
			ringViewLayout.findViewById(R.id.againBtn).setOnClickListener(this);
			((TextView)ringViewLayout.findViewById(R.id.againLayoutTitle)).setText(R.string.ring_get_error);
			initOrChangeStateImg();
			initOrChangeStateTimeFlag();
		}
		
	}

	/**
	 * Both supported carriers take the same path; any other IMSI shows the unsupported notice and
	 * never reads the query state.
	 */
	private void showView() {
		//判断移动或电信用户，非移动或电信用户显示不支持彩铃提示布局
		if(Utils.isChinaMobile(Utils.getImsi(activity))){
			loadingOrUpdate();
		}else if(Utils.isChinaTel(Utils.getImsi(activity))){
			loadingOrUpdate();
		}else{
			showTelOrUmLayout();
		}
	}

	/**
	 * State 1 means a query is still running. Any other state is handled at once. For state 1, the
	 * loading panel is shown and polling begins. isLoading stays true until the Handler runs, so
	 * repeated calls from the query broadcast are ignored and do not start extra threads.
	 */
	private void loadingOrUpdate() {
		if(isLoading==false){
			isLoading=true;
			//根据查询状态判断
			int curQeStat=ColorRingService.getQueryState();
			if(curQeStat!=1){
				//当前不在加载，直接按状态处理
				dealByState();
				isLoading=false;
			}else{
				showLoadingLayout();
				//添加消息队列
				Handler handler=new Handler(){
					@Override
					public void handleMessage(Message msg) {
						dealByState();
						isLoading=false;
					}
				};
				//另起一个线程进行阻塞，阻塞查询完毕后发观发消息通知主UI
				new Thread(){
					@Override
					public void run() {
						// Checks every 100 ms; an interrupt is only printed and the loop keeps
						// waiting.
						while(ColorRingService.getQueryState()==1){
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// The message content is ignored; any message triggers dealByState.
						handler.sendEmptyMessage(1);
					};
				}.start();
			}
		}
		
	}

	/**
	 * Maps the query state to a panel. State 5 with no network shows the network dialog, state 4
	 * shows the open prompt, and every other state shows the tone lists, with the retry banner
	 * visible only for state 3. For example, state 5 while connected falls through to the lists
	 * with the banner hidden.
	 */
	private void dealByState() {
		if(ringViewLayout==null||activity==null){
			return;
		}
		if(ColorRingService.getQueryState()==5&&NetworkUtils.isConn(activity)==false){
			//状态为5时需要先判断是否网络异常状态
			NetworkUtils.setNetworkMethodDialog(activity,R.string.ring_get_error);
		}else if(ColorRingService.getQueryState()==4){
			//状态为查询结果为不开通彩铃，显示开通彩铃
			showOpenRingHintLayout();
		}else {
			//其他状态，都将铃音主界面显示
			if(ColorRingService.getQueryState()==3){
				ringViewLayout.findViewById(R.id.againLayout).setVisibility(View.VISIBLE);
			}else{
				ringViewLayout.findViewById(R.id.againLayout).setVisibility(View.GONE);
			}
			showColorRingLayout();
		}
		// Runs in every branch, so the spinner stops even when only the dialog was shown and the
		// loading panel stays in the holder.
		hideGetRingInfoLoadingView();
	}

	/**
	 * Inflated once and cached; later calls only reattach it.
	 */
	private void showOpenRingHintLayout() {
		if(openRingHintLayout==null&&inflater!=null){
			openRingHintLayout=inflater.inflate(R.layout.ring_view_part_open_ring_layout, null);
			openRingHintLayout.findViewById(R.id.openRingHintBtn).setOnClickListener(this);
		}
		addViewToHolderLayout(openRingHintLayout);
	}
	
	/**
	 * The views are inflated and looked up once, but initColorRingData runs on every call so the
	 * lists reflect the stored tones.
	 */
	private void showColorRingLayout() {
		if(colorRingLayout==null&&inflater!=null){
			colorRingLayout=inflater.inflate(R.layout.ring_view_part_colorring_layout, null);
			noCurRingLayout=(LinearLayout) colorRingLayout.findViewById(R.id.noCurRingLayout);
			curRingListview=(ListView) colorRingLayout.findViewById(R.id.curRingListview);
			noOtherRingLayout=(LinearLayout) colorRingLayout.findViewById(R.id.noOtherRingLayout);
			otherRingListview=(ListView)colorRingLayout.findViewById(R.id.otherRingListview);
			colorRingLayout.findViewById(R.id.sendForRingBtn).setOnClickListener(this);
			updateRingBtn=(ImageButton) colorRingLayout.findViewById(R.id.updateRingBtn);
			updateRingLoading=(ImageView) colorRingLayout.findViewById(R.id.updateRingLoading);
			updateRingBtn.setOnClickListener(this);
		}
		addViewToHolderLayout(colorRingLayout);
		initColorRingData();
	}
	
	/**
	 * Shows the loading panel and starts its spinner, which dealByState stops later.
	 */
	private void showLoadingLayout() {
		if(LoadingLayout==null&&inflater!=null){
			LoadingLayout=inflater.inflate(R.layout.ring_view_part_loading_layout, null);
		}
		addViewToHolderLayout(LoadingLayout);
		showGetRingInfoLoadingView();
	}
	
	private void showTelOrUmLayout() {
		if(telOrUmLayout==null&&inflater!=null){
			telOrUmLayout=inflater.inflate(R.layout.no_support_colorring_hint_layout, null);
		}
		addViewToHolderLayout(telOrUmLayout);
	}
	
	/**
	 * The new panel replaces the current child only when their getId() values differ; equal ids
	 * keep the current child. A holder with two or more children is left untouched.
	 */
	private void addViewToHolderLayout(View inView){
		if(inView!=null&&holderLayout!=null){
			if(holderLayout.getChildCount()==0){
				holderLayout.addView(inView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			}else if(holderLayout.getChildCount()==1){
				if(holderLayout.getChildAt(0).getId()!=inView.getId()){
					holderLayout.removeViewAt(0);
					holderLayout.addView(inView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.againBtn:
			//点击重新加载
			if(ringViewLayout!=null&&activity!=null){
				ringViewLayout.findViewById(R.id.againLayout).setVisibility(View.GONE);
				if(Utils.isChinaMobile(Utils.getImsi(activity))){
					Intent intentOfCMRing = new Intent(activity,ColorRingService.class);
					intentOfCMRing.putExtra("type", "againLoad");
					activity.startService(intentOfCMRing);
				}else if(Utils.isChinaTel(Utils.getImsi(activity))){
					Intent  intentOfCTRing = new Intent(activity,ColorRingService.class);
					intentOfCTRing.putExtra("type", "againLoad");
					activity.startService(intentOfCTRing);
				}
			}
			break;
		case R.id.stateImage:
			if(activity!=null){
				//点击跳转到状态设置界面
				Intent intent=new Intent();
				intent.setClass(activity, SetStateActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in,R.anim.no_anim_out);
			}
			break;
		case R.id.netSetBtn:
			//点击设置网络
			NetworkUtils.setNetwork(activity);
			break;
		// Passes the current user state as an index under "stateIndex" for the next screen.
		case R.id.sendForRingBtn:
			//点击给他人送十秒铃音的铃音
			if(activity!=null){
				Intent intent2=new Intent();
				intent2.setClass(activity, SetColorRingActivity.class);
				Bundle bundle=new Bundle();
				bundle.putInt("stateIndex", StateEnum.EnumToIndex(UserModel.getInstance(activity)
						.getUserData().getStateData(activity).getStateType()));
				intent2.putExtras(bundle);
				activity.startActivity(intent2);
				activity.overridePendingTransition(R.anim.push_right_in,R.anim.no_anim_out);
			}
			break;
		case R.id.updateRingBtn:
			updateRingStroe();
			break;
		case R.id.openRingHintBtn:
			// The open helper is created on first use and reused on later clicks.
			if(openColorRing==null){
				openColorRing=new ColorRingUtilsOfOpen(activity);
			}
			openColorRing.showOpenRingDialog(callBackOfOpenRing,false);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化集合铃音数据
	 * */
	private void initColorRingData() {
		// Does nothing until showColorRingLayout has inflated all four list views. There are three
		// outcomes: no tones shows both empty hints, tones without a default puts everything in
		// the gifted list, and tones with a default splits them between the two lists.
		if(noCurRingLayout!=null&&curRingListview!=null&&noOtherRingLayout!=null
				&&otherRingListview!=null&&activity!=null){
			String defRingId=ColorRingUtils.getCurRingId(activity);
			ArrayList<ToneInfo> rings=ColorRingUtils.getBoughtRings(activity);
			if(rings!=null&&rings.size()>0){
				//需要判断是否存在默认彩铃
				if(defRingId==null){
					//如果不存在默认彩铃，不存在默认彩铃列表
					noCurRingLayout.setVisibility(View.VISIBLE);
					curRingListview.setVisibility(View.GONE);
					noOtherRingLayout.setVisibility(View.GONE);
					otherRingListview.setVisibility(View.VISIBLE);
					if(otherRingsList==null){
						otherRingsList=new ArrayList<ToneInfo>();
					}else{
						otherRingsList.clear();
					}
					// With defRingId null, equals(null) is false for every tone, so all tones go
					// to otherRingsList and curRingsList, which may still be null, is never
					// touched.
					dealRingTonesData(rings,defRingId);
					// Each adapter is built once around its list object; later calls clear and
					// refill that same list and then notify, so the list field must not be given a
					// new instance while the adapter lives.
					if(otherRingAdapter==null){
						otherRingAdapter=new RingAdapter(activity, otherRingsList, otherRingListview,getPlayer());
						otherRingListview.setAdapter(otherRingAdapter);
					}else{
						AdapterUtils.Notify(otherRingAdapter);
					}
				}else{
					//存在默认彩铃列表，需要进行判断默认彩铃是否已经设置成功，是否在被赠听列表中
					noCurRingLayout.setVisibility(View.GONE);
					curRingListview.setVisibility(View.VISIBLE);
					noOtherRingLayout.setVisibility(View.GONE);
					otherRingListview.setVisibility(View.VISIBLE);
					if(curRingsList==null){
						curRingsList=new ArrayList<ToneInfo>();
					}else{
						curRingsList.clear();
					}
					if(otherRingsList==null){
						otherRingsList=new ArrayList<ToneInfo>();
					}else{
						otherRingsList.clear();
					}
					dealRingTonesData(rings,defRingId);
					if(curRingAdapter==null){
						curRingAdapter=new RingAdapter(activity, curRingsList, curRingListview,getPlayer());
						curRingListview.setAdapter(curRingAdapter);
					}else{
						AdapterUtils.Notify(curRingAdapter);
					}
					if(otherRingAdapter==null){
						otherRingAdapter=new RingAdapter(activity, otherRingsList, otherRingListview,getPlayer());
						otherRingListview.setAdapter(otherRingAdapter);
					}else{
						AdapterUtils.Notify(otherRingAdapter);
					}
				}
			}else {
				//根本就无任何铃音
				noCurRingLayout.setVisibility(View.VISIBLE);
				curRingListview.setVisibility(View.GONE);
				noOtherRingLayout.setVisibility(View.VISIBLE);
				otherRingListview.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Puts tones whose id equals defRingId in the current list and all others in the gifted list.
	 * For example, ids [A, B, C] with default B give current [B] and gifted [A, C]. Null entries
	 * are skipped, and a tone with a null id goes to the gifted list.
	 */
	private void dealRingTonesData(ArrayList<ToneInfo> rings,String defRingId){
		if(rings!=null){
			for(int i=0;i<rings.size();i++){
				ToneInfo toneInfo=rings.get(i);
				if(toneInfo!=null&&toneInfo.getToneID()!=null&&toneInfo.getToneID().equals(defRingId)){
					curRingsList.add(toneInfo);
				}else if(toneInfo!=null){
					otherRingsList.add(toneInfo);
				}
			}
		}
	}
	
	/**
	 * 注册相关广播
	 * */
	private void registerBroadcast() {
		// Both receivers are registered on the activity, which must be non-null here; the
		// constructor checks this.
		if(mReceiver==null){
			mReceiver=new MsgReceiver();
			IntentFilter filter=new IntentFilter();
			filter.addAction("ring_view_receiver");
			activity.registerReceiver(mReceiver, filter);
		}
		if(netChangeReceiver==null){
			netChangeReceiver=new ConnectionChangeReceiver();
			IntentFilter filter=new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			activity.registerReceiver(netChangeReceiver, filter);
		}
	}
	
	/**
	 * 取消广播
	 * */
	public void unRegisterBroadcast(){
		// Clearing the fields lets a later registerBroadcast register new receivers.
		Utils.unregisterReceiver(activity, mReceiver);
		Utils.unregisterReceiver(activity, netChangeReceiver);
		mReceiver=null;
		netChangeReceiver=null;
	}
	
	private  class MsgReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle=intent.getExtras();
			if(bundle!=null){
				// A missing type reads as -1. Only type 1 acts; type 2 and any other value are
				// only logged.
				int type=bundle.getInt("type",-1);
				//继续显示视图，用于数据加载完毕的情况,已经加载了就可以不显示了
				if(type==BROADCAST_TYPE_OF_INIT_AND_QUERY){
					if(ringViewLayout!=null){
						// Calls showView again; the isLoading guard in loadingOrUpdate stops a
						// second poll thread from starting.
						showView();
					}
				}
				Log.i("RingView", "type="+type+"; ringViewLayout="+ringViewLayout);
			}
		}
	}
	
	/**
	 * 播放铃音实例对象
	 * */
	private  Player getPlayer(){
		if(palyer==null){
			palyer=new Player();
			palyer.setPlayStateListener(this);
		}
		return palyer;
	}

	/**
	 * 停止播放器
	 * */
	public void stopPlayer() {
		if(palyer != null) {
			if(palyer.isPlaying()){
				palyer.stop();
			}
		}
	}

	@Override
	public void onPlayStateChange(String musicId, int state) {
		if(curRingAdapter != null) {
			curRingAdapter.notifyData(musicId, state);
		}
		if(otherRingAdapter != null) {
			otherRingAdapter.notifyData(musicId, state);
		}
	}
	
	/**
	 * Spinner shown on the open prompt while the open request runs; it does nothing if the prompt
	 * was never inflated.
	 */
	private void showOpenRingLoadingView(){
		if(openRingHintLayout!=null){
				ImageView loading = (ImageView) openRingHintLayout.findViewById(R.id.loading);
				loading.setVisibility(View.VISIBLE);
				Animation rotate_rigth = AnimationUtils.loadAnimation(activity,
						R.anim.btrote_right);
				// 使动画效果均匀
				LinearInterpolator lir = new LinearInterpolator();
				rotate_rigth.setInterpolator(lir);
				loading.startAnimation(rotate_rigth);
				openRingHintLayout.findViewById(R.id.loadingText).setVisibility(View.VISIBLE);
		}
	}
	
	private void hideOpenRingLoadingView(){
		if(openRingHintLayout!=null){
				ImageView loading = (ImageView) openRingHintLayout.findViewById(R.id.loading);
				loading.clearAnimation();
				loading.setVisibility(View.GONE);
				openRingHintLayout.findViewById(R.id.loadingText).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Looks up the spinner in LoadingLayout on first use and caches it. The outer check guarantees
	 * that when the cache is null, LoadingLayout is set.
	 */
	private void showGetRingInfoLoadingView() {
		if(getRingInfoloadingView!=null||LoadingLayout!=null){
			if(getRingInfoloadingView==null && LoadingLayout!=null){
				getRingInfoloadingView = (ImageView) LoadingLayout.findViewById(R.id.loadingRingView);
			}
			getRingInfoloadingView.setVisibility(View.VISIBLE);
			Animation rotate_rigth = AnimationUtils.loadAnimation(activity, R.anim.btrote_right);
			// 使动画效果均匀
			LinearInterpolator lir = new LinearInterpolator();
			rotate_rigth.setInterpolator(lir);
			getRingInfoloadingView.startAnimation(rotate_rigth);
		}
	}
	
	private void hideGetRingInfoLoadingView() {
		// Called from dealByState even when the loading panel was never inflated; in that case
		// both fields are null and nothing happens.
		if(getRingInfoloadingView!=null||LoadingLayout!=null){
			if(getRingInfoloadingView==null && LoadingLayout!=null){
				getRingInfoloadingView = (ImageView) LoadingLayout.findViewById(R.id.loadingRingView);
			}
			getRingInfoloadingView.clearAnimation();
			getRingInfoloadingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Public so a caller can refresh the state icon after the state changes; for the DEFAULT state
	 * it also resets the time bar.
	 */
	public void initOrChangeStateImg(){
		if(ringViewLayout!=null&&activity!=null){
			ImageView stateImage=(ImageView) ringViewLayout.findViewById(R.id.stateImage);
			StateEnum.STATE_TYPE type=UserModel.getInstance(activity).getUserData().getStateData(activity).getStateType();
			stateImage.setImageResource(StateEnum.getStateIconByEnumForTitle(type));
			if(type==StateEnum.STATE_TYPE.DEFAULT){
				initOrChangeStateTimeFlag();
			}
		}
	}
	
	/**
	 * DEFAULT fills the bar to 100. Any other state shows remaining time as a truncated percentage
	 * of the recorded total; for example, 30 of 120 gives 25. A remaining or total value of zero
	 * or less gives 0.
	 */
	public void initOrChangeStateTimeFlag(){
		if(ringViewLayout!=null&&activity!=null){
			ProgressBar stateTime=(ProgressBar) ringViewLayout.findViewById(R.id.stateTime);
			UserData userData=UserModel.getInstance(activity).getUserData();
			if(userData.getStateData(activity).getStateType()==StateEnum.STATE_TYPE.DEFAULT){
				stateTime.setProgress(100);
			}else{
				Long totalTime=userData.getStateData(activity).getRecordTime();
				Long remaindTime=userData.getStateData(activity).getRemainTime();
				int progress=0;
				if(remaindTime>0&&totalTime>0){
					progress=(int) (remaindTime.longValue()*100.0/totalTime.longValue());
				}
				stateTime.setProgress(progress);
			}
			
		}
	}
	
	/**
	 * 监听网络
	 * */
	private class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On reconnect, hides the error banner, restores the retry banner only if a disconnect
			// made it INVISIBLE, and restarts the query if the state is 5. On disconnect, a
			// VISIBLE retry banner becomes INVISIBLE. INVISIBLE marks banners hidden by a
			// disconnect, as distinct from GONE.
			if(ringViewLayout!=null&&activity!=null){
				if(NetworkUtils.isConn(context)){
					ringViewLayout.findViewById(R.id.netErrorLayout).setVisibility(View.GONE);
					if(ringViewLayout.findViewById(R.id.againLayout).getVisibility()==View.INVISIBLE){
						ringViewLayout.findViewById(R.id.againLayout).setVisibility(View.VISIBLE);
					}
					//判断如果是查询铃音的状态
					if(ColorRingService.getQueryState()==5){
						if(Utils.isChinaMobile(Utils.getImsi(activity))){
							Intent intentOfCMRing = new Intent(activity,ColorRingService.class);
							intentOfCMRing.putExtra("type", "againLoad");
							activity.startService(intentOfCMRing);
						}else if(Utils.isChinaTel(Utils.getImsi(activity))){
							Intent  intentOfCTRing = new Intent(activity,ColorRingService.class);
							intentOfCTRing.putExtra("type", "againLoad");
							activity.startService(intentOfCTRing);
						}
					}
				}else{
					ringViewLayout.findViewById(R.id.netErrorLayout).setVisibility(View.VISIBLE);
					if(ringViewLayout.findViewById(R.id.againLayout).getVisibility()==View.VISIBLE){
						ringViewLayout.findViewById(R.id.againLayout).setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		
	}
	
	/**
	 * Shows the spinner in place of the button, then runs the request on a worker thread. The
	 * worker posts 0 for success, 1 for a failed or rejected request, and 3 when there is no
	 * network. The main-thread Handler stores the result and restores the button for every
	 * message.
	 */
	private void updateRingStroe() {
		if(activity!=null){
			if(updateRingStroeModel==null){
				updateRingStroeModel=new QueryRingModel(activity);
			}
			ViewUtils.showLoading(updateRingLoading, activity);
			updateRingBtn.setVisibility(View.INVISIBLE);
			Handler hendler=new Handler(){
				public void handleMessage(android.os.Message msg) {
					if(msg.what==0){
						if(updateRingStroeModel != null&&activity!=null&&Constants.SUCCESS.equals(updateRingStroeModel.getResCode())){
							UserData userData=UserModel.getInstance(activity).getUserData();
							userData.setAllRingStore(updateRingStroeModel.getModelList());
							// The returned default ring is applied to the user state only when
							// that id is in the refreshed store.
							if(userData.findRingById(updateRingStroeModel.getDefRingId())!=null){
								UserModel.getInstance(activity).getUserData().getStateData(activity)
									.setCurStateRing(updateRingStroeModel.getDefRingId());
								UserModel.getInstance(activity).getUserData().setServiceRecordStateData(updateRingStroeModel.getDefRingId());
							}
							initColorRingData();
						}
					}else if(msg.what==1){
						showToastErrorMsg("数据加载失败");
					}else if(msg.what==3){
						showToastErrorMsg("网络异常");
					}
					ViewUtils.hideLoading(updateRingLoading);
					updateRingBtn.setVisibility(View.VISIBLE);
				};
			};
			
			new Thread(){
				@Override
				public void run() {
					// Reads the field into a local once, so the null check and the request use the
					// same object even if releaseObject clears the field meanwhile.
					QueryRingModel tmpModel=updateRingStroeModel;
					if (tmpModel != null) {
						if(NetworkUtils.isConn(activity)){
							boolean isSuccess=tmpModel.postRequest();
							if(isSuccess){
								boolean result=tmpModel.getResult();
								if(result){
									hendler.sendEmptyMessage(0);
								}else{
									hendler.sendEmptyMessage(1);
								}
							}else{
								hendler.sendEmptyMessage(1);
							}
						}else{
							hendler.sendEmptyMessage(3);
						}
					}else{
						hendler.sendEmptyMessage(1);
					}
				}
			}.start();
		}
	}
	
	/**
	 * A null message is replaced with a generic unknown-error text before the toast is shown.
	 */
	private void showToastErrorMsg(String errorMsg){
		if(errorMsg==null){
			errorMsg="未知错误";
		}
		InfoDialog.showToast(activity, errorMsg);
	}
	
	public void releaseObject(){
		// Unregisters first so no broadcast arrives while fields are being cleared; the player is
		// stopped before it is dropped.
		unRegisterBroadcast();
		otherRingsList=null;
		otherRingAdapter=null;
		curRingsList=null;
		curRingAdapter=null;
		if(palyer!=null){
			stopPlayer();
			palyer=null;
		}
		ringViewLayout=null;
		holderLayout=null;
		inflater=null;
		openRingHintLayout=null;
		colorRingLayout=null;
		LoadingLayout=null;
		telOrUmLayout=null;
		noCurRingLayout=null;
		curRingListview=null;
		noOtherRingLayout=null;
		otherRingListview=null;
		activity=null;
		updateRingStroeModel=null;
	}

	private ColorRingUtilsOfOpen openColorRing;
	/**
	 * 当前铃声集合数据对象
	 * */
	private ArrayList<ToneInfo> curRingsList;
	/**
	 * 被赠铃声集合数据对象
	 * */
	private ArrayList<ToneInfo> otherRingsList;
	/**
	 * 当前铃声集合列表适配器对象
	 * */
	private RingAdapter curRingAdapter;
	/**
	 * 被赠铃声集合列表适配器对象
	 * */
	private RingAdapter otherRingAdapter;
}
