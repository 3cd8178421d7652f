/*
 * Shows the ringtones of the chart held in the static chartInfo, with a Player shared with the
 * adapter for previews. getRingListData runs one page request at a time on a worker thread and
 * posts a result code to a handler created on the calling thread. The codes are 0 for success, 1
 * for failure, 2 for no more pages and 3 for no network. The handler updates the list, hides the
 * indicators and clears the busy flag. Scrolling to the bottom asks for the next page.
 */
package com.a8.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.a8.adapter.MallRingAdapter;
import com.a8.data.BaseData;
import com.a8.data.ChartInfo;
import com.a8.interfaces.OnPlayStateListener;
import com.a8.model.AgainGetContactModel;
import com.a8.qingting.R;
import com.a8.request.http.MallCMChartMusicModel;
import com.a8.utils.NetworkUtils;
import com.a8.utils.Player;
import com.a8.utils.StringUtils;
import com.a8.utils.ViewUtils;
import com.a8.view.InfoDialog;
import com.a8.view.WaitLoadListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MallChartMusicActivity extends Activity implements View.OnClickListener, OnPlayStateListener, AbsListView.OnScrollListener
{
	/**
	 * Created in initPlayer and stopped in onStop; its state changes come back through
	 * onPlayStateChange.
	 */
	private Player palyer;
	
	private ImageView loading;
	private WaitLoadListView RingListview;
	private List<BaseData> ringList = null;
	private MallRingAdapter ringAdapter;
	private MallCMChartMusicModel chartMusicModel;
	private TextView title;
	
	public static ChartInfo chartInfo;
	
	/**
	 * Blocks overlapping fetches. It is set before a request and cleared only by the handler,
	 * after every result code including 2.
	 */
	private boolean isGetRingListRuning = false;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AgainGetContactModel.onCreate();
		setContentView(R.layout.mall_chart_music_activity);
		
		if(chartInfo == null)
		{
			exitSelf();
		}else{
			initPlayer();
			initView();
			getRingListData();
		}
	}

	private void initView()
	{
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.againBtn).setOnClickListener(this);
		
		loading = (ImageView) findViewById(R.id.loading);
		
		RingListview = (WaitLoadListView) findViewById(R.id.listview);
		RingListview.setOnScrollListener(this);
		
		title = (TextView) findViewById(R.id.title);
		title.setText(chartInfo.getChartName());
	}
	private void initPlayer()
	{
		if(palyer == null)
		{
			palyer = new Player();
			palyer.setPlayStateListener(this);
		}
	}
	private void getRingListData()
	{
		if(!isGetRingListRuning)
		{
			isGetRingListRuning = true;
		}else{
			return;
		}
		// The first call shows the full-screen spinner. Later calls show the footer only when a
		// middle page is due. For example, cpage 1 and tpage 3 show the footer, while cpage 3 and
		// tpage 3 show none and the worker replies with code 2.
		if(chartMusicModel == null)
		{
			chartMusicModel = new MallCMChartMusicModel(this, chartInfo.getChartCode());
			ViewUtils.showLoading(loading, this);
		}else if(chartMusicModel.getCpage() < chartMusicModel.getTpage() && chartMusicModel.getCpage() > 0 && RingListview != null)
		{
			RingListview.showLoadingView(this);
		}
		
		final Handler handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if(msg.what == 0)
				{
					updateRingList();
				}else if(msg.what == 1)
				{
					showToastErrorMsg("数据加载失败");
					showAgainLayout();
				}else if(msg.what == 3)
				{
					showToastErrorMsg("网络异常");
					showAgainLayout();
				}
				if(RingListview != null)
				{
					RingListview.hideLoadingView();
				}
				ViewUtils.hideLoading(loading);
				isGetRingListRuning = false;
			}
		};
		Thread thread = new Thread()
		{
			public void run()
			{
				// A local copy gives the checks below one stable reference even if releaseObject
				// nulls the field while the thread runs.
				MallCMChartMusicModel tmpModel = chartMusicModel;
				if(tmpModel == null)
				{
					handler.sendEmptyMessage(1);
				}else{
					if(NetworkUtils.isConn(MallChartMusicActivity.this))
					{
						// A cpage of 0 means nothing has loaded yet, so a request is still sent
						// even when tpage is 0.
						if(tmpModel.getCpage() >= tmpModel.getTpage() && tmpModel.getCpage() != 0)
						{
							// Code 2 matches no branch in the handler, which only hides the
							// indicators and clears the flag.
							handler.sendEmptyMessage(2);
						}else if(tmpModel.postRequest())
						{
							if(tmpModel.getResult())
							{
								handler.sendEmptyMessage(0);
								
							}else{
								handler.sendEmptyMessage(1);
							}
						}else{
							handler.sendEmptyMessage(1);
						}
					}else{
						handler.sendEmptyMessage(3);
					}
				}
			}
		};
		thread.start();
	}
	private void updateRingList()
	{
		// After releaseObject the model is null, so a late result is ignored.
		if(palyer == null || chartMusicModel == null)
		{
			return;
		}
		if(ringAdapter == null)
		{
			ringList = new ArrayList<BaseData>();
			for(int i=0; i<chartMusicModel.Count(); i++)
			{
				ringList.add(chartMusicModel.GetData(i));
			}
			ringAdapter = new MallRingAdapter(this, ringList, palyer, false);
			RingListview.setAdapter(ringAdapter);
			return;
		}
		// Later pages rebuild the adapter's contents from the model's full list instead of
		// appending.
		ringAdapter.clear();
		for(int i=0; i<chartMusicModel.Count(); i++)
		{
			ringAdapter.add(chartMusicModel.GetData(i));
		}
		ringAdapter.notifyDataSetChanged();
	}
	
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.backBtn:
				exitSelf();
				break;
			case R.id.againBtn:
				findViewById(R.id.againLayout).setVisibility(View.GONE);
				// The spinner is shown here because, once the model exists, getRingListData shows
				// at most the footer.
				ViewUtils.showLoading(loading, this);
				getRingListData();
				break;
			default:
				break;
		}
	}

	protected void onResume()
	{
		initPlayer();
		MobclickAgent.onResume(this);
		super.onResume();
	}
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	protected void onStop()
	{
		// Stops any preview when the screen is no longer visible.
		if(palyer != null)
		{
			palyer.stop();
		}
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
	private void exitSelf() {
		finish();
		overridePendingTransition(R.anim.no_anim_in, R.anim.push_right_out);
	}
	
	public void onPlayStateChange(String musicId, int what) {
		if(ringAdapter != null)
		{
			// Forwards the player's state for the given music id so the adapter can update that
			// row.
			ringAdapter.notifyData(musicId, what);
		}
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// This fires when the last row is visible. The busy flag in getRingListData stops the
		// repeated scroll callbacks from starting several fetches.
		if(NetworkUtils.isConn(this) && firstVisibleItem + visibleItemCount == totalItemCount)
		{
			if(chartMusicModel != null && chartMusicModel.Count() > 0)
			{
				getRingListData();
			}
		}
	}
	public void onScrollStateChanged(AbsListView view, int scrollState){}
	
	public void releaseObject()
	{
		if(chartMusicModel != null)
		{
			chartMusicModel.releaseObject();
			chartMusicModel = null;
		}
		if(ringAdapter != null)
		{
			ringAdapter.clear();
			ringAdapter = null;
		}
		if(ringList !=  null)
		{
			ringList.clear();
			ringList = null;
		}
		RingListview = null;
		loading = null;
		title = null;
	}
	
	private void showAgainLayout()
	{
		if(chartMusicModel != null && chartMusicModel.Count() == 0)
		{
			findViewById(R.id.againLayout).setVisibility(View.VISIBLE);
		}
	}
	
	private void showToastErrorMsg(String errorMsg)
	{
		// Empty messages are skipped, and a toast appears only while nothing is listed, so a
		// failed later page stays silent.
		if(!StringUtils.isEmpty(errorMsg) && chartMusicModel != null && chartMusicModel.Count() == 0)
		{
			InfoDialog.showToast(this,  errorMsg);
		}
	}
}
