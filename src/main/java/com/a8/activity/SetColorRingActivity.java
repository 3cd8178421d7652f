/*
 * Lets the user choose a ring for one status, given as the "stateIndex" extra. Recommended rings
 * for that status come from RecomendRingModel once RecomRingService reports state 2; state 3 shows
 * a retry layout instead. Unbought priced rings fill a grid with a placeholder item, and free
 * recommended rings plus bought rings fill a choice list. Two broadcast receivers, registered in
 * onCreate and removed in onDestroy, rebuild the lists when the service reports back and react to
 * connectivity changes. One Player is shared by both adapters, and its state changes are forwarded
 * to them. Buying and choosing go through ColorRingUtilsOfBuy callbacks that update the lists and
 * refresh the adapters.
 */
package com.a8.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.a8.adapter.ChoiceRingAdapter;
import com.a8.adapter.RecomRingAdapter;
import com.a8.data.RecomRingData;
import com.a8.data.StateData;
import com.a8.data.StateEnum;
import com.a8.data.ToneInfo;
import com.a8.interfaces.OnPlayStateListener;
import com.a8.model.UserModel;
import com.a8.qingting.R;
import com.a8.request.http.RecomendRingModel;
import com.a8.service.RecomRingService;
import com.a8.utils.ColorRingUtils;
import com.a8.utils.ColorRingUtilsOfBuy;
import com.a8.utils.NetworkUtils;
import com.a8.utils.Player;
import com.a8.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SetColorRingActivity extends Activity implements View.OnClickListener,OnPlayStateListener{

	/**
	 * Tone id of the placeholder item that addMoveItemForRecom puts into the priced list.
	 */
	public final static String MOVE_RING_ITEM_ID="moveRingToneItem";
	/**
	 * Static, so it keeps the value from an earlier instance when the intent has no "stateIndex"
	 * extra; getThisStateData returns it.
	 */
	public static StateData curStateData=null;
	private List<ToneInfo> recomFreeRings;//免费推荐铃声
	private List<ToneInfo> recomNoFreeRings;//收费推荐铃声
	private List<ToneInfo> choiceRings;//自选铃声
	private GridView recomendRingGridView;
	private ListView choiceRingListview;
	private RecomRingAdapter recomRingAdapter;
	private ChoiceRingAdapter choiceRingAdapter;
	private MsgReceiver mReceiver;
	/**
	 * Created lazily by initPlayer, passed to both adapters and stopped in onStop.
	 */
	private Player palyer;
	private ConnectionChangeReceiver netChangeReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_color_ring_activity);
		// The receivers are registered before the status check, so an early exit still leaves
		// onDestroy to unregister them.
		registerBroadcast();
		// RingView's sendForRingBtn names the status by the extra "stateIndex".
		if (getIntent().hasExtra("stateIndex")) {
			curStateData = UserModel.getInstance(this).getStateListModel().getItemByState(
					StateEnum.getEnumByIndex(getIntent().getIntExtra("stateIndex", 0)));
		}
		
		if(curStateData==null)
		{
			exitSelf();
			return ;
		}
		else {
			
			initPlayer();
			initView();
			// With state 2 the lists are built now; with 3 the retry layout is shown; any other
			// state leaves both to MsgReceiver.
			if(RecomRingService.getRecomState()==2)
			{
				initOrUpdateAdapter();
				findViewById(R.id.againLayout).setVisibility(View.GONE);
			}
			else if(RecomRingService.getRecomState()==3)
			{
				findViewById(R.id.againLayout).setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	private void initPlayer() {
		
		if(palyer==null)
		{
			palyer=new Player();
			palyer.setPlayStateListener(this);
		}
	}

	private void initView() {
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.netSetBtn).setOnClickListener(this);
		findViewById(R.id.againBtn).setOnClickListener(this);
		((TextView)findViewById(R.id.againLayoutTitle)).setText(R.string.recom_ring_get_error);
		((TextView)findViewById(R.id.setColorRingActTitle)).setText(StateEnum.getNameByStateEnum(curStateData.getStateType())+getString(R.string.set_colorring_activity_title));
		
		recomendRingGridView=(GridView) findViewById(R.id.recomendRingGridView);
		choiceRingListview=(ListView)findViewById(R.id.choiceRingListview);
	}

	/**
	 * The lists are cleared and refilled in place, so the adapters created on the first call keep
	 * seeing the same lists and later calls only notify them. Order matters: the recommended split
	 * must come first because dealChoiceRingData copies recomFreeRings, and the placeholder must
	 * be added before the column count is worked out.
	 */
	private void initOrUpdateAdapter() {
		if(recomFreeRings==null)
		{
			recomFreeRings=new ArrayList<ToneInfo>();
		}
		else {
			recomFreeRings.clear();
		}
		if(recomNoFreeRings==null)
		{
			recomNoFreeRings=new ArrayList<ToneInfo>();
		}
		else {
			recomNoFreeRings.clear();
		}
		
		if(choiceRings==null)
		{
			choiceRings=new ArrayList<ToneInfo>();
		}
		else {
			choiceRings.clear();
		}
		
		
		
		RecomendRingModel model=RecomendRingModel.getInstance(this);
		// A null result leaves every list empty except for the placeholder.
		RecomRingData data=model.findItemByStateIndex(StateEnum.EnumToIndex(curStateData.getStateType()));
		
		dealRecomRingData(data);//推荐铃声处理
		dealChoiceRingData();//自选铃声处理
		addMoveItemForRecom();//给推荐铃声加一个占位项
		setGridViewInfoByRingsNum();
		if(recomRingAdapter==null)
		{
			recomRingAdapter=new RecomRingAdapter(this, recomNoFreeRings, recomendRingGridView,palyer);
			recomendRingGridView.setAdapter(recomRingAdapter);
		}
		else {
		
			recomRingAdapter.notifyDataSetChanged();
		}
		
		if(choiceRingAdapter==null)
		{
			choiceRingAdapter=new ChoiceRingAdapter(this, choiceRings, choiceRingListview,curStateData,palyer);
			choiceRingListview.setAdapter(choiceRingAdapter);
		}
		else {
			choiceRingAdapter.notifyDataSetChanged();
		}
		
		
	}
	
	//根据铃声多少调整GridView的列数
	private void setGridViewInfoByRingsNum() {
		
		// Columns are half the item count rounded up, so items fill two rows; e.g. 5 paid rings
		// plus the placeholder give (6+1)/2 = 3 columns, and at densityDpi 240 each column is
		// (int)(240/160.0*202.0) = 303 px, so the width is 909 px.
		if(recomNoFreeRings!=null && recomNoFreeRings.size()>0)
		{
			int num=(recomNoFreeRings.size()+1)/2;
			
			recomendRingGridView.setNumColumns(num);
			
			DisplayMetrics metric=Utils.getDisplayMetrics(this);
			
			ViewGroup.LayoutParams params=(ViewGroup.LayoutParams)recomendRingGridView.getLayoutParams();
			
			params.width=((int)(metric.densityDpi/160.0*202.0))*num;
			
			recomendRingGridView.setLayoutParams(params);
		}
	}

	/**
	 * Refreshes both adapters without reloading data; the purchase and choice callbacks use it.
	 */
	private void UpdateAdapter()
	{
		if(recomRingAdapter !=null)
		{
			recomRingAdapter.notifyDataSetChanged();
		}
		if(choiceRingAdapter !=null)
		{
			choiceRingAdapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// Recreates the player only if none exists.
		initPlayer();
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		
		if(palyer!=null)
		{
			// Playback stops whenever the screen is no longer visible.
			palyer.stop();
		}
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		exitSelf();
	}
	
	@Override
	protected void onDestroy() {
		
		unRegisterBroadcast();
		
		super.onDestroy();
	}

	private void exitSelf() {
		finish();
		overridePendingTransition(R.anim.no_anim_in,R.anim.push_bottom_out);
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.backBtn:
			exitSelf();
			break;
		case R.id.againBtn:
			// The retry hides the layout and restarts the service; MsgReceiver handles the outcome
			// when a "set_colorring_act_receive" broadcast arrives.
			findViewById(R.id.againLayout).setVisibility(View.GONE);
			Intent intent =new Intent(this,RecomRingService.class);
			startService(intent);
			break;
		case R.id.netSetBtn:
			NetworkUtils.setNetwork(this);
		default:
			break;
		}
		
	}
	
	//处理推荐列表项，去除已购买的项
	private void dealRecomRingData(RecomRingData data)
	{
		if(data!=null)
		{
			// Bought tones are skipped here because dealChoiceRingData adds the bought list
			// separately; a price above 0 goes to the grid, 0 or below goes to the free list, and
			// null entries are dropped.
			for(int i=0;i<data.Count();i++){
				ToneInfo tone=(ToneInfo) data.GetData(i);
						if(tone !=null && ColorRingUtils.isBought(this,tone.getToneID()))
						{
							
						}
						else if(tone!=null && tone.getPrice()>0)
						{
							recomNoFreeRings.add(tone);
						}
						else if(tone!=null && tone.getPrice()<=0)
						{
							recomFreeRings.add(tone);
						}
			}
		}
	}
	
	//给推荐项加一条占位项
	private void addMoveItemForRecom()
	{
		if(recomNoFreeRings!=null)
		{
			ToneInfo  tone=new ToneInfo();
			tone.setToneID(MOVE_RING_ITEM_ID);
			// With an even count the placeholder goes in the middle, e.g. 4 rings puts it at index
			// 2; with an odd count it is appended, e.g. 3 rings puts it at index 3.
			if(recomNoFreeRings.size()%2==0)
			{
				recomNoFreeRings.add(recomNoFreeRings.size()/2,tone);
			}
			else {
				recomNoFreeRings.add(tone);
			}
		}
	}
	
	//处理自选铃声列表项
	private void dealChoiceRingData()
	{
		// Free recommended rings come first, followed by the bought rings from ColorRingUtils.
		for(int i=0;i<recomFreeRings.size();i++)
		{
			choiceRings.add(recomFreeRings.get(i));
		}
		
		ArrayList<ToneInfo> rings=ColorRingUtils.getBoughtRings(this);
		if(rings!=null)
		{
			for(int k=0;k<rings.size();k++)
			{
				choiceRings.add(rings.get(k));
			}
		}
	}
	
	//购买铃声
	private ColorRingUtilsOfBuy buyRing;
	//选择未购买铃声时使用的购买工具
	private ColorRingUtilsOfBuy choiceBuyRing;
	/**
	 * A purchased tone is put at the top of the choice list, and both adapters are refreshed.
	 */
	private  ColorRingUtilsOfBuy.BuyCallBack buyCallBack=new ColorRingUtilsOfBuy.BuyCallBack(){
		@Override
		public void OnCallBack(ToneInfo tone) {
			
			if(tone !=null)
			{
				choiceRings.add(0, tone);
				UpdateAdapter();
			}
		}
		
	};
	
	/**
	 * The buying tool is created on first use and reused afterwards; null tones are ignored.
	 */
	public void buy(ToneInfo tone)
	{
		if(tone !=null)
		{
			if(buyRing==null)
			{
				buyRing=new ColorRingUtilsOfBuy(this,true,buyCallBack,true);
			}
			buyRing.buy(tone);
		}
	}
	
	//选择铃声
	private ColorRingUtilsOfBuy.BuyCallBack choiceCallBack=new ColorRingUtilsOfBuy.BuyCallBack() {
		
		// Makes the tone the current ring of this status, then refreshes both adapters.
		@Override
		public void OnCallBack(ToneInfo tone) {
			
			if(tone !=null)
			{
				
				curStateData.setCurStateRing(tone.getToneID());
				UpdateAdapter();
				
			}
		}
	};
	
	/**
	 * An already bought tone is applied at once; otherwise it goes to choiceBuyRing, which is
	 * given choiceCallBack to apply it.
	 */
	public void choiceRing(ToneInfo tone)
	{
		if(tone !=null)
		{
			if(ColorRingUtils.isBought(this, tone.getToneID()))
			{
				choiceCallBack.OnCallBack(tone);
			}
			else {
				if(choiceBuyRing==null)
				{
					choiceBuyRing=new ColorRingUtilsOfBuy(this,false,choiceCallBack,false);
				}
				choiceBuyRing.buy(tone);
			}
		}
	}
	
	private class MsgReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Applies the same state handling as onCreate each time the service broadcasts.
			if(RecomRingService.getRecomState()==2)
			{
				initOrUpdateAdapter();
				findViewById(R.id.againLayout).setVisibility(View.GONE);
			}
			else if(RecomRingService.getRecomState()==3)
			{
				findViewById(R.id.againLayout).setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	
	//广播注册
	private void registerBroadcast()
	{
		mReceiver=new MsgReceiver();
		IntentFilter  intentFilter=new IntentFilter();
		intentFilter.addAction("set_colorring_act_receive");
		registerReceiver(mReceiver, intentFilter);
		
		netChangeReceiver=new ConnectionChangeReceiver();
		IntentFilter  intent1=new IntentFilter();
		intent1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netChangeReceiver, intent1);
	}
	
	//取消广播
	public void unRegisterBroadcast()
	{
		if(mReceiver!=null)
		{
			unregisterReceiver(mReceiver);
			mReceiver=null;
		}
		if(netChangeReceiver!=null)
		{
			unregisterReceiver(netChangeReceiver);
			netChangeReceiver=null;
		}
	}


	@Override
	public void onPlayStateChange(String musicId, int state) {
		
		if(recomRingAdapter !=null)
		{
			recomRingAdapter.notifyData(musicId,state);
		}
		if(choiceRingAdapter !=null)
		{
			choiceRingAdapter.notifyData(musicId,state);
		}
		
	}
	
	public StateData getThisStateData()
	{
		return curStateData;
	}
	
	private class ConnectionChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// When the connection returns, a retry layout hidden while offline is shown again, and
			// the service is restarted if it reports state 4. When it drops, a visible retry
			// layout is made INVISIBLE rather than GONE, so only a layout hidden this way is
			// restored later.
			if(NetworkUtils.isConn(context))
			{
				findViewById(R.id.netErrorLayout).setVisibility(View.GONE);
				if(findViewById(R.id.againLayout).getVisibility()==View.INVISIBLE)
				{
					findViewById(R.id.againLayout).setVisibility(View.VISIBLE);
				}
				
				if(RecomRingService.getRecomState()==4)
				{
					Intent  intentOfRecom=new Intent(SetColorRingActivity.this,RecomRingService.class);
					startService(intentOfRecom);
				}
			}
			else {
				findViewById(R.id.netErrorLayout).setVisibility(View.VISIBLE);
				if(findViewById(R.id.againLayout).getVisibility()==View.VISIBLE)
				{
					findViewById(R.id.againLayout).setVisibility(View.INVISIBLE);
				}
			
			}
		}
		
	}
}
