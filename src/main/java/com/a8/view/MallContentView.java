/*
 * Runs a mall screen made of an album list and a header with three recommendation slots, each fed
 * by its own singleton model. The constructor finds the views, builds the image options, and then,
 * for the list model and then the recommendation model, registers a handler, renders what the
 * model already holds and starts a background request. When a model posts to its handler, the
 * handler re-renders on success or otherwise shows a toast and maybe a retry layout. Retry and
 * toasts act only while either listDatas or recomDatas is empty, and a retry reloads only the
 * source that is still empty.
 */
package com.a8.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.a8.activity.MallAlbumGridActivity;
import com.a8.activity.MallAlbumInfoActivity;
import com.a8.activity.MallAlbumListActivity;
import com.a8.adapter.MallListAdapter;
import com.a8.data.AlbumData;
import com.a8.data.BaseData;
import com.a8.data.HttpData;
import com.a8.qingting.R;
import com.a8.request.http.GetMallListModel;
import com.a8.request.http.GetMallRecomModel;
import com.a8.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 全部列表界面
 *
 */
public class MallContentView implements View.OnClickListener
{
	private Activity activity = null;		// 传递过来的引用
	private View contentLayou = null;		// 当前的视图
	private MyListViewOfMall listview = null;			// 列表控件
	private View listHeadView = null;		// 头部
	private MallListAdapter adapter = null;			// 列表适配器
	private ArrayList<BaseData> listDatas = null;	// 列表数据
	private ArrayList<BaseData> recomDatas = null;	// 头部图的数据
	/**
	 * Holds the recommendation, album and singer slots in that order; onClick maps these same ids
	 * to recomDatas positions 0, 1 and 2.
	 */
	private View[] albumLayouts = null;				// 专辑节目容器
	
	/**
	 * RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and EXACTLY scales each bitmap
	 * to the target view size.
	 */
	private DisplayImageOptions options = null;
	/**
	 * 类成员传递变量及初始化
	 * @param _activity		传递过来的Activity引用
	 * @param _contentLayou	传递过来的此界面视图
	 */
	public MallContentView(Activity _activity,View _contentLayou)
	{
		// If either argument is null, every field stays null and no request starts.
		if(_activity == null || _contentLayou == null)
			return;
		
		activity = _activity;
		contentLayou = _contentLayou;
		
		// The layout's albumListview must be a MyListViewOfMall, because the header slots are
		// looked up in the head view it returns.
		this.listview = (MyListViewOfMall)_contentLayou.findViewById(R.id.albumListview);
		// 获得头的视图
		this.listHeadView = listview.getHeadView();
		
		// 绑定单点事件
		_contentLayou.findViewById(R.id.againBtn).setOnClickListener(this);
		
		// 初始化专辑节目图标的引用对象
		this.albumLayouts = new View[3];
		this.albumLayouts[0] = listHeadView.findViewById(R.id.recomLayout);
		this.albumLayouts[1] = listHeadView.findViewById(R.id.albumLayout);
		this.albumLayouts[2] = listHeadView.findViewById(R.id.singerLayout);
		// 图片加载参数
		options = new DisplayImageOptions.Builder()//
		.resetViewBeforeLoading(true)//
		.cacheOnDisc(true)//
		.imageScaleType(ImageScaleType.EXACTLY)//
		.bitmapConfig(Bitmap.Config.RGB_565)//
		.build();//
		
		// 获得M列表数据
		this.getMallListData();
		// 获得头部数据
		this.getMallHeaderData();
	}
	
