/*
 * Shows the ring list of one mall collection. receiveData looks up the collection's id, name,
 * album type, image URL and description in the shared MallModel, using the "type" and "position"
 * extras. getRingListData then fetches ring pages on a background thread and hands a result code
 * to a Handler on the UI thread, which redraws the list or shows an error. Scrolling to the last
 * row asks for the next page. The isGetRingListRuning flag lets only one fetch run at a time, and
 * the Handler is the only place that clears it.
 */
package com.a8.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.a8.adapter.MallRingAdapter;
import com.a8.data.BaseData;
import com.a8.data.MallBannerData;
import com.a8.data.MallOmnibusData;
import com.a8.data.MallRecomData;
import com.a8.interfaces.OnPlayStateListener;
import com.a8.model.AgainGetContactModel;
import com.a8.model.BaseModel;
import com.a8.qingting.R;
import com.a8.request.http.MallCollectionInfoModel;
import com.a8.request.http.MallModel;
import com.a8.utils.AsyncImageLoader;
import com.a8.utils.NetworkUtils;
import com.a8.utils.Player;
import com.a8.utils.StringUtils;
import com.a8.utils.Utils;
import com.a8.utils.ViewUtils;
import com.a8.view.InfoDialog;
import com.a8.view.MallCollectInfoListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MallCollectInfoActivity extends Activity implements View.OnClickListener, OnPlayStateListener, AbsListView.OnScrollListener{

	private MallCollectionInfoModel collectModel;				//数据模型
	private String collectionId = null;							//从上一级返回的ID
	private String collectionName = null;						//从上一级返回的专辑名
	private String albumType = null;							//专辑类型
	private String imgUrl = null;								//从上一级返回的图片Url
	private String descr;										//从上一级返回的描述
	private int is_type = -1;									//合辑类型
	/**
	 * Index into the selected MallModel list, read from the "position" extra; -1 when the extra is
	 * absent.
	 */
	private int position;

	private AsyncImageLoader imageLoader;
	private MallCollectInfoListView RingListview;
	private MallRingAdapter ringAdapter;
	private List<BaseData> ringList = null;
	private Player palyer;
	/**
	 * Set when a fetch starts and cleared only at the end of the Handler, so every message the
	 * worker sends, even code 2, re-enables fetching.
	 */
	private boolean isGetRingListRuning = false;
	//--------------------------------------------用到的View
	private ImageView loading;
	private TextView title;
	private ImageView collectImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgainGetContactModel.onCreate();
		setContentView(R.layout.mall_collect_info_activity);
		receiveData();
		// receiveData leaves these null when there are no extras, the type is unknown or the
		// position is out of range; returning here skips all view setup.
		if(collectionId == null || albumType == null) {
			exitSelf();
			return;
		}
		initData();
		initPlayer();
		initView();
		getRingListData();
	}

    private void initView() {
    	
    	findViewById(R.id.backBtn).setOnClickListener(this);
    	findViewById(R.id.againBtn).setOnClickListener(this);
    	loading = (ImageView) findViewById(R.id.loading);
    	RingListview = (MallCollectInfoListView) findViewById(R.id.RingListview);
    	RingListview.setOnScrollListener(this);
    	title = (TextView) findViewById(R.id.title);
    	title.setText(collectionName);
    	collectImg = (ImageView) findViewById(R.id.collectImg);
    	loadImg();
    	if(!StringUtils.isEmpty(descr)) {
    		TextView collectText = (TextView) findViewById(R.id.collectText);
        	collectText.setText(descr);
    	}else {
    		findViewById(R.id.collectTextLayout).setVisibility(View.INVISIBLE);
    	}
    }

	private void initData() {
		if(imageLoader == null) {
			imageLoader = new AsyncImageLoader();
		}
	}

	private void initPlayer() {
		if(palyer == null) {
			palyer = new Player();
			palyer.setPlayStateListener(this);
		}
	}
	
	private void loadImg() {
		if(!StringUtils.isEmpty(imgUrl)) {
    		// Disk folder passed to the image loader for cached cover images.
    		String imgSavePath = Utils.getSDCardPath() + "/" + "QT/" + "imgCache/";
    		// A non-null return is shown at once below; otherwise the callback sets the image
    		// later, and it ignores the result if releaseObject has already nulled collectImg.
    		Bitmap cachedImage = imageLoader.loadDrawable(imgUrl, imgSavePath, 
    				new AsyncImageLoader.ImageCallback() {
    			@Override
    			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
    				if(collectImg == null || imageDrawable == null || imageDrawable.isRecycled()) return;
    				try {
    					collectImg.setImageBitmap(imageDrawable);
    				}catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    		});
    		if(cachedImage != null && !cachedImage.isRecycled()) {
    			collectImg.setImageBitmap(cachedImage);
    		}
    	}
	}

	//---------------------------------------------------------铃音列表数据
	private void getRingListData() {
		// Stops a second fetch, for example from repeated onScroll calls, while one is still in
		// flight.
		if(isGetRingListRuning) return;
		isGetRingListRuning = true;
		if(collectModel == null) {															//如果Model为空		
			collectModel = new MallCollectionInfoModel(this);								//初始化Model
			// First call: a cached copy, if present, is shown at once, but the network request
			// below still runs; with no cache, the full-screen spinner shows instead.
			if(collectModel.readWebStr(this, collectionId, albumType)) 										//读取缓存
				updateRingList();															//更新界面
			else
				ViewUtils.showLoading(loading,this);
			//强制读取网络数据
		}else {
			// Later calls show the list's footer spinner only while more pages remain, meaning the
			// current page is above 0 and below the total, and a post has already happened.
			if(collectModel.getCpage() < collectModel.getTpage() && collectModel.getCpage() > 0
					&& collectModel.getIsPosted() && RingListview != null) {						//如果当前页码 小于 模型总页数，并 当前页码不为0，并且曾经执行过HTTP联网操作，列表控件又不为空				
				RingListview.showLoadingView(this);											//加载进度
			}
		}
		// Created on the UI thread, so handleMessage runs there. Code 0 redraws the list, 1 means
		// a load failure, 3 means no network, and 2 only hides the spinners and clears the flag.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what ==0) {
					updateRingList();
				}else if(msg.what ==1 ) {
					showToastErrorMsg("数据加载失败");
					showAgainLayout();
				}else if(msg.what ==3 ) {
					showToastErrorMsg("网络异常");
					showAgainLayout();
				}
				if(RingListview != null) {
					RingListview.hideLoadingView();
				}
				ViewUtils.hideLoading(loading);
				isGetRingListRuning = false;
			}
		};
		new Thread() {
			public void run() {
				// Reads the field once, so a releaseObject on the UI thread that nulls
				// collectModel cannot null it in the middle of this run.
				MallCollectionInfoModel tmpModel = collectModel;
				if(tmpModel == null)
					handler.sendEmptyMessage(1);
				else { 
					if(NetworkUtils.isConn(MallCollectInfoActivity.this)) {
						// Every page has been fetched (for example page 3 of 3), so no request is
						// made.
						if(tmpModel.getCpage() >= tmpModel.getTpage() && 
								tmpModel.getCpage() != 0  && tmpModel.getIsPosted() ) {
							handler.sendEmptyMessage(2);
						}else {
							// Runs on this worker thread. Code 0 is sent only when the post
							// succeeds, the result is true and the model reports new data;
							// otherwise code 2 or 1.
							if(tmpModel.postRequest(MallCollectInfoActivity.this, collectionId, albumType, is_type)) {				//执行联网
								if(tmpModel.getResult()) {										//且返回结果
									if(tmpModel.getIsUpdate())
										handler.sendEmptyMessage(0);
									else
										handler.sendEmptyMessage(2);
								}else {
									handler.sendEmptyMessage(1);
								}
							}else {
								handler.sendEmptyMessage(1);
							}
						}
					}else {
						handler.sendEmptyMessage(3);
					}
				}
			}
		}.start();
	}
	
	
	private void updateRingList() {
		// Returns without drawing if releaseObject has already run.
		if(palyer == null || collectModel == null) return;
		// The first draw builds the list and adapter. Later draws clear the adapter and re-add
		// every item in the model, so after a second page of 20 the list gets all 40 items again.
		if(ringAdapter == null) {
			ringList = new ArrayList<BaseData>();
			for (int i = 0; i < collectModel.Count(); i++) {
				ringList.add(collectModel.GetData(i));
			}
			ringAdapter = new MallRingAdapter(this,ringList, palyer, false);
			RingListview.setAdapter(ringAdapter);
		}else {
			ringAdapter.clear();
			for (int i = 0; i < collectModel.Count(); i++) {
				ringAdapter.add(collectModel.GetData(i));
			}
			ringAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			exitSelf();
			break;
		case R.id.againBtn:
			// Retry hides the retry panel, restarts the fetch and reloads the cover image, which
			// may also have failed.
			findViewById(R.id.againLayout).setVisibility(View.GONE);
			ViewUtils.showLoading(loading, this);
			getRingListData();
			loadImg();
			break;
			
		}
	}
	
	private void receiveData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle == null) return;
		position = bundle.getInt("position", -1);
		String type = bundle.getString("type");
		if(type != null && type.equals("banner")) {
			BaseModel model = MallModel.getInstance(this).getMallBanner();
			// The range check keeps model.GetData within 0..Count-1; a missing position of -1
			// fails it.
			if(model != null && position > -1 && position < model.Count()) {
				MallBannerData baseData = (MallBannerData) model.GetData(position);
				if(baseData == null) return;
				collectionId = baseData.getID();
				collectionName = baseData.getAlbumName();
				albumType = baseData.getAlbumType();
				imgUrl = baseData.getImgUrl();
				descr = baseData.getDescr();
				is_type = baseData.getIsType();
			}
		}else if(type != null && type.equals("recom")) {
			BaseModel model = MallModel.getInstance(this).getMallRecom();
			if(model != null && position > -1 && position < model.Count()) {
				MallRecomData baseData = (MallRecomData) model.GetData(position);
				if(baseData == null) return;
				collectionId = baseData.getID();
				collectionName = baseData.getAlbumName();
				albumType = baseData.getAlbumType();
				imgUrl = baseData.getListImgUrl();
				descr = baseData.getDescr();
				is_type = baseData.getIsType();
			}
		}else if(type != null && type.equals("omnibus")) {
			BaseModel model = MallModel.getInstance(this).getMallOmnibus();
			MallOmnibusData baseData = (MallOmnibusData) model.GetData(position);
			if(baseData == null) return;
			collectionId = baseData.getID();
			collectionName = baseData.getAlbumName();
			albumType = baseData.getAlbumType();
			imgUrl = baseData.getListImgUrl();
			descr = baseData.getDescr();
			is_type = baseData.getIsType();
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

	/**
	 * Stops playback when the screen is no longer visible.
	 */
	@Override
	protected void onStop() {
		if(palyer!=null)
			palyer.stop();
		super.onStop();
	}
	

	@Override
	protected void onDestroy() {
		releaseObject();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		exitSelf();
	}

	private void exitSelf() {
		finish();
		overridePendingTransition(R.anim.no_anim_in, R.anim.push_right_out);
	}

	@Override
	public void onPlayStateChange(String musicId, int what) {
		if(ringAdapter != null) ringAdapter.notifyData(musicId, what);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row is on screen, e.g. first 10 + visible 10 == total 20. It also
		// needs a connection and at least one loaded item, so the first empty layout does not
		// trigger it.
		if((NetworkUtils.isConn(this) && (firstVisibleItem + visibleItemCount == totalItemCount) 
				&& collectModel != null && collectModel.Count() > 0)) {
			getRingListData();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	/**
	 * Nulls the model and views, so the Handler and image callbacks that arrive later find null
	 * and do nothing.
	 */
	public void releaseObject() {
		if(collectModel != null) {
			collectModel.releaseObject();												//释放模型
			collectModel = null;
		}
		if(ringAdapter != null) {
			ringAdapter.clear();
			ringAdapter = null;
		}
		if(ringList != null) {
			ringList.clear();
			ringList = null;
		}
		if(imageLoader != null) {
			imageLoader.clearBMP();
			imageLoader = null;
		}
		RingListview = null;
		loading = null;
		title = null;
		collectImg = null;
		
	}

	/**
	 * The retry panel appears only when nothing has loaded, so a failed next page leaves the
	 * existing list in place.
	 */
	private void showAgainLayout() {
		if(collectModel != null && collectModel.Count() == 0)
			findViewById(R.id.againLayout).setVisibility(View.VISIBLE);
	}
	
	/**
	 * The toast shows only while the list is empty, so failed page appends stay silent.
	 */
	private void showToastErrorMsg(String errorMsg) {
		if(!StringUtils.isEmpty(errorMsg)) {
			if(collectModel != null && collectModel.Count() == 0) {
				InfoDialog.showToast(this, errorMsg);
			}
		}
	}

}
