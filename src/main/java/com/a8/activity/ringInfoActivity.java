/*
 * Shows the details of one bought ring tone, chosen by the "ringID" intent extra, and lets the
 * user play it, set it as the current state ring, present it or delete it. onCreate reads the id
 * and looks it up in the bought-ring list, finishing at once if there is no match; then it loads
 * user data, creates the Player and fills the views. The Player reports back through
 * onPlayStateChange, which swaps the play icon for a spinning loading image and back. Deletion
 * sends its request on a worker thread and passes the outcome to a main-thread Handler, which
 * cleans local data, broadcasts to the ring view and exits.
 */
package com.a8.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a8.data.Constants;
import com.a8.data.StateData;
import com.a8.data.ToneInfo;
import com.a8.data.UserData;
import com.a8.interfaces.CallBack;
import com.a8.interfaces.OnPlayStateListener;
import com.a8.model.AgainGetContactModel;
import com.a8.model.StateListModel;
import com.a8.model.UserModel;
import com.a8.qingting.R;
import com.a8.request.http.DeleteRingModel;
import com.a8.utils.ColorRingUtils;
import com.a8.utils.ColorRingUtilsOfPresent;
import com.a8.utils.Player;
import com.a8.utils.Utils;
import com.a8.view.InfoDialog;
import com.a8.view.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Implements OnPlayStateListener so the Player created in initPlayer can push playback state codes
 * to onPlayStateChange.
 */
public class ringInfoActivity extends Activity implements View.OnClickListener,OnPlayStateListener{
	/**
	 * 铃音id
	 */
	private String ringID;
	
	/**
	 * Set to this in onCreate and used as the context for dialogs, toasts and the delete request
	 * thread.
	 */
	private Activity mContext;
	
	/**
	 * 用户数据对象
	 */
	private UserData userData=null;
	
	/**
	 * 赠送彩铃工具对象
	 */
	private ColorRingUtilsOfPresent presentRing;
	
	
	/**
	 * 放声对象
	 */
	private Player palyer;
	
	/**
	 * 数据对象
	 */
	private ToneInfo toneInfo;
	private TextView musicName;
	private TextView musicAritst;
	private TextView ValidDayText;
	private TextView PriceText;
	//设置默认彩铃成功回调
	private CallBack setDefaultCallBack=new CallBack() {
		public void OnCallBack() {
			userData.getStateData(ringInfoActivity.this).setCurStateRing(toneInfo.getToneID());
			initView();

			sendBroadcastToRingView();
		}
	};


	/**
	 * Guards deleteRing; it is set when a request starts and cleared only in the Handler once the
	 * result arrives.
	 */
	private boolean isRuning=false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgainGetContactModel.onCreate();
		setContentView(R.layout.ring_info_activity);
		mContext=this;
		
		receiveData();
		findRingById();
		// Either no extra was passed or no bought ring has this id; returning before initData
		// means no later code dereferences a null toneInfo or userData.
		if(toneInfo==null||ringID==null){
			exitSelf();
			return;
		}
		