	/**
	 * mall列表界面的消息 
	 */
	private Handler MallListHandler = new Handler()
	{
		// The message content is ignored: the outcome is read back from the singleton model. The
		// handler runs on the looper of the thread that built this object, and after releaseObject
		// sets contentLayou to null, late replies are dropped here.
		@Override
		public void handleMessage(Message msg)
		{
			if(contentLayou == null)
				return;
			// 隐藏加载中图标
			hideLoading((ImageView)contentLayou.findViewById(R.id.loading));
			
			// 获得内容组件
			GetMallListModel tmpModel = GetMallListModel.getInstance(activity);
			if(tmpModel == null)
			{
				// showToastErrorMsg and showAgainLayout do nothing once both the list and the
				// header have data, so a failed refresh after a good load stays silent.
				showToastErrorMsg("\u6570\u636e\u52a0\u8f7d\u5931\u8d25");
				showAgainLayout();
				return;
			}
			
			HttpData httpData = tmpModel.getHttpData();
			if(httpData == null)
			{
				showToastErrorMsg("\u6570\u636e\u52a0\u8f7d\u5931\u8d25");
				showAgainLayout();
				return;
			}
			
			// 获得数据成功
			if (httpData.getRequestStatus() == HttpData.STATUS.SUCESS)
			{
				if(tmpModel.getResult() == true)
				{
					updateMallList();
				}
				else
				{
					showToastErrorMsg("\u6570\u636e\u52a0\u8f7d\u5931\u8d25");
					showAgainLayout();
				}
			}
			// 504超时错误
			else if(httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_504)
			{
				showToastErrorMsg("\u6570\u636e\u52a0\u8f7d\u5931\u8d25");
				showAgainLayout();
			}
			// 请求超时
			else if(httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_TIMEOUT)
			{
				showToastErrorMsg("\u6570\u636e\u52a0\u8f7d\u5931\u8d25");
				showAgainLayout();
			}
			// 网络异常
			else if(httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_NET)
			{
				// A network error uses a different string from the other failures.
				showToastErrorMsg("\u7f51\u7edc\u5f02\u5e38");
				showAgainLayout();
			}
		}
	};

	/**
	 *  MallHeader列表界面的消息 
	 */
	private Handler MallHeaderHandler = new Handler()
	{
		// Follows the same flow as MallListHandler, but it does not touch the spinner, which only
		// the list request shows.
		@Override
		public void handleMessage( Message msg )
		{
			// 获得内容组件
			GetMallRecomModel tmpModel = GetMallRecomModel.getInstance(activity);
			if(tmpModel == null)
			{
				showToastErrorMsg("\u6570\u636e\u52a0\u8f7d\u5931\u8d25");
				showAgainLayout();
				return;
			}
			
			HttpData httpData = tmpModel.getHttpData();
			if(httpData == null)
			{
				showToastErrorMsg("\u6570\u636e\u52a0\u8f7d\u5931\u8d25");
				showAgainLayout();
				return;
			}
			
			// 获得数据成功
			if (httpData.getRequestStatus() == HttpData.STATUS.SUCESS)
			{
				if(tmpModel.getResult() == true)
				{
					// 更新数据
					updateMallHeaderView();
				}
				else
				{
					showToastErrorMsg("\u6570\u636e\u52a0\u8f7d\u5931\u8d25");
					showAgainLayout();
				}
			}
			// 504超时错误
			else if(httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_504)
			{
				showToastErrorMsg("\u6570\u636e\u52a0\u8f7d\u5931\u8d25");
				showAgainLayout();
			}
			// 请求超时
			else if(httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_TIMEOUT)
			{
				showToastErrorMsg("\u6570\u636e\u52a0\u8f7d\u5931\u8d25");
				showAgainLayout();
			}
			// 网络异常
			else if(httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_NET)
			{
				showToastErrorMsg("\u7f51\u7edc\u5f02\u5e38");
				showAgainLayout();
			}
		}
	};
	
	/**
	 * 获得m列表数据
	 */
	private void getMallListData()
	{
		// 显示加载中图标
		showLoading((ImageView)contentLayou.findViewById(R.id.loading));

		// 获得内容组件
		GetMallListModel tmpModel = GetMallListModel.getInstance(activity);
		// 设置处理句柄
		tmpModel.setUIHandler(this.MallListHandler);
		// 更新一遍数据
		this.updateMallList();
		// 启动后台请求
		tmpModel.prestrainData();
	}
	
