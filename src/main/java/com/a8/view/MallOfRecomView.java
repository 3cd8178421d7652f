/*
 * Shows the mall's recommendation tab: a header with a banner pager, a recommended grid and an
 * omnibus grid, above a paged list of new rings. The constructor wires the header views and builds
 * the ring adapter from MallNewRingModel, then starts a ring fetch and fills the three header
 * sections from MallModel. Each header section shows a spinning loading icon until its model data
 * exists, and is built only once. A background thread pages ring data and reports back through a
 * UI-thread Handler. A shared "position@type" view tag lets onClick open MallCollectInfoActivity
 * for the tapped item, and releaseObject drops every view and adapter reference.
 */
package com.a8.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.a8.activity.MallCollectInfoActivity;
import com.a8.adapter.MallRingAdapter;
import com.a8.adapter.MallSpecialAdapter;
import com.a8.data.BaseData;
import com.a8.data.MallBannerData;
import com.a8.interfaces.OnPlayStateListener;
import com.a8.model.BaseModel;
import com.a8.qingting.R;
import com.a8.request.http.MallModel;
import com.a8.request.http.MallNewRingModel;
import com.a8.service.MallService;
import com.a8.utils.AsyncImageLoader;
import com.a8.utils.NetworkUtils;
import com.a8.utils.Player;
import com.a8.utils.StringUtils;
import com.a8.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MallOfRecomView implements AbsListView.OnScrollListener, OnPlayStateListener, View.OnClickListener{
	
	/**
	 * Type names that go after TAG_SEPARATE in view tags such as "2@banner"; onClick compares
	 * against them to pick the model to open.
	 */
	public static final String BANNER = "banner";//标签种类
	public static final String RECOM = "recom";
	public static final String OMNIBUS = "omnibus";
	public static final String TAG_SEPARATE = "@";
	private ViewPager bannerPages;
	private BannerPagesAdapter bannerPagesAdapter;
	private LinearLayout bannerPointsHolder;
	private GridView  recommendGridView,omnibusGridView;
	private MallRecomListView newRingListview;
	private MallSpecialAdapter recommendAdapter,omnibusAdapter;
	private MallRingAdapter newRingAdapter;
	/**
	 * Copies of the model items taken when each adapter is first built; later model changes do not
	 * reach them.
	 */
	private List<BaseData> recommendList = null , omnibusList = null ,newRingList = null;
	/**
	 * Set when a ring fetch starts and cleared only by the Handler, so scroll events cannot start
	 * overlapping fetches.
	 */
	private boolean isGetNewRingRuning = false;
	private Player palyer;
	private ArrayList<View> bannerViews;
	private AsyncImageLoader imageLoader;
	private Activity activity;
	private View recomLayou,listHeadView;
	
	public MallOfRecomView(Activity activity, View recomLayou){
		// On null input every field stays null; the other methods check activity or their views
		// for null, so they quietly do nothing.
		if(activity == null || recomLayou == null){
			return;
		}
		this.activity = activity;
		this.recomLayou = recomLayou;
		newRingListview = (MallRecomListView) recomLayou.findViewById(R.id.newRingListview);
		// The banner pager, page dots and both grids live in the list's header view, not in
		// recomLayou itself.
		listHeadView = newRingListview.getHeadView();
		bannerPages = (ViewPager) listHeadView.findViewById(R.id.bannerPages);
		bannerPagesAdapter = new BannerPagesAdapter();
		bannerPages.setAdapter(bannerPagesAdapter);
        bannerPages.setOnPageChangeListener(new BannerPagesChangeListener());
        bannerPointsHolder = (LinearLayout) listHeadView.findViewById(R.id.bannerPointsHolder);
        recommendGridView = (GridView) listHeadView.findViewById(R.id.recommendGridView);
        omnibusGridView = (GridView) listHeadView.findViewById(R.id.omnibusGridView);
        recomLayou.findViewById(R.id.againBtn).setOnClickListener(this);
        initPlayer();
		imageLoader = MallModel.getInstance(activity).getImageLoader();
		// Seeds the list with whatever rings the model already holds, so cached pages show before
		// any network reply.
		if (newRingAdapter == null) {	
			newRingList = new ArrayList<BaseData>();
			for(int i=0; i<MallNewRingModel.getInstance(activity).Count(); i++){
				newRingList.add(MallNewRingModel.getInstance(activity).GetData(i));
			}
			newRingAdapter = new MallRingAdapter(activity, newRingList, palyer, false);
			newRingListview.setAdapter(newRingAdapter);
			newRingListview.setOnScrollListener(this);
		}
		// Starts the first ring load before the header is filled, so showAgainLayout in
		// updateTheFirstThreeView sees the current ring count.
		getNewRingData(false);
		updateTheFirstThreeView(false);
     }
	
	/**
	 * isCallByMallView true means the caller has finished trying to load, so sections still
	 * lacking data hide their spinner instead of showing it.
	 */
	public void updateTheFirstThreeView(boolean isCallByMallView){
		updateBanner(isCallByMallView);
		updateRecomData(isCallByMallView);
		updateOmnibusData(isCallByMallView);
		showAgainLayout();
	}
	
	private void updateBanner(boolean isCallByMallView){
		if(activity == null){
			return;
		}
		if(bannerPages == null || listHeadView == null
				|| bannerPointsHolder == null){
			return;
		}
		// Banner pages are built only once; a non-empty list means a previous call already filled
		// the pager.
		if(bannerViews == null ){
			bannerViews = new ArrayList<View>();
		}else if(bannerViews.size() > 0){
			return;
		}
		bannerPages.removeAllViews();
		bannerPointsHolder.removeAllViews();
		LayoutInflater inflater =  activity.getLayoutInflater();
		RelativeLayout pointView;
		MallBannerData mallBannerData;
		BaseModel mallBannerModel = MallModel.getInstance(activity).getMallBanner();
		if(mallBannerModel != null){
			hideLoading((ImageView) listHeadView.findViewById(R.id.bannerLoading));
	        for(int i=0;i<mallBannerModel.Count();i++){
	        	mallBannerData = (MallBannerData) mallBannerModel.GetData(i);
	        	if(mallBannerData != null){
		        	bannerViews.add(inflater.inflate(R.layout.mall_recom_banner_item, null));
		        	pointView = (RelativeLayout) inflater.inflate(R.layout.view_pages_point, null);
		        	// Dot 0 starts focused because the pager opens on page 0;
		        	// BannerPagesChangeListener moves the focus afterwards.
		        	if(i==0){
		        		pointView.findViewById(R.id.point).setBackgroundResource(R.drawable.page_indicator_focused);
		        	}else{
		        		pointView.findViewById(R.id.point).setBackgroundResource(R.drawable.page_indicator);
		        	}
		        	// Dot size scales from a 160 dpi baseline, e.g. 240 dpi gives 14*240/160 = 21
		        	// by 12*240/160 = 18 pixels.
		        	int densityDpi = Utils.getDisplayMetrics(activity).densityDpi;
		        	bannerPointsHolder.addView(pointView,new ViewGroup.LayoutParams((int) (14*densityDpi/160.0),(int) (12*densityDpi/160.0)));
	        	}
	        }
	        // Rebuilds pager pages from bannerViews through BannerPagesAdapter.getCount and
	        // instantiateItem.
	        bannerPagesAdapter.notifyDataSetChanged();
		}else{
			if(isCallByMallView){
				hideLoading((ImageView) listHeadView.findViewById(R.id.bannerLoading));
			}else{
				showLoading((ImageView) listHeadView.findViewById(R.id.bannerLoading));
			}
		}
	}
	
	private void updateRecomData(boolean isCallByMallView){
		if(activity == null){
			return;
		}
		if(recommendGridView==null || listHeadView == null){
			return;
		}
		BaseModel mallRecomModel = MallModel.getInstance(activity).getMallRecom();
		if(mallRecomModel != null){
			hideLoading((ImageView) listHeadView.findViewById(R.id.recommendLoading));
			// The adapter is built once; later calls with data present only hide the spinner.
			if(recommendAdapter == null){
				recommendList = new ArrayList<BaseData>();
				for(int i=0; i<mallRecomModel.Count(); i++){
					recommendList.add(mallRecomModel.GetData(i));
				}
				 // Lays every item out in one row before the adapter is attached.
				 setGridViewWidthByItemsNum(recommendGridView,recommendList.size());	
				 recommendAdapter = new MallSpecialAdapter(activity, recommendList,true,imageLoader,recommendGridView,this);
				 recommendGridView.setAdapter(recommendAdapter);
			}
		}else{
			if(isCallByMallView){
				hideLoading((ImageView) listHeadView.findViewById(R.id.recommendLoading));
			}else{
				showLoading((ImageView) listHeadView.findViewById(R.id.recommendLoading));
			}
		}
	}
	
	/**
	 * Follows the same steps as updateRecomData, passing false to MallSpecialAdapter where the
	 * recommended grid passes true.
	 */
	private void updateOmnibusData(boolean isCallByMallView){
		if(activity == null){
			return;
		}
		if(omnibusGridView == null || listHeadView == null){
			return;
		}
		BaseModel mallOmnibusModel = MallModel.getInstance(activity).getMallOmnibus();
		if(mallOmnibusModel != null){
			hideLoading((ImageView) listHeadView.findViewById(R.id.omnibusLoading));
			if(omnibusAdapter == null){
				omnibusList = new ArrayList<BaseData>();
				for(int i=0; i<mallOmnibusModel.Count(); i++){
					omnibusList.add(mallOmnibusModel.GetData(i));
				}
				 setGridViewWidthByItemsNum(omnibusGridView,omnibusList.size());
				 omnibusAdapter = new MallSpecialAdapter(activity, omnibusList,false,imageLoader,omnibusGridView,this);
				 omnibusGridView.setAdapter(omnibusAdapter);
			}
		}else{
			if(isCallByMallView){
				hideLoading((ImageView) listHeadView.findViewById(R.id.omnibusLoading));
			}else{
				showLoading((ImageView) listHeadView.findViewById(R.id.omnibusLoading));
			}
		}
	}
	
	private void setGridViewWidthByItemsNum(GridView gridView, int itemNum){
		if(gridView == null || itemNum<=0){
			return;
		}
		if(activity == null){
			return;
		}
		// One column per item keeps the whole grid in a single horizontal row.
		gridView.setNumColumns(itemNum);
		
		DisplayMetrics metric = Utils.getDisplayMetrics(activity);

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// Each cell is 86 dp wide. At 240 dpi, (int)(86*1.5) = 129, and 5 items give 645 px. The
		// new width is applied only when it exceeds the screen width, e.g. 645 > 480.
		params.width = (int) (86*(metric.densityDpi/160.0))*itemNum;
		if(params.width > metric.widthPixels){
			gridView.setLayoutParams(params);
		}
	}
	
	/**
	 * isAddPage false loads or redisplays the first page; true asks for the next page when the
	 * list is scrolled to its end.
	 */
	private void getNewRingData(final boolean isAddPage) {
		if (isGetNewRingRuning){
            return ;
        }
		isGetNewRingRuning = true;
		if(activity == null){
			return;
		}
		// The Handler is created on the calling thread, the UI thread from the constructor or from
		// scroll and click callbacks, so its handleMessage may touch views. Message 0 refreshes
		// the list, 1 and 3 show an error toast and the retry check, and 2 only ends the load.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					updateNewRing();
				} else if(msg.what == 1){
					showToastErrorMsg("数据加载失败");
					showAgainLayout();
				} else if(msg.what == 3){
					showToastErrorMsg("网络异常");
					showAgainLayout();
				} 
				if(newRingListview != null){
					newRingListview.hideLoadingView();
				}
				// Clearing the flag here, after every reply, lets the next scroll start a new
				// fetch.
				isGetNewRingRuning = false;
			}
		};
		if(!isAddPage) {
			// A non-zero current page means rings were already fetched, so the list is just
			// refreshed from the model and no request is sent.
			if (MallNewRingModel.getInstance(activity).getCpage() != 0) {
                handler.sendEmptyMessage(0);
                return;
            }
            // Shows locally stored ring data at once, while the thread below still requests fresh
            // data.
            if (MallNewRingModel.getInstance(activity).readWebStr(activity)) {
                updateNewRing();
            }
		} else { 	
            // The footer spinner shows only while more pages remain (cpage < tpage) after at least
            // one successful post.
            if(MallNewRingModel.getInstance(activity).getCpage()
            		< MallNewRingModel.getInstance(activity).getTpage() 
            		&& MallNewRingModel.getInstance(activity).getCpage() > 0 
            		&& MallNewRingModel.getInstance(activity).getIsPosted()
            		&& newRingListview != null){
    				newRingListview.showLoadingView(activity);
            }
		}
		// Network work runs off the UI thread, and each outcome is posted back to the Handler.
		new Thread(){
			@Override
			public void run() {
				if (activity == null || !NetworkUtils.isConn(activity)){
	                handler.sendEmptyMessage(3);
	                return;
	            }
	            // With all pages already fetched, message 2 ends the load without a request.
	            if(MallNewRingModel.getInstance(activity).getCpage()
	            		>= MallNewRingModel.getInstance(activity).getTpage() 
	            		&& MallNewRingModel.getInstance(activity).getCpage() != 0 
	            		&& MallNewRingModel.getInstance(activity).getIsPosted()) {
	            	handler.sendEmptyMessage(2);
	            }else if (MallNewRingModel.getInstance(activity).postRequest()){
	                if (MallNewRingModel.getInstance(activity).getResult()){
	                    // A successful reply that brings no update also sends 2, so the list is
	                    // left unchanged.
	                    if (MallNewRingModel.getInstance(activity).getIsUpdate()) {
	                        handler.sendEmptyMessage(0);
	                    } else {
	                        handler.sendEmptyMessage(2);
	                    }
	                } else {
	                    handler.sendEmptyMessage(1);
	                }
	            } else {
	                handler.sendEmptyMessage(1);
	            }
			}
		}.start();
	}
	
	/**
	 * Rebuilds the adapter's contents from the model, so each loaded page replaces the list with
	 * every ring fetched so far.
	 */
	private void updateNewRing(){
		if(newRingListview == null || newRingAdapter == null){
			return;
		}
		newRingAdapter.clear();
		for(int i=0; i<MallNewRingModel.getInstance(activity).Count(); i++){
			newRingAdapter.add(MallNewRingModel.getInstance(activity).GetData(i));
		}
		newRingAdapter.notifyDataSetChanged();
	}
	
	private void initPlayer() {
       // One Player is shared with MallRingAdapter, and its state changes come back through
       // onPlayStateChange.
       if (palyer == null)
        {
            palyer = new Player();
            palyer.setPlayStateListener(this);
        }
    }
 
	public void stopPlayRing(){
		if(palyer != null){
			palyer.stop();
		}
	}
    
    /**
     * Passes the play state of the given ring to the list adapter so its row can redraw.
     */
    public void onPlayStateChange(String musicId, int what){
    	if(newRingAdapter != null){
    		newRingAdapter.notifyData(musicId, what);
    	}
    }
    
    /**
     * Shows the spinner and starts a linear rotation from R.anim.btrote_right; hideLoading clears
     * the animation again.
     */
    private void showLoading(ImageView loading){
    	if(loading == null){
    		return;
    	}
    	if(activity == null){
    		return;
    	}
    	loading.setVisibility(View.VISIBLE);
		Animation rotate_rigth = AnimationUtils.loadAnimation(activity, R.anim.btrote_right);
		LinearInterpolator lir = new LinearInterpolator();  
		rotate_rigth.setInterpolator(lir);
		loading.startAnimation(rotate_rigth);
    }
    
    private void hideLoading(ImageView loading){
    	if(loading == null){
    		return;
    	}
    	loading.clearAnimation();
		loading.setVisibility(View.GONE);
    }
    
    /**
     * After this call the activity null checks make the public methods and callbacks return early;
     * any ring playback is stopped first.
     */
    public void releaseObject(){
    	activity = null;
    	recomLayou = null;
    	listHeadView = null;
		bannerPages = null;
		bannerPointsHolder = null;
		recommendGridView = null;
		omnibusGridView = null;
		newRingListview =null;
		bannerViews = null;
		bannerPagesAdapter = null;
    	if(recommendAdapter != null){
    		recommendAdapter.clear();
    		recommendAdapter = null;
    	}
		if(omnibusAdapter != null){
    		omnibusAdapter.clear();
    		omnibusAdapter = null;
		}
		if(newRingAdapter != null){
    		newRingAdapter.clear();
    		newRingAdapter = null;
		}
		if(palyer != null){
			stopPlayRing();
			palyer = null;
		}
		imageLoader = null;
    }
	
	class BannerPagesChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Marks the dot at the selected position as focused and resets every other dot.
		 */
		@Override
		public void onPageSelected(int position) {
			if(bannerPointsHolder == null){
				return;
			}
			RelativeLayout pointView;
			for(int i=0;i<bannerPointsHolder.getChildCount();i++){
				pointView = (RelativeLayout) bannerPointsHolder.getChildAt(i);
				if((position == i) || (pointView == null)){
					if(pointView != null){
						pointView.findViewById(R.id.point).setBackgroundResource(R.drawable.page_indicator_focused);
					}
				}else{
					pointView.findViewById(R.id.point).setBackgroundResource(R.drawable.page_indicator);
				}
			}
		}
		
	}

	class BannerPagesAdapter extends PagerAdapter {

		/**
		 * Remove a page for the given position.
		 */
		@Override
		public void destroyItem(View v, int position, Object arg2) {
			if (bannerViews == null) {
				return;
			}
			// Pages are removed only for positions that still exist in bannerViews.
			if (position < getCount())
				((ViewPager) v).removeView(bannerViews.get(position));
		}

		/**
		 * Called when a change in the shown pages has been completed.
		 */
		@Override
		public void finishUpdate(View arg0) {
		}

		/**
		 * Return the number of views available.
		 */
		@Override
		public int getCount() {
			return bannerViews != null ? bannerViews.size() : 0;
		}

		/**
		 * Create the page for the given position and start loading its image.
		 */
		@Override
		public Object instantiateItem(View v, final int position) {
			if (bannerViews == null) {
				return null;
			}
			View view = null;
			// Pages come from the views inflated in updateBanner; their images are loaded lazily
			// here.
			if (position < getCount()) {
				ImageView imageItem;
				view = bannerViews.get(position);
				if(view == null){
					return null;
				}
				// Add page
				((ViewPager) v).addView(view);
				// Tag like "0@banner", later read by getPositionByTag and getTypeByTag when the
				// page is clicked.
				view.setTag(position+TAG_SEPARATE+BANNER);
				view.setOnClickListener(MallOfRecomView.this);
				//存储路径
				String imgSavePath = Utils.getSDCardPath() + "/" + "QT/" + "imgCache/";
				BaseModel mallBannerModel = MallModel.getInstance(activity).getMallBanner();
				if(mallBannerModel==null){
					return view;
				}
				// bannerViews and the banner model are indexed by the same position, so positions
				// past the model count get no image.
				if(position >= mallBannerModel.Count()){
					return view;
				}
				MallBannerData mallBannerData = (MallBannerData) mallBannerModel.GetData(position);
				if(StringUtils.isEmpty(mallBannerData.getImgUrl())){
					return view;
				}
				imageItem = (ImageView) view.findViewById(R.id.imageItem);
				// The image URL is the tag the async callback searches for, so a bitmap that loads
				// late reaches the matching page.
				imageItem.setTag(mallBannerData.getImgUrl());
				if(imageLoader != null){
					Bitmap cachedImage = imageLoader.loadDrawable(mallBannerData.getImgUrl(), imgSavePath,
							new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
									
									if(bannerPages != null){
										// The page may already be gone when the load finishes, so
										// the view is looked up by tag rather than captured.
										ImageView imageViewByTag = (ImageView) bannerPages.findViewWithTag(imageUrl);
										if (imageViewByTag != null && null != imageDrawable
												&& !imageDrawable.isRecycled()) {
											try {
												imageViewByTag.setImageBitmap(imageDrawable);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}
							});
					// A bitmap already in the cache is returned directly and set at once;
					// otherwise the callback sets it later.
					if (cachedImage != null && !cachedImage.isRecycled()) {
						imageItem.setImageBitmap(cachedImage);
					}
				}
			}
			return view;
		}

		/**
		 * Determines whether a page View is associated with a specific key
		 * object as returned by instantiateItem(android.view.ViewGroup, int)
		 */
		@Override
		public boolean isViewFromObject(View v, Object object) {
			return v == object;
		}

		/**
		 * Called when the a change in the shown pages is going to start being
		 * made.
		 */
		@Override
		public void startUpdate(View arg0) {
		}
		
		/**
		 * No state to restore.
		 */
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Return any existing state associated with the PagerAdapter.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		/**
		 * Called when the host view is attempting to determine if an item's
		 * position has changed.
		 */
		@Override
		public int getItemPosition(Object object) {
			
			return super.getItemPosition(object);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (!NetworkUtils.isConn(activity))
            return;
		// Fires when the last row is visible, e.g. first 10 + visible 5 == total 15. The running
		// flag in getNewRingData drops repeated calls.
		if (firstVisibleItem+visibleItemCount==totalItemCount 
				&& MallNewRingModel.getInstance(activity).Count() > 0)
            getNewRingData(true);
	}

	@Override
	public void onClick(View v) {
		if(activity == null){
			return;
		}
		if(v.getId() == R.id.againBtn){
			if(recomLayou!=null){
				// Hides the retry panel before againFunc restarts whichever loads are still
				// missing.
				recomLayou.findViewById(R.id.againLayout).setVisibility(View.GONE);
				againFunc();
			}
		}else{
			String typeStr = null;
			BaseModel model = null;
			// Tags are set on banner pages here and by MallSpecialAdapter for grid items. Tags of
			// an unknown type leave model null, so the click is ignored.
			typeStr = getTypeByTag(v);
			if(typeStr!=null && typeStr.equals(BANNER)){
				model= MallModel.getInstance(activity).getMallBanner();
			}else if(typeStr!=null && typeStr.equals(RECOM)){
				model= MallModel.getInstance(activity).getMallRecom();
			}else if(typeStr!=null && typeStr.equals(OMNIBUS)){
				model= MallModel.getInstance(activity).getMallOmnibus();
			}
			int position = getPositionByTag(v);
			// Positions outside the model's current range, or a tag that failed to parse (-1), are
			// ignored.
			if((model == null) || (position<=-1) || (position>=model.Count())){
				return;
			}
			// The detail screen receives only position and type and must look the item up in
			// MallModel itself.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putString("type", typeStr);
			intent.putExtras(bundle);
			intent.setClass(activity, MallCollectInfoActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.no_anim_out);
		}
	}
	
	private int getPositionByTag(View view){
		int position = -1;
		if(view != null){
			Object tagObject = view.getTag();
			if(tagObject !=null){
				try {
					String tagStr = tagObject.toString();
					// Text before the last separator is the position, e.g. "12@recom" gives 12. A
					// tag with no "@" makes substring throw, so -1 is returned.
					String posiStr = tagStr.substring(0, tagStr.lastIndexOf(TAG_SEPARATE));
					position = Integer.parseInt(posiStr);
				} catch (Exception e) {
					position = -1;
					e.printStackTrace();
				}
			}
		}
		return position;
	}
	
	private String getTypeByTag(View view){
		String type = null;
		if(view != null){
			Object tagObject = view.getTag();
			if(tagObject !=null){
				try {
					String tagStr = tagObject.toString();
					// Text after the last separator is the type, e.g. "12@recom" gives "recom".
					// Without "@", lastIndexOf returns -1, so the whole tag is returned.
					type = tagStr.substring(tagStr.lastIndexOf(TAG_SEPARATE)+1, tagStr.length());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return type;
	}
	
	private void showAgainLayout(){
		if(recomLayou == null){
			return;
		}
		// The retry panel is considered only when some header section or the ring list is still
		// missing or empty.
		if((MallModel.getInstance(activity).getMallBanner() == null) 
				|| (MallModel.getInstance(activity).getMallOmnibus() == null)
				|| (MallModel.getInstance(activity).getMallRecom() == null)
				|| (MallModel.getInstance(activity).getMallBanner().Count() == 0) 
				|| (MallModel.getInstance(activity).getMallOmnibus().Count() == 0)
				|| (MallModel.getInstance(activity).getMallRecom().Count() == 0)
				|| (MallNewRingModel.getInstance(activity).Count() == 0)){
			// The MallService state decides whether to show the panel: state 3 shows it, and state
			// 4 also shows a network toast.
			if(MallService.getMallState()==3){
				recomLayou.findViewById(R.id.againLayout).setVisibility(View.VISIBLE);
			}else if(MallService.getMallState() == 4){
				recomLayou.findViewById(R.id.againLayout).setVisibility(View.VISIBLE);
				InfoDialog.showToast(activity, "网络异常");
			}
		}
	}
	
	private void againFunc(){
		// The service is restarted only when header data is missing; rings are handled separately
		// below.
		if((MallModel.getInstance(activity).getMallBanner() == null) 
				|| (MallModel.getInstance(activity).getMallOmnibus() == null)
				|| (MallModel.getInstance(activity).getMallRecom() == null)
				|| (MallModel.getInstance(activity).getMallBanner().Count() == 0) 
				|| (MallModel.getInstance(activity).getMallOmnibus().Count() == 0)
				|| (MallModel.getInstance(activity).getMallRecom().Count() == 0)){
			if(activity != null){
				Intent intentOfMall = new Intent(activity,MallService.class);
				activity.startService(intentOfMall);
			}
		}
		// Spinners restart only for the sections that are still empty, and updateTheFirstThreeView
		// hides them once data arrives.
		if((MallModel.getInstance(activity).getMallBanner() == null) 
				|| (MallModel.getInstance(activity).getMallBanner().Count() == 0)){
			if(listHeadView!=null){
				showLoading((ImageView) listHeadView.findViewById(R.id.bannerLoading));
			}
		}
		if((MallModel.getInstance(activity).getMallOmnibus() == null)
				|| (MallModel.getInstance(activity).getMallOmnibus().Count() == 0)){
			if(listHeadView!=null){
				showLoading((ImageView) listHeadView.findViewById(R.id.omnibusLoading));
			}
		}
		if((MallModel.getInstance(activity).getMallRecom() == null)
				|| (MallModel.getInstance(activity).getMallRecom().Count() == 0)){
			if(listHeadView!=null){
				showLoading((ImageView) listHeadView.findViewById(R.id.recommendLoading));
			}
		}
		// Only an empty ring list triggers a new first-page load.
		if(MallNewRingModel.getInstance(activity).Count() == 0){
			getNewRingData(false);
		}
	}
	
	private void showToastErrorMsg(String errorMsg){
		if(StringUtils.isEmpty(errorMsg)){
			return;
		}
		if(MallModel.getInstance(activity) == null){
			return;
		}
		// Error toasts show only when no rings are loaded, so a failed page load does not
		// interrupt a list that already has content.
		if(MallNewRingModel.getInstance(activity).Count() == 0){
			InfoDialog.showToast(activity, errorMsg);
		}
	}
	
}
