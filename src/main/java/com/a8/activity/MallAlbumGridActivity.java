/*
 * Shows a grid of albums for the AlbumData that a caller places in the static albumData field
 * before launch, and finishes at once if none was set. onCreate builds one GetAlbumListModel,
 * hands it UIHandler and calls prestrainData on it. Each message on UIHandler hides the spinner
 * and then either rebuilds the grid from the model or, while the model still holds no items, shows
 * a toast and the retry layout. Scrolling to the last row while connected asks the model for more.
 * Tapping a cell passes its AlbumData to MallAlbumInfoActivity through that class's static field
 * and starts it.
 */
package com.a8.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.a8.adapter.AlbumGridAdapter;
import com.a8.data.AlbumData;
import com.a8.data.BaseData;
import com.a8.data.HttpData;
import com.a8.qingting.R;
import com.a8.request.http.GetAlbumListModel;
import com.a8.utils.NetworkUtils;
import com.a8.utils.ViewUtils;
import com.a8.view.InfoDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MallAlbumGridActivity extends Activity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	
	/**
	 * Must be set before this activity starts; onCreate finishes immediately while it is still
	 * null.
	 */
	public static AlbumData albumData;
	
	private AlbumGridAdapter adapter;
	
	private GetAlbumListModel getAlbumListModel;
	
	private GridView albumGridView;
	
	private ArrayList<BaseData> datasList;
	
	/**
	 * Runs on the main thread when the model posts a message. The message itself is ignored and
	 * the outcome is read from the model's HttpData. A status outside the four handled ones only
	 * hides the spinner.
	 */
	private Handler UIHandler = new Handler(){
		public void handleMessage(Message msg) {
 			
			ViewUtils.hideLoading((ImageView)findViewById(R.id.loading));
			if(getAlbumListModel != null) {
				HttpData data = getAlbumListModel.getHttpData();
				if(data != null){
					if(data.getRequestStatus() == HttpData.STATUS.SUCESS){
						if(getAlbumListModel.getResult()){
			 				updateAlbumGrid();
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_album_grid_activity);
		if(albumData == null) {
			finish();
		} else {
			initView();
			getAlbumsData();
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView(){
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.againBtn).setOnClickListener(this);
		TextView textView = (TextView)findViewById(R.id.title);
		textView.setText(albumData.getAlbumName());
		
		albumGridView = (GridView)findViewById(R.id.albumGrid);
		albumGridView.setOnScrollListener(this);
	}

	private void getAlbumsData(){
		// The model is created once and reused. Items it already holds right after construction
		// are shown before any request. The handler is attached before prestrainData so that
		// replies reach UIHandler.
		if(getAlbumListModel == null) {
			getAlbumListModel = new GetAlbumListModel(this,albumData.getId(),albumData.getIsAlbum());
			if(getAlbumListModel.Count() > 0){
				updateAlbumGrid();
			}
			getAlbumListModel.setUIHandler(UIHandler);
		}
		// The spinner appears only while nothing is on screen, so paging requests for a filled
		// grid run without it.
		if(getAlbumListModel.Count() == 0){
			ViewUtils.showLoading((ImageView)findViewById(R.id.loading),this);
		}
		getAlbumListModel.prestrainData();
	}

	//更新专辑列表
	private void updateAlbumGrid(){
		if(null == getAlbumListModel)return;
		// The first call builds the backing list, the adapter and the click listener. Later calls
		// refill the same datasList in place and notify the adapter, so the adapter keeps its list
		// reference.
		if(adapter == null){
			datasList = new ArrayList<BaseData>();
			for(int i = 0; i < getAlbumListModel.Count(); ++i){
				datasList.add(getAlbumListModel.GetData(i));
			}
			adapter = new AlbumGridAdapter(this,datasList,albumGridView);
			albumGridView.setAdapter(adapter);
			albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// Ignores a position beyond the adapter's count, and ignores taps after
					// releaseObject has nulled the adapter.
					if(null == adapter || arg2 >= adapter.getCount()) return;
					Intent intent = new Intent();
					// The chosen album travels through a static field rather than the Intent.
					// MallAlbumInfoActivity closes itself if it finds that field null.
					MallAlbumInfoActivity.curAlbumData = (AlbumData)adapter.getItem(arg2);
					intent.setClass(MallAlbumGridActivity.this, MallAlbumInfoActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.no_anim_out);
				}
			});
		}else{
			datasList.clear();
			for(int i = 0; i < getAlbumListModel.Count(); ++i){
				datasList.add(getAlbumListModel.GetData(i));
			}
			adapter.notifyDataSetChanged();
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
			againFunc();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed(){
		exitSelf();
	}
	
	@Override
	protected void onDestroy(){
		releaseObject();
 		super.onDestroy();
	}

	private void exitSelf(){
		finish();
		overridePendingTransition(R.anim.no_anim_in, R.anim.push_right_out);
	}
	
	/**
	 * This helper and the two below act only while the model holds zero items, so a failed page
	 * fetch never covers or toasts over an already populated grid.
	 */
	private void showAgainLayout(){
		if(getAlbumListModel!=null&&getAlbumListModel.Count()==0)
		findViewById(R.id.againLayout).setVisibility(View.VISIBLE);
	}
	
	private void againFunc(){
		// Retry does nothing once items exist: with Count() at 3 the grid already shows data, and
		// the scroll path handles further loads.
		if(getAlbumListModel!=null&&getAlbumListModel.Count()==0)
		getAlbumsData();
	}
	
	private void showToastErrorMsg(String errorMsg){
		if(getAlbumListModel!=null&&getAlbumListModel.Count()==0)
		InfoDialog.showToast(this, errorMsg);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		if(NetworkUtils.isConn(this) == true) {
			// True whenever the last row is visible, for example first 10 plus visible 6 equals
			// total 16. It fires on every scroll callback in that state. An empty grid is excluded
			// by the Count() check, which leaves that case to the retry button.
			if((firstVisibleItem + visibleItemCount) == totalItemCount) {
				if(getAlbumListModel != null && getAlbumListModel.Count() > 0){
					getAlbumsData();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	/**
	 * Called from onDestroy. Afterwards a late UIHandler message only hides the spinner, because
	 * the toast and retry helpers need a model.
	 */
	public void releaseObject(){
		if(null != getAlbumListModel){
			getAlbumListModel.releaseObject();
			getAlbumListModel = null;
		}
		albumGridView = null;
		if(null != datasList){
			datasList.clear();
			datasList = null;
		}
		adapter = null;
	}
}