	/**
	 * 更新列表
	 */
	private void updateMallList()
	{
		// The first call builds the adapter from a copy of the model's items; later calls clear
		// the adapter and refill it. It runs once synchronously before the request starts, so
		// cached model data appears at once, and again from the handler.
		GetMallListModel tmpModel = GetMallListModel.getInstance(activity);
		if(tmpModel == null || listview == null)
			return;
		
		if(adapter == null)
		{
			// 创建数据
			listDatas = new ArrayList<BaseData>();
			for(int i = 0;i < tmpModel.Count();i++)
			{
				listDatas.add(tmpModel.GetData(i));
			}
			adapter = new MallListAdapter(activity,listDatas,listview);
			listview.setAdapter(adapter);
			
			listview.setOnItemClickListener( new AdapterView.OnItemClickListener()
			{
				public void onItemClick( AdapterView<?> parent, View view,int position, long id )
				{
					// 如果头部存在，点击去就不对了
					position = position-listview.getHeaderViewsCount();
					// The position includes header rows. For example, with one header view,
					// tapping the first album gives 1, which becomes 0. Tapping the header gives
					// -1, which is filtered out.
					if(adapter != null && position > -1 && position < adapter.getCount())
					{
						ClickFunc((AlbumData)adapter.getItem(position));
					}
				}
			});
		}
		else
		{
			adapter.clear();
			for(int i = 0;i < tmpModel.Count();i++)
			{
				adapter.add(tmpModel.GetData(i));
			}
			adapter.notifyDataSetChanged();
		}
		
		// While the model is still empty, the spinner keeps turning until MallListHandler hides
		// it.
		if (tmpModel.Count() > 0)
			hideLoading((ImageView)contentLayou.findViewById(R.id.loading));
	}
	
	/**
	 * 获得头列表数据
	 */
	private void getMallHeaderData()
	{
		// 获得内容组件
		GetMallRecomModel tmpModel = GetMallRecomModel.getInstance(activity);
		// 设置处理句柄
		tmpModel.setUIHandler(this.MallHeaderHandler);
		// 更新一遍数据
		this.updateMallHeaderView();
		// 启动后台请求
		tmpModel.prestrainData();
	}
	
