/*
 * Shows the albums inside the album held in the static albumData, and opens MallAlbumInfoActivity
 * for the row that is tapped. A single GetAlbumListModel is kept across calls; getAlbumsData asks
 * it for data, and UIHandler receives the outcome. On success, updateAlbumList copies the model's
 * items into the list shown on screen. Scrolling to the bottom repeats the request once some items
 * exist. Errors show a toast and a retry panel only while the model is still empty.
 */
package com.a8.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.a8.adapter.AlbumListAdapter;
import com.a8.data.AlbumData;
import com.a8.data.BaseData;
import com.a8.data.HttpData;
import com.a8.model.AgainGetContactModel;
import com.a8.qingting.R;
import com.a8.request.http.GetAlbumListModel;
import com.a8.utils.NetworkUtils;
import com.a8.view.InfoDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MallAlbumListActivity extends Activity implements View.OnClickListener , AbsListView.OnScrollListener
{
	/**
	 * Must be set before this activity starts; onCreate finishes at once when it is null.
	 */
	public static AlbumData albumData;
	
	private ListView mListview;
	private ImageView listLoading;
	private AlbumListAdapter adapter;
	private GetAlbumListModel getAlbumListModel;
	private List<BaseData> albumList = null;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AgainGetContactModel.onCreate();
		setContentView(R.layout.mall_album_list_activity);
		
			// Without an album there is no title or id to request, so no views are wired and no
			// load starts.
			if(albumData == null)
			{
				exitSelf();
			}else{
				initView();
				getAlbumsData();
			}
	}

	// 初始化页面
	private void initView()
	{
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.againBtn).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(albumData.getAlbumName());
		mListview = (ListView) findViewById(R.id.listview);
		mListview.setOnScrollListener(this);
		listLoading = (ImageView) findViewById(R.id.loading);
	}

	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	protected void onStop()
	{
		
		super.onStop();
	}
	protected void onDestroy()
	{
		releaseObject();
		super.onDestroy();
	}
	
	// 返回键被物理按下
	public void onBackPressed()
	{
		exitSelf();
	}

	// 关闭Activity
	private void exitSelf()
	{
		finish();
		overridePendingTransition(R.anim.no_anim_in, R.anim.push_right_out);
	}
	
	private void getAlbumsData()
	{
		// The model is created only on the first call. If it already holds items, they are drawn
		// at once, before the handler is attached.
		if(getAlbumListModel == null)
		{
			getAlbumListModel = new GetAlbumListModel(this, albumData.getId(), albumData.getIsAlbum());
			if(getAlbumListModel.Count() > 0)
			{
				updateAlbumList();
			}
			getAlbumListModel.setUIHandler(UIHandler);
		}
		// The spinner appears only when there is nothing to show yet, so a further load started by
		// scrolling does not cover the existing list.
		if(getAlbumListModel.Count() == 0)
		{
			showLoading(listLoading);
		}
		getAlbumListModel.prestrainData();
		
	}
	
	// 刷新列表
	private void updateAlbumList()
	{
		if(getAlbumListModel == null || mListview == null)
		{
			return;
		}
		// The first call builds the list, the adapter and the click listener. Later calls refill
		// that same list object in place and notify the adapter.
		if(adapter == null)
		{
			albumList = new ArrayList<BaseData>();
			for(int i=0; i<getAlbumListModel.Count(); i++)
			{
				albumList.add(getAlbumListModel.GetData(i));
			}
			adapter = new AlbumListAdapter(this, albumList);
			mListview.setAdapter(adapter);
			
			mListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					// The tapped position is checked against the adapter's current count before
					// the item is read.
					if(adapter != null && arg2 < adapter.getCount())
					{
						Intent intent = new Intent();
						// The chosen album is handed over through a static field, the same way
						// this activity receives albumData.
						MallAlbumInfoActivity.curAlbumData = (AlbumData)adapter.getItem(arg2);
						intent.setClass(MallAlbumListActivity.this, MallAlbumInfoActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in, R.anim.no_anim_out);
					}
				}
			});
			return;
		}
		// Clearing and refilling keeps the list in line with the model's full contents rather than
		// appending to it.
		albumList.clear();
		for(int i=0; i<getAlbumListModel.Count(); i++)
		{
			albumList.add(getAlbumListModel.GetData(i));
		}
		adapter.notifyDataSetChanged();
	}

	private void showLoading(ImageView loading) {
		if(loading == null) {
			return;
		}
		loading.setVisibility(View.VISIBLE);
		Animation rotate_rigth = AnimationUtils.loadAnimation(this,R.anim.btrote_right);
		LinearInterpolator lir = new LinearInterpolator();
		rotate_rigth.setInterpolator(lir);
		loading.startAnimation(rotate_rigth);
	}
	private void hideLoading(ImageView loading) {
		if(loading == null) {
			return;
		}
		loading.clearAnimation();
		loading.setVisibility(View.GONE);
	}
	
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.backBtn:
				exitSelf();
				break;
			case R.id.againBtn:
				// Hides the retry panel and runs the same load path again; the spinner returns
				// because the model is still empty.
				findViewById(R.id.againLayout).setVisibility(View.GONE);
				getAlbumsData();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Every message first hides the spinner. Only SUCESS with a true result refreshes the list. A
	 * status that matches none of the four branches gives no toast and no retry panel.
	 */
	private Handler UIHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			hideLoading(listLoading);
			if(getAlbumListModel != null)
			{
				HttpData httpData = getAlbumListModel.getHttpData();
				if(httpData != null)
				{
					if(httpData.getRequestStatus() == HttpData.STATUS.SUCESS)
					{
						if(getAlbumListModel.getResult())
						{
							updateAlbumList();
						}else{
							showToastErrorMsg("数据加载失败");
							showAgainLayout();
						}
					}else if(httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_504)
					{
						showToastErrorMsg("数据加载失败");
						showAgainLayout();
					}else if(httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_TIMEOUT)
					{
						showToastErrorMsg("数据加载失败");
						showAgainLayout();
					}else if(httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_NET)
					{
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
	};

	private void showAgainLayout()
	{
		// A failed later page leaves the loaded list visible; the panel appears only when nothing
		// was loaded.
		if(getAlbumListModel != null && getAlbumListModel.Count() == 0)
		{
			findViewById(R.id.againLayout).setVisibility(View.VISIBLE);
		}
	}
	
	private void showToastErrorMsg(String errorMsg)
	{
		if(getAlbumListModel != null && getAlbumListModel.Count() == 0)
		{
			InfoDialog.showToast(this,  errorMsg);
		}
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// This is true when the last row is visible. For example, 5 + 10 == 15 with 15 rows. An
		// empty list also gives 0 + 0 == 0, which is why the Count check follows.
		if(NetworkUtils.isConn(this) && firstVisibleItem + visibleItemCount == totalItemCount)
		{
			if(getAlbumListModel != null && getAlbumListModel.Count() > 0)
			{
				getAlbumsData();
			}
		}
	}
	public void onScrollStateChanged(AbsListView view, int scrollState){}
	
	/**
	 * Called from onDestroy. It clears the adapter and drops view references; the model itself is
	 * left as it is.
	 */
	public void releaseObject()
	{
		mListview = null;
		listLoading = null;
		if(adapter != null)
		{
			adapter.clear();
			adapter = null;
		}
		albumList = null;
	}
}
