/*
 * Shows the rings of the album or singer passed in the static curAlbumData field, with one Player
 * for previewing them. onCreate sets up image options, the player and the views, then builds a
 * GetRingListModel that posts results to UIHandler. Each result hides both loading indicators and
 * then either refreshes the MallRingAdapter from the model or, while the model holds no items,
 * shows a toast and the retry layout. Reaching the last row while connected requests another load.
 * Play state changes from the Player are forwarded to the adapter, and playback stops in onStop.
 */
package com.a8.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.a8.adapter.MallRingAdapter;
import com.a8.data.AlbumData;
import com.a8.data.BaseData;
import com.a8.data.HttpData;
import com.a8.interfaces.OnPlayStateListener;
import com.a8.model.AgainGetContactModel;
import com.a8.qingting.R;
import com.a8.request.http.GetRingListModel;
import com.a8.utils.NetworkUtils;
import com.a8.utils.Player;
import com.a8.utils.StringUtils;
import com.a8.utils.ViewUtils;
import com.a8.view.InfoDialog;
import com.a8.view.MallAlbumInfoListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MallAlbumInfoActivity extends Activity implements
 View.OnClickListener, OnPlayStateListener,AbsListView.OnScrollListener {

	/**
	 * MallAlbumGridActivity sets this before calling startActivity. A null value makes onCreate
	 * close the screen.
	 */
	public static AlbumData curAlbumData = null;
	private TextView descText,Name;
	
	
	private MallAlbumInfoListView RingListview;
	private MallRingAdapter ringAdapter;
	
	private Player palyer;

	private GetRingListModel collectModel;
	private List<BaseData> ringList = null;

	private ImageView Img,loading;

	private DisplayImageOptions options;
	
	private Handler UIHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Returns early once releaseObject has cleared RingListview, so a reply arriving after
			// onDestroy touches no views.
			if(RingListview == null) return;
			Log.i("MallAlbumInfoActivity","hideLoadingView");
			RingListview.hideLoadingView();
			ViewUtils.hideLoading(loading);
			if(collectModel != null) {
				HttpData data = collectModel.getHttpData();
				if(data != null){
					if(data.getRequestStatus() == HttpData.STATUS.SUCESS){
						if(collectModel.getResult() == true){
			 				updateRingList();
						} else {
							showToastErrorMsg("数据加载失败");
							showAgainLayout();
						}
					} 
					else if(data.getRequestStatus() == HttpData.STATUS.ERROR_OF_504){
						showToastErrorMsg("数据加载失败");
						showAgainLayout();
					}
					else if(data.getRequestStatus() == HttpData.STATUS.ERROR_OF_TIMEOUT)
					{
						showToastErrorMsg("数据加载失败");
						showAgainLayout();
					}
					else if(data.getRequestStatus()==HttpData.STATUS.ERROR_OF_NET)
					{
						showToastErrorMsg("网络异常");
						showAgainLayout();
					}
		 		} else {
		 			showToastErrorMsg("数据加载失败");
		 			showAgainLayout();
		 		}
			} else {
				showToastErrorMsg("数据加载失败");
	 			showAgainLayout();
			}
 		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgainGetContactModel.onCreate();
		setContentView(R.layout.mall_album_info_activity);
		if(null == curAlbumData) {
			exitSelf();
		} else {

			// Order matters. initPlayer must run before any updateRingList, which returns without
			// a player. initView must set RingListview before getRingListData can call setAdapter
			// on it.
			initData();
			initPlayer();
			initView();
			getRingListData();
		}
	}

	private void initView(){
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.againBtn).setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.title);
		// The title uses the album name, or else the singer name, and only when that name is under
		// six characters; six or more leaves the layout's default title. An empty album name falls
		// through to the singer name, but a long album name does not.
		if(!StringUtils.isEmpty(curAlbumData.getAlbumName())){
			if(curAlbumData.getAlbumName().length() < 6) {
				textView.setText(curAlbumData.getAlbumName());
			}
		} else 	if(!StringUtils.isEmpty(curAlbumData.getSingerName())) {
			if(curAlbumData.getSingerName().length() < 6) {
				textView.setText(curAlbumData.getSingerName());
			}
		}
		loading = (ImageView)findViewById(R.id.loading);
		RingListview = (MallAlbumInfoListView) findViewById(R.id.RingListview);
		RingListview.setOnScrollListener(this);
	}
	
	private void initData() {
 		// RGB_565 stores two bytes per pixel instead of four, which halves bitmap memory.
 		// resetViewBeforeLoading clears the view while a new image loads.
 		options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
 	}

	private void initPlayer(){
		// Creates at most one Player. onResume calls this again, which does nothing once the
		// player exists.
		if(null == palyer){
			palyer = new Player();
			palyer.setPlayStateListener(this);
		}
	}
	
	/**
	 * 获取铃声列表 首先加载本地缓存无网络显示缓存列表  只有缓存列表为空才显示 正在加载二字
	 * */
	private void getRingListData(){
		// First call: rows the model holds right after construction are shown at once. The handler
		// is attached before prestrainData. The list's own loading view is hidden, because the
		// full-screen spinner below covers the empty case.
		if(collectModel == null) {
			collectModel = new GetRingListModel(this,curAlbumData.getId(),curAlbumData.getIsAlbum(),curAlbumData.getContentType());
			if(collectModel.Count() > 0){
				updateRingList();
			} 
			collectModel.setUIHandler(UIHandler);
			collectModel.prestrainData();
			if(RingListview != null) {
				RingListview.hideLoadingView();
			}
		} else {
			// Later calls show the list's loading view only when prestrainData returns true and
			// rows are already visible.
			if (collectModel.prestrainData()) {
				if (collectModel.Count() > 0&&null!= RingListview) {
					RingListview.showLoadingView(this);
				}
			}
		}
		// The full-screen spinner appears only while the model holds no items.
		if(collectModel.Count() == 0) {
			ViewUtils.showLoading(loading,this);
		}
		
	}
	
	private void updateRingList(){
		// Without a player the adapter cannot be built, so results that arrive while palyer is
		// null are dropped.
		if(null == palyer || null == collectModel) return;
		if(null == ringAdapter){
			ringList = new ArrayList<BaseData>();
			for(int i = 0; i < collectModel.Count(); ++i){
				ringList.add(collectModel.GetData(i));
			}
			ringAdapter = new MallRingAdapter(this, ringList, palyer, false);
			RingListview.setAdapter(ringAdapter);
		}else{
			// Refills the existing adapter instead of building a new one, so the Player and the
			// adapter stay attached to the list.
			ringAdapter.clear();
			for(int i = 0; i < collectModel.Count(); ++i){
				ringAdapter.add((BaseData)collectModel.GetData(i));
			}
			ringAdapter.notifyDataSetChanged();
		}
	}
	private void loadImg(String url){
		if(Img != null&&options!=null) {
			ImageLoader.getInstance().displayImage(url, Img,options,new SimpleImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
		 
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}
		 
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Sets the bitmap only for a non-null result, so a failed load leaves the view
					// as resetViewBeforeLoading left it.
					if(view != null && loadedImage != null) {
						((ImageView)view).setImageBitmap(loadedImage);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backBtn:
			exitSelf();
			break;
		case R.id.againBtn:
			findViewById(R.id.againLayout).setVisibility(View.GONE);
			ViewUtils.showLoading(loading,this);
			getRingListData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
 		initPlayer();
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
 		super.onPause();
	}
	
	@Override
	protected void onStop(){
		// Stops playback whenever the screen leaves view, so a preview does not keep playing
		// behind another activity.
		if(palyer != null) {
			palyer.stop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy(){
		releaseObject();
		super.onDestroy();
	}

	@Override
	public void onBackPressed(){
		exitSelf();
	}
	
	private void exitSelf(){
 		finish();
 		overridePendingTransition(R.anim.no_anim_in, R.anim.push_right_out);
	}
	

	@Override
	public void onPlayStateChange(String musicId, int what) {
		if(null != ringAdapter){
			ringAdapter.notifyData(musicId, what);		
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(NetworkUtils.isConn(this) == true) {
			// True whenever the last row is visible, for example first 5 plus visible 7 equals
			// total 12. It repeats on each scroll callback while that holds. The Count() check
			// keeps an empty list on the retry button instead.
			if((firstVisibleItem + visibleItemCount) == totalItemCount) {
				if(collectModel != null && collectModel.Count() > 0){
					getRingListData();
				}
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	/**
	 * Called from onDestroy. Clearing RingListview makes any later UIHandler message return at its
	 * first check.
	 */
	public void releaseObject(){
		if(null != collectModel){
			collectModel.releaseObject();
			collectModel = null;
		}
		if(null != ringAdapter){
			ringAdapter.clear();
			ringAdapter = null;
		}
		if(null != ringList){
			ringList.clear();
			ringList = null;
		}
		RingListview = null;
		loading = null;
		Img = null;
		Name = null;
		descText = null;
	}
	
	private void showAgainLayout(){
		// Shows the retry layout only while no rows are loaded, so a failed page fetch leaves the
		// existing list in place.
		if(collectModel!=null&&collectModel.Count()==0)
		findViewById(R.id.againLayout).setVisibility(View.VISIBLE);
	}

	private void showToastErrorMsg(String errorMsg){
		
		// Toasts only for a non-empty message and only while the list is empty, matching the rule
		// for the retry layout.
		if(!StringUtils.isEmpty(errorMsg)&&collectModel!=null&&collectModel.Count()==0) {
			InfoDialog.showToast(this, errorMsg);
		}
	}
}