	/**
	 * 更新头列表数据
	 */
	private void updateMallHeaderView()
	{
		// recomDatas is rebuilt on every call. It is created the first time and cleared after
		// that.
		GetMallRecomModel tmpModel = GetMallRecomModel.getInstance(activity);
		if( tmpModel == null || this.listHeadView == null )
			return;

		// 创建数据
		if(recomDatas == null)
			recomDatas = new ArrayList<BaseData>();
		else
			recomDatas.clear();
		
		AlbumData tmpAlbumData = null;
		View tmpAlbumLayout = null;
		ImageView Img = null;
		TextView Name = null;
		TextView Aritst = null;
		
		// Model position i feeds slot i. A null item leaves its slot untouched but still uses up
		// its position. With five items, positions 0 to 2 fill the slots and the method returns at
		// i = 3, so any extra items are ignored.
		for( int i = 0;i < tmpModel.Count();i++ )
		{
			tmpAlbumData = (AlbumData)tmpModel.GetData(i);
			if(tmpAlbumData == null)
				continue;
			
			if( i >= this.albumLayouts.length)
				return;
			
			tmpAlbumLayout = this.albumLayouts[i];
			recomDatas.add(tmpAlbumData);
			
			Img = (ImageView)tmpAlbumLayout.findViewById(R.id.Img);
			Name = (TextView)tmpAlbumLayout.findViewById(R.id.Name);
			Aritst = (TextView)tmpAlbumLayout.findViewById(R.id.Aritst);
			
			// A slot gets its click listener only once it has been filled, so an empty slot never
			// reaches onClick.
			tmpAlbumLayout.setOnClickListener(this);
			
			// 显示数据
			if (StringUtils.isEmpty(tmpAlbumData.getAlbumName()))
				Name.setVisibility(View.GONE);
			else
			{
				Name.setVisibility(View.VISIBLE);
				Name.setText(tmpAlbumData.getAlbumName());
			}

			if(StringUtils.isEmpty(tmpAlbumData.getSingerName()))
				Aritst.setVisibility(View.GONE);
			else
			{
				Aritst.setVisibility(View.VISIBLE);
				Aritst.setText(tmpAlbumData.getSingerName());
			}

			// 先显示默认图标，再加载专辑图片
			Img.setImageResource(R.drawable.album_default_icon);
			// Uses the cached, exactly scaled RGB_565 options. The completion callback also sets
			// the loaded bitmap on the view itself.
			ImageLoader.getInstance().displayImage(tmpAlbumData.getImgUrl(), Img, options,new SimpleImageLoadingListener() {
    			@Override
    			public void onLoadingStarted(String imageUri, View view) {
    				
    			}
    			@Override
    			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
    				
    			}
    			@Override
    			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
    				if(view != null && loadedImage != null)
    					((ImageView)view).setImageBitmap(loadedImage);
    			}
			});
		}
	}
	
	/**
	 * 点击响应函数
	 * @param albumData 点击的专辑数据
	 */
	private void ClickFunc(AlbumData albumData)
	{
		// Routes by content type: 0, 1 and 4 open MallAlbumInfoActivity, 2 opens the grid, 3 opens
		// the list, and any other value does nothing. The album is handed over through a static
		// field on the target activity, set before startActivity, not through intent extras.
		if( albumData != null )
		{
			Intent intent = new Intent();
			
			switch(albumData.getContentType())
			{
			case 0:
			case 1:
			case 4:
				MallAlbumInfoActivity.curAlbumData = albumData;
				intent.setClass(activity, MallAlbumInfoActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.no_anim_out);
				break;
			case 2:
				MallAlbumGridActivity.albumData = albumData;
				intent.setClass(activity, MallAlbumGridActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.no_anim_out);
				break;
			case 3:
				MallAlbumListActivity.albumData = albumData;
				intent.setClass(activity, MallAlbumListActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.no_anim_out);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 显示加载动画
	 */
	private void showLoading(ImageView loading)
	{
		// The linear interpolator keeps the rotation at an even speed instead of easing at each
		// end of the cycle.
		if(loading == null || activity == null)
			return;
		loading.setVisibility(View.VISIBLE);
		Animation rotate_rigth = AnimationUtils.loadAnimation(activity, R.anim.btrote_right);
		LinearInterpolator lir = new LinearInterpolator();
		rotate_rigth.setInterpolator(lir);
		
		loading.startAnimation(rotate_rigth);
	}
	
	/**
	 * 隐藏加载动画
	 */
	private void hideLoading(ImageView loading)
	{
		if(loading == null)
			return;
		loading.clearAnimation();
		loading.setVisibility(View.GONE);
	}
	
	/**
	 * 单点事件
	 */
	public void onClick( View v )
	{
		// Taps that arrive after releaseObject are ignored.
		if(activity == null)
			return;
		
		switch( v.getId() )
		{
			case R.id.againBtn:			// 重试
				if(contentLayou != null)
				{
					// The retry layout is hidden before the reload so it can appear again if the
					// new request also fails.
					contentLayou.findViewById(R.id.againLayout).setVisibility(View.GONE);
					// 触发相应事件
					againFunc();
				}
				break;
			case R.id.recomLayout:		// 单点推荐
				// recomDatas holds only the non-null items that were filled in. If the model
				// returned fewer than three, or none, a slot without an item does nothing on a tap.
				if(recomDatas != null && recomDatas.size() > 0)
					ClickFunc((AlbumData)recomDatas.get(0));
				break;
			case R.id.albumLayout:		// 点击专辑
				if(recomDatas != null && recomDatas.size() > 1)
					ClickFunc((AlbumData)recomDatas.get(1));
				break;
			case R.id.singerLayout:		// 点击歌手
				if(recomDatas != null && recomDatas.size() > 2)
					ClickFunc((AlbumData)recomDatas.get(2));
				break;
			default:
				break;
		}
	}
	
	/**
	 * 重试
	 */
	private void showAgainLayout()
	{
		// Shows the retry layout if either source is empty. For example, list data present but
		// header failed still shows it.
		if(contentLayou == null)
			return;
		
		// 列表数据为空，显示重试按钮
		if(listDatas == null
				|| listDatas.size() == 0
				|| recomDatas == null
				|| recomDatas.size() == 0)
		{
			contentLayou.findViewById(R.id.againLayout).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 重新加载数据
	 */
	private void againFunc()
	{
		// For example, if the list loaded but the header is empty, only the header request is
		// started again.
		if(listDatas == null
				|| listDatas.size() == 0)
			this.getMallListData();
		if (recomDatas == null
				|| recomDatas.size() == 0)
			this.getMallHeaderData();
	}
	
	/**
	 * 显示错误消息
	 */
	private void showToastErrorMsg(String errorMsg)
	{
		if (listDatas == null
				|| listDatas.size() == 0
				|| recomDatas == null
				|| recomDatas.size() == 0)
			InfoDialog.showToast(this.activity,errorMsg);
	}

	/**
	 * 释放对象
	 */
	public void releaseObject()
	{
		// Clearing contentLayou makes MallListHandler ignore replies that arrive after this call.
		activity = null;
		contentLayou = null;
		listHeadView = null;
		listview = null;
		adapter = null;
		if(listDatas != null)
		{
			listDatas.clear();
			listDatas = null;
		}
		if(recomDatas != null)
		{
			recomDatas.clear();
			recomDatas = null;
		}
	}
}