		initData();
		initPlayer();
		initView();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		userData = UserModel.getInstance(this).getUserData();
	}
	
	/**
	 * 初始化播放器
	 */
	private void initPlayer(){
		// Guarded because onResume calls this too, so an existing Player is reused rather than
		// replaced.
		if(palyer==null){
			palyer=new Player();
			palyer.setPlayStateListener(this);
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.playBtnLayout).setOnClickListener(this);
		// When Utils.isChinaTel accepts the IMSI, the delete and present buttons are hidden and
		// get no listener; otherwise both are wired to onClick.
		if(Utils.isChinaTel(Utils.getImsi(this))){
			findViewById(R.id.deleteCurRing).setVisibility(View.GONE);
			findViewById(R.id.presentRing).setVisibility(View.GONE);
		}else{
			findViewById(R.id.presentRing).setOnClickListener(this);
			findViewById(R.id.deleteCurRing).setOnClickListener(this);
		}
		// ringID is non-null here by onCreate's check. The else branch re-shows the button
		// explicitly because initView is run again by setDefaultCallBack.
		if(ringID.equals(userData.getStateData(this).getCurStateRing())){
			findViewById(R.id.setDefaultRing).setVisibility(View.GONE);
		}else{
			findViewById(R.id.setDefaultRing).setOnClickListener(this);
			findViewById(R.id.setDefaultRing).setVisibility(View.VISIBLE);
		}
		// Must come after the visibility changes above, since it counts the buttons that ended up
		// visible.
		changeBtnLayout();
		
		musicName=(TextView)findViewById(R.id.musicName);
		musicAritst=(TextView)findViewById(R.id.musicAritst);
		ValidDayText=(TextView)findViewById(R.id.ValidDayText);
		PriceText=(TextView)findViewById(R.id.PriceText);
		musicName.setText(toneInfo.getToneName());
		musicAritst.setText(toneInfo.getSingerName());
		ValidDayText.setText(Utils.dealToneValidDay(toneInfo.getToneValidDay()));
		PriceText.setText(Utils.dealPrice(toneInfo.getPrice())+"元");
		
	}
	
	/**
	 * 根据可见按钮数量调整按钮布局的上边距
	 */
	private void changeBtnLayout(){
        // Its layout params are cast to FrameLayout.LayoutParams below, so the parent of btnLayout
        // must be a FrameLayout.
        LinearLayout btnLayout=(LinearLayout)findViewById(R.id.btnLayout);
        int childViewVisibleCount=0;
        for(int i=0;i<btnLayout.getChildCount();i++){
        	View childView=btnLayout.getChildAt(i);
        	if(childView!=null&&childView.getVisibility()==View.VISIBLE){
        		childViewVisibleCount++;
        	}
        }

		DisplayMetrics displayMetrics=Utils.getDisplayMetrics(this);
		// Converts dp to pixels against the 160 dpi baseline; e.g. densityDpi 240 gives 1.5, so
		// one visible button yields topMargin (int)(44.6*1.5) = 66 px.
		float density=displayMetrics.densityDpi / 160.0F;
		FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams) btnLayout.getLayoutParams();

        // Counts above 3 fall to default and leave the margin as it was.
        switch (childViewVisibleCount) {
		case 0:
		case 3:
			layoutParams.topMargin=(int)(6*density);
			break;
		case 1:
			layoutParams.topMargin=(int)(44.6*density);
			break;
		case 2:
			layoutParams.topMargin=(int)(44*density);
			break;
		default:
			break;
		}
        btnLayout.setLayoutParams(layoutParams);
	}
	
	/**
	 * 接受数据
	 */
	private void receiveData(){
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			ringID=bundle.getString("ringID");
		}
	}
	
	/**
	 * 根据ID在铃音库中查找铃音
	 */
	private void findRingById(){
		ArrayList<ToneInfo> rings=ColorRingUtils.getBoughtRings(this);
		if(rings!=null){
            // toneInfo is reset to null after every non-matching entry, so it ends null when
            // nothing matches and keeps the matching entry when break fires; a null ringID never
            // matches.
            for(int i=0;i<rings.size();i++){
            	toneInfo=rings.get(i);
            	if(toneInfo!=null&&toneInfo.getToneID()!=null&&toneInfo.getToneID().equals(ringID)){
            		break;
            	}
            	toneInfo=null;
            }
		}
	}
	
	/**
	 * 从铃音库中删除此铃声
	 */
	private void deleteRingFromRingStore(){
    	//从彩铃库中去除这个彩铃
	 	ArrayList<ToneInfo> rings=ColorRingUtils.getBoughtRings(this);
    	// Removes the entry found by findRingById from the list returned by getBoughtRings.
    	if(rings!=null&&toneInfo!=null){
    		rings.remove(toneInfo);
    	}

		//从辅助表单中去除它
		StateListModel stateList=UserModel.getInstance(mContext).getStateListModel();
		// Clears every state entry whose current ring is this tone, not just the user's own
		// current state.
		if(stateList!=null){
			for(int i=0;i<stateList.getCount();i++){
				StateData stateData=stateList.getItem(i);
				if(stateData!=null&&stateData.getCurStateRing()!=null
						&&stateData.getCurStateRing().equals(ringID)){
					stateData.setCurStateRing(null);
				}
			}
		}
	}
	
	
	protected void onResume() {
		initPlayer();//初始化播放器
		MobclickAgent.onResume(this);
		super.onResume();
	}
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	protected void onStop() {
		// Stops playback once the screen is no longer visible; the Player object is kept and
		// reused on return.
		if(palyer!=null){
			palyer.stop();
		}
		super.onStop();
	}
	
	/**
	 * 返回被按下方法
	 */
	public void onBackPressed() {
		exitSelf();
	}
	
	/**
	 * 控件点击事件
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			exitSelf();
			break;
		case R.id.playBtnLayout:
			// While loading, playState is INVISIBLE, so clicks are ignored until the Player
			// reports a settled state.
			if(findViewById(R.id.playState).getVisibility()==View.VISIBLE){
				playRing(toneInfo);
			}
			break;
		case R.id.presentRing:
			if(presentRing==null){
				presentRing=new ColorRingUtilsOfPresent(this);
			}
			// Keeps the returned layout so onActivityResult can fill in a picked number and name.
			dialogNumAndName=presentRing.presentRingFromRingInfo(toneInfo);
			break;
		case R.id.setDefaultRing:
			ColorRingUtils.setDefaultRing(this, toneInfo.getToneID(),setDefaultCallBack);
			break;
		case R.id.deleteCurRing://删除当前选中的彩铃
			deletRingDialog();
			break;
		default:
			break;
		}
	}
	
    private void playRing(ToneInfo toneInfo){
		palyer.autoFunc(this, toneInfo);
    }
    
	/**
	 * 删除彩铃对话框
	 */
	private void deletRingDialog(){
		InfoDialog.showCustomDialog(mContext, "用户提示", "确定要删除这首彩铃吗?","确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				deleteRing(toneInfo.getToneID());
			}
		},"取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		},new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back cancels the dialog and returns true so the key does not also reach the
				// activity.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					dialog.cancel();
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * 删除当前彩铃
	 */
	private void deleteRing(final String ringId){
		// While a deletion is pending, further calls do nothing.
		if(!isRuning){
			isRuning=true;
			final MyProgressDialog dialog = new MyProgressDialog();
			dialog.show(mContext, "删除彩铃", "正在删除彩铃，请等待...");
			// Created on the main thread from the dialog click, so handleMessage runs on the UI
			// thread and may show toasts and finish. Message 0 means deleted, 1 means failed.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					dialog.close();
					switch (msg.what) {
					case 0:
						Toast.makeText(mContext, "彩铃删除成功",1000).show();
						//删除铃音库中的该彩铃
						deleteRingFromRingStore();
						//发送广播给ringView
						sendBroadcastToRingView();
						//退出
						exitSelf();
						break;
					case 1:
						Toast.makeText(mContext, "彩铃删除失败",1000).show();
						break;
					default:
						break;
					}
					// Cleared after either outcome so the user can retry after a failure.
					isRuning=false;
				}
			};
			Thread thread = new Thread() {
				public void run() {
					DeleteRingModel deleteRingModel = new DeleteRingModel(mContext, ringId);
					if(deleteRingModel.postRequest()){
						if(deleteRingModel.getResult()){
							// The DELETE_RING_HAVE_NO_RING code is handled the same as SUCCESS, so
							// local data is still cleaned up; any other code, a false getResult or
							// a failed postRequest sends 1.
							if(Constants.SUCCESS.equals(deleteRingModel.getResCode())){
								handler.sendEmptyMessage(0);
							}else if(Constants.DELETE_RING_HAVE_NO_RING.equals(deleteRingModel.getResCode())){
								handler.sendEmptyMessage(0);
							}else{
								handler.sendEmptyMessage(1);
							}
						}else {
							handler.sendEmptyMessage(1);
						}
					}else {
						handler.sendEmptyMessage(1);
					}
				}
			};
			thread.start();
		}
	}
	
	/**
	 * 退出本界面
	 */
	private void exitSelf(){
		finish();
		// Applied right after finish so the closing screen slides out to the right.
		overridePendingTransition(R.anim.no_anim_in, R.anim.push_right_out);
	}
	
	/**
	 * 发送广播给ring页面
	 */
	private void sendBroadcastToRingView(){
		Intent myIntent=new Intent();
		myIntent.setAction("ring_view_receiver");
		// Both the set-default and the delete paths send type 1 with the "ring_view_receiver"
		// action.
		myIntent.putExtra("type", 1);
		sendBroadcast(myIntent);
	}
	
	/**
	 * PLAYING shows the pause icon; PAUSE, STOP and ERROR restore the play icon and hide the
	 * spinner; LOADING hides the icon behind a rotating image; ERROR also shows a toast.
	 */
	public void onPlayStateChange(String musicId,int what) {
		ImageView playState=(ImageView)findViewById(R.id.playState);
		if(what==Player.PLAY_STATE_OF_PLAYING){
			hideRingLoadingView();
			playState.setImageResource(R.drawable.ring_info_playstate_of_pause);
		}else if(what==Player.PLAY_STATE_OF_PAUSE){
			hideRingLoadingView();
			playState.setImageResource(R.drawable.ring_info_playstate_of_paly);
		}else if(what==Player.PLAY_STATE_OF_STOP){
			hideRingLoadingView();
			playState.setImageResource(R.drawable.ring_info_playstate_of_paly);
		}else if(what==Player.PLAY_STATE_OF_LOADING){
			showRingLoadingView();
		}else if(what==Player.PLAY_STATE_OF_ERROR){
			hideRingLoadingView();
			playState.setImageResource(R.drawable.ring_info_playstate_of_paly);
			InfoDialog.showToast(mContext, "该彩铃无法播放");
		}
	}
	
	private void showRingLoadingView(){
		ImageView playState=(ImageView)findViewById(R.id.playState);
		playState.setVisibility(View.INVISIBLE);
		ImageView ringLoading=(ImageView)findViewById(R.id.ringLoading);
		ringLoading.setVisibility(View.VISIBLE);
		// The linear interpolator keeps the rotation speed constant through each turn.
		Animation rotate_rigth=AnimationUtils.loadAnimation(this, R.anim.btrote_right);
		LinearInterpolator lir = new LinearInterpolator();
		rotate_rigth.setInterpolator(lir);
		ringLoading.startAnimation(rotate_rigth);
	}
	
	private void hideRingLoadingView(){
		ImageView playState=(ImageView)findViewById(R.id.playState);
		playState.setVisibility(View.VISIBLE);
		ImageView ringLoading=(ImageView)findViewById(R.id.ringLoading);
		// The animation is cleared before hiding so the rotation does not keep running on an
		// invisible view.
		ringLoading.clearAnimation();
		ringLoading.setVisibility(View.INVISIBLE);
	}
	
	
	
    /**
     * Null until the present button is pressed; onActivityResult writes into it.
     */
    private LinearLayout dialogNumAndName;

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK&&data!=null){
			Bundle extras=data.getExtras();
			if(extras!=null){
		    	switch (requestCode) {
					// Request 4 returns phoneNum and contactName extras; an empty or missing
					// number is ignored.
					case 4:
			   			String phoneNum=extras.getString("phoneNum");
		    			String contactName=extras.getString("contactName");
		    			if(phoneNum!=null&&!phoneNum.equals("")){
		    				// The layout must hold exactly two children, an EditText for the
		    				// number then a TextView for the name; any other shape is left
		    				// untouched.
		    				if(dialogNumAndName!=null&&dialogNumAndName.getChildCount()==2){
			                    EditText inputNumEdit=(EditText)dialogNumAndName.getChildAt(0);
			                    TextView ContactName=(TextView)dialogNumAndName.getChildAt(1);
			                    inputNumEdit.setText(phoneNum);
			                    ContactName.setText(contactName);
		    				}
		    			}
					break;
				default:
					break;
				}
		    }
		}
	}
}
