/*
 * Shows paged search results for the key passed under "searchKey", and closes at once when that
 * key is empty. MallSearchModel loads each page and posts a Message whose obj is the model itself
 * to UIHandler. The handler refreshes a MallRingAdapter or shows an error or retry view. Scrolling
 * to the last row asks for the next page. A shared Player plays items, and its state changes are
 * passed to the adapter. Each accepted key is stored in MallSearchRecordModel. A new intent
 * releases the current model and views, then runs the same setup again.
 */
package com.a8.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a8.adapter.MallRingAdapter;
import com.a8.data.BaseData;
import com.a8.data.HttpData;
import com.a8.interfaces.OnPlayStateListener;
import com.a8.model.MallSearchRecordModel;
import com.a8.qingting.R;
import com.a8.request.http.MallSearchModel;
import com.a8.utils.NetworkUtils;
import com.a8.utils.Player;
import com.a8.utils.StringUtils;
import com.a8.utils.ViewUtils;
import com.a8.view.InfoDialog;
import com.a8.view.WaitLoadListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MallSearchResultActivity extends Activity implements  View.OnClickListener,OnPlayStateListener, AbsListView.OnScrollListener  {
	private LinearLayout searchLayout;
	private TextView searchKeyText;
	
	private WaitLoadListView searchResultListview;
	private MallRingAdapter searchListAdapter;
	private List<BaseData> searchList = null;
	private MallSearchModel searchModel;
	private ImageView loading;
	private String searchKey;		//	关键字
	/**
	 * Created lazily by initPlayer, and onResume calls initPlayer again; onStop stops playback.
	 */
	private Player palyer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_search_result_activity);
		receiveData(getIntent());
		if(StringUtils.isEmpty(searchKey)){
			// Without a key there is nothing to search, so the page closes before any view or
			// model is set up.
			exitSelf();
		}else{
			initPlayer();
			initView();
			getSearchResultData();
			saveSearchKey(searchKey);
		}
	}
	private void initPlayer(){
		if(palyer==null){
			palyer = new Player();
			palyer.setPlayStateListener(this);
		}
	}
	private void initView() {
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.againBtn).setOnClickListener(this);
		((TextView)findViewById(R.id.againLayoutTitle)).setText(R.string.ringSearchError);
		loading = (ImageView)findViewById(R.id.loading);
		searchResultListview = (WaitLoadListView)findViewById(R.id.searchResultListview);
		searchLayout = (LinearLayout)findViewById(R.id.searchLayout);
		searchLayout.setOnClickListener(this);
		searchKeyText = (TextView)findViewById(R.id.searchKey);
		searchKeyText.setText(searchKey);
	}
	private void saveSearchKey(String key){
		if(!StringUtils.isEmpty(key)){
			MallSearchRecordModel.getInstance().addKey(searchKey);
			// Adding the key and then releasing with true lets the search page's history include
			// this key.
			MallSearchRecordModel.getInstance().releaseObject(true);
		}
	}
	/**
	 * On the first call this creates the model and starts loading. Later calls request the next
	 * page, and the list footer spinner shows only when the model reports a load and already holds
	 * rows.
	 */
	private void getSearchResultData(){
		if(searchModel == null){
			searchModel = new MallSearchModel(MallSearchResultActivity.this,searchKey);
			searchModel.setUIHandler(UIHandler);
			searchModel.prestrainData();
		}else{
			if(searchModel.prestrainData() && searchModel.Count() > 0){
				if(searchResultListview != null){
					searchResultListview.showLoadingView(MallSearchResultActivity.this);
				}
			}
		}
		// The full-screen spinner is for the first page only, while no rows exist.
		if(searchModel.Count() == 0){
			ViewUtils.showLoading(loading, MallSearchResultActivity.this);
		}
	}
	private void updateListView(){
		if(searchModel != null && searchResultListview != null){
			initPlayer();
			if(searchListAdapter == null){
				searchList = new ArrayList<BaseData>();
				// Copies every row from index 0 to Count()-1 into the list that backs the new
				// adapter.
				for(int i = 0; i < searchModel.Count(); i++){
					searchList.add(searchModel.GetData(i));
				}
				searchListAdapter = new MallRingAdapter(MallSearchResultActivity.this, searchList,palyer,false);
				searchResultListview.setAdapter(searchListAdapter);
				searchResultListview.setOnScrollListener(this);
			}else{
				// The adapter is refilled from index 0 on each update, so it mirrors every row the
				// model holds, not just the latest page.
				searchListAdapter.clear();				
				for(int i = 0; i < searchModel.Count(); i++){
					searchListAdapter.add(searchModel.GetData(i));
				}
				searchListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	//------------------------------以下涉及生命周期------------------------------	
	/* (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Clears the old model so its pending messages fail the handler's msg.obj check.
		releaseObject();
		receiveData(intent);
		if(StringUtils.isEmpty(searchKey)){
			exitSelf();
		}else{
			initPlayer();
			initView();
			getSearchResultData();
			saveSearchKey(searchKey);
			super.onNewIntent(intent);
		}
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		initPlayer();
		super.onResume();
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 * 停止播放音乐
	 */
	@Override
	protected void onStop() {
		if(palyer!=null){
			palyer.stop();
		}
		super.onStop();
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		exitSelf();
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		releaseObject();
		super.onDestroy();
	}
	
	private void exitSelf(){
		this.finish();
		overridePendingTransition(R.anim.no_anim_in, R.anim.push_right_out);
	}
	//------------------------------系统事件------------------------------
	//-----------------点击----
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backBtn:
			exitSelf();
			break;
		case R.id.againBtn:
			findViewById(R.id.againLayout).setVisibility(View.GONE);
			ViewUtils.showLoading(loading, MallSearchResultActivity.this);
			getSearchResultData();
			break;
		case R.id.searchLayout:
			Intent intent = new Intent();
			// Opens another search screen without a key and keeps this page on the stack.
			intent.setClass(MallSearchResultActivity.this, CMMallSearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.no_anim_out);
			break;			
		}
	}
	private void receiveData(Intent intent){
		// Reset first so an intent without the extra leaves the key null, which makes callers
		// exit.
		searchKey = null;
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				searchKey  = bundle.getString("searchKey");
			}
		}
	}
	//-----------------播放状态-----
	/* (non-Javadoc)
	 * @see com.a8.interfaces.OnPlayStateListener#onPlayStateChange(java.lang.String, int)
	 */
	@Override
	public void onPlayStateChange(String musicId, int what) {
		if(searchListAdapter!=null){
			searchListAdapter.notifyData(musicId, what);
		}

	}
	//-----------------滚动列表-----
	/* (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(NetworkUtils.isConn(MallSearchResultActivity.this)){
			// True only when the last row is visible: first 10 + visible 5 equals total 15.
			if((firstVisibleItem+visibleItemCount) == totalItemCount){
				if(searchModel != null && searchModel.Count() >= 0){
					getSearchResultData();
				}
			}
		}
	}
	/* (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	//------------------------------释放内存------------------------------
	public void releaseObject(){
		searchKey = null;
		if(searchListAdapter != null){
			searchListAdapter.clear();
			searchListAdapter = null;
		}
		searchList = null;
		if(searchModel != null){
			searchModel.releaseObject();
			searchModel = null;
		}
		searchLayout = null;
		searchKeyText = null;
		if(searchResultListview != null){
			searchResultListview.hideLoadingView();
			searchResultListview = null;
		}		
		if(loading != null){
			ViewUtils.hideLoading(loading);
			loading = null;
		}
	}	
	
	//------------------------------提示信息------------------------------
	/**
	 * 显示再试一次菜单
	 */
	private void showAgainLayout(){
		// Retry is offered only when nothing has loaded yet; a failure while loading a later page
		// leaves the list as it is.
		if(searchModel != null && searchModel.Count() == 0){
			findViewById(R.id.againLayout).setVisibility(View.VISIBLE);
		}
	}
	private void showToastErrorMsg(String errorMsg){
		if(!StringUtils.isEmpty(errorMsg)){
			// The toast has the same rule as the retry view: it shows only while the result list
			// is empty.
			if(searchModel != null && searchModel.Count() == 0){
				InfoDialog.showToast(MallSearchResultActivity.this, errorMsg);
			}
		}
	}	
	
	//------------------------------UI线程------------------------------
	private Handler UIHandler = new Handler(){
		public void handleMessage(Message msg){
			// Messages are ignored once the views are released or when they come from a model that
			// has since been replaced.
			if(searchResultListview != null && msg != null && msg.obj == searchModel){
				searchResultListview.hideLoadingView();
				ViewUtils.hideLoading(loading);
				if(searchModel != null){
					HttpData httpData = searchModel.getHttpData();
					if(httpData != null){
						// A status that matches none of the four branches only hides the spinners
						// and shows no message.
						if(httpData.getRequestStatus() == HttpData.STATUS.SUCESS){//正确
							if(searchModel.getResult()){//获得数据
								updateListView();
							}else{
								//空
								showToastErrorMsg("数据加载失败");		
								showAgainLayout();
							}
						}else if(httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_504){//出错网关
							showToastErrorMsg("数据加载失败");						
							showAgainLayout();
						}else if(httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_TIMEOUT){//请求超时
							showToastErrorMsg("数据加载失败");									
							showAgainLayout();
						}else if(httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_NET){//网络异常								
							showToastErrorMsg("网络异常");									
							showAgainLayout();
						}
					}else{
						showToastErrorMsg("数据加载失败");		
						showAgainLayout();
					}
				}else{
					showToastErrorMsg("数据加载失败");		
					showAgainLayout();
				}
			}
		}
	};
}
