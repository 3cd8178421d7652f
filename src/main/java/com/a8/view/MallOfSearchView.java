/*
 * Runs the mall's search page: a search bar that opens the search screen, and rows of coloured
 * hot-keyword chips loaded through a TMallHotKeyModel. The constructor starts getHotKeyData. It
 * draws cached keywords at once, or shows a spinner when there are none, then requests fresh data
 * on a background thread. The thread reports back through a Handler, which redraws, shows an error
 * and retry area, or just stops the spinner. The isGetHotKeyRuning flag keeps loads from
 * overlapping. releaseObject nulls the shared references, and the null checks in each method then
 * make late callbacks do nothing.
 */
package com.a8.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a8.activity.MallSearchActivity;
import com.a8.activity.MallSearchResultActivity;
import com.a8.data.SearchKeyData;
import com.a8.qingting.R;
import com.a8.request.http.TMallHotKeyModel;
import com.a8.utils.NetworkUtils;
import com.a8.utils.StringUtils;
import com.a8.utils.Utils;

public class MallOfSearchView implements View.OnClickListener{

	private Activity activity ;
	private View fatherLayou = null ;
	private LinearLayout searchLayout ,hotKeyViewHolder ;
	private ImageView loading ; //加载数据等待
	/**
	 * Set at the start of getHotKeyData and cleared only in the Handler, so a reload requested
	 * while a request is in flight returns at once.
	 */
	private boolean isGetHotKeyRuning ;
	
	/**
	 * Paired with textColors by index: chip i uses entry i % 5 of each, so chip 7 gets "#f1e4cb"
	 * on "#b99c80".
	 */
	private String[] bgColors = new String[]{"#bdedd5","#fad4cf", "#f1e4cb", "#b5ecf1", "#d6e5fa"} ;
	private String[] textColors = new String[]{"#3cb38d","#e27671", "#b99c80", "#3cb3b7", "#779fcf"} ;
	/**
	 * Created on the first getHotKeyData call and reused by later reloads; its Count() also
	 * decides whether errors and the retry area are shown.
	 */
	private TMallHotKeyModel mallHotKeyModel = null ;
	
//	**************************************************Constructor Function*******************************************************
	
	public MallOfSearchView(Activity activity , View fatherLayou){
		// With either argument null no field, listener or load is set up, and the other methods'
		// null checks make them return early.
		if(activity == null || fatherLayou == null ){return ;}
		this.activity = activity ;
		this.fatherLayou = fatherLayou ;
		searchLayout = (LinearLayout)fatherLayou.findViewById(R.id.searchLayout) ;
		hotKeyViewHolder = (LinearLayout)fatherLayou.findViewById(R.id.hotKeyViewHolder) ;
		loading = (ImageView)fatherLayou.findViewById(R.id.loading) ;
		fatherLayou.findViewById(R.id.againBtn).setOnClickListener(this) ;
		searchLayout.setOnClickListener(this);
		getHotKeyData();
	}

//	**************************************************Load Data Function*******************************************************
	
	/**
	 * 获取热门关键字
	 */
	private void getHotKeyData(){
		if(!isGetHotKeyRuning){
			isGetHotKeyRuning = true ;
		}else{ return ;}
		if(activity == null){return ;}
		
		// Cached keywords from readWebStr are drawn before the request, so the spinner only
		// appears when nothing is cached.
		if(mallHotKeyModel == null){
			mallHotKeyModel = new TMallHotKeyModel(activity) ;
			if(mallHotKeyModel.readWebStr()){
				updateHotKeyView();
			}else{ //表示本地没有缓存数据
				showLoading(loading);
			}
		}
		
		// The Handler binds to the looper of the thread calling this method. Codes: 0 redraws, 1
		// is a load failure, 3 is no network, and 2 (no update) only falls through to the shared
		// cleanup at the end.
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					updateHotKeyView();
				}
				else if(msg.what == 1){
					// showToastErrorMsg and showAgainLayout act only while the model holds no
					// keywords, so a failed refresh over cached chips stays silent.
					showToastErrorMsg("数据加载失败");
					showAgainLayout() ;
				}else if(msg.what == 3){
					showToastErrorMsg("网络异常");
					showAgainLayout() ;
				}
				isGetHotKeyRuning = false ;
				hideLoading(loading);
			}
		};
		
		new Thread(){
	        public void run() {
	            // Reads the field once so the checks and calls below use one object even if
	            // releaseObject sets the field to null meanwhile.
	            TMallHotKeyModel  tmpModel = mallHotKeyModel ;
	            if(tmpModel == null){
	            	handler.sendEmptyMessage(1);
	            	return ;
	            }
	            if(activity == null || !NetworkUtils.isConn(activity)){
	            	handler.sendEmptyMessage(3) ;
	            	return ;
	            }
	            // Success with changed data sends 0, success without change sends 2, and a failed
	            // request or a false result sends 1.
	            if(tmpModel.postRequest()){
	            	if(tmpModel.getResult()){
	            		if(tmpModel.getIsUpdate()){
	            			 handler.sendEmptyMessage(0) ;
	            		}else{
	            			handler.sendEmptyMessage(2) ;
	            		}
	            	}else{
	            		handler.sendEmptyMessage(1) ;
	            	}
	            }else{
	            	handler.sendEmptyMessage(1) ;
	            }
	        }
	      }.start();
	}
	
	
	/**
	 * 更新热门关键字控件
	 */
	private void updateHotKeyView(){
		if(activity == null || mallHotKeyModel == null || mallHotKeyModel.Count()<1){return ;}
		
		if(hotKeyViewHolder == null)return ;
			// The whole chip area is rebuilt from scratch on each update.
			hotKeyViewHolder.removeAllViews() ;
			LayoutInflater inflater = activity.getLayoutInflater() ;
			int maxWidth = 0 ; float scale  = 0 ;
			maxWidth = Utils.getDisplayMetrics(activity).widthPixels ;
			// Pixels per dp, e.g. 480 dpi gives 3.0, so the 15 dp padding becomes 45 px.
			scale = Utils.getDisplayMetrics(activity).densityDpi/ 160f ;
			LinearLayout commentLayout = null ; int currentWidth = 0 ;
			// Greedy line wrapping: chips go into the current row until the next one would not
			// fit, then a new row layout is inflated.
			for(int i = 0 ; i < mallHotKeyModel.Count(); i++){ 
				if(commentLayout == null){
					commentLayout = (LinearLayout)inflater.inflate(R.layout.mall_search_hot_key_item, null) ;
					hotKeyViewHolder.addView(commentLayout);
				}
				SearchKeyData hotKeyData = (SearchKeyData)mallHotKeyModel.GetData(i) ;
				// Skipped entries still use up index i, so colours and tags follow the model
				// position.
				if(hotKeyData == null || StringUtils.isEmpty(hotKeyData.getKey()))continue ;
				
				TextView textView = new TextView(activity) ;
				textView.setBackgroundColor(Color.parseColor(bgColors[i % bgColors.length])) ;
				// Indexed by bgColors.length; both arrays hold five entries, so text and
				// background come from the same index.
				textView.setTextColor(Color.parseColor(textColors[i % bgColors.length]));
				
				textView.setText(hotKeyData.getKey()) ;
				// The tag holds the model index as a string; onClick uses the chip's text instead.
				textView.setTag(""+i) ; 
				textView.setOnClickListener(this) ;
				textView.setPadding((int)(15 * scale ), (int)(15 * scale ),  (int)(15 * scale ), (int)(15 * scale )) ;
				Paint paint = textView.getPaint() ;
				int strWidth = (int)Math.ceil(paint.measureText(hotKeyData.getKey())) ;
				int textWidth = strWidth +  (int)(15 * scale ) * 2 ;
					
				LinearLayout.LayoutParams hoitdata_layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);  
				hoitdata_layoutParams.setMargins((int)(10 * scale),(int)(10 * scale),(int)(10*scale),0);
				// Fits if the row plus this chip and its 10 dp side margins stays below the screen
				// width less 20 dp per side. At scale 2 on a 1080 px screen the limit is 1000; a
				// row at 600 plus a 200 px string (260 with padding, 300 with margins) gives 900
				// and stays on the row.
				if(maxWidth - 20 * scale - 20 * scale > currentWidth + textWidth + 10 * scale + 10 * scale){ //加入后没有超出
					currentWidth = (int) (currentWidth + textWidth + 10 * scale + 10 * scale) ;
					commentLayout.addView(textView, hoitdata_layoutParams) ;
				}else{
					commentLayout = (LinearLayout)inflater.inflate(R.layout.mall_search_hot_key_item, null) ;
					hotKeyViewHolder.addView(commentLayout);
					// A new row's width starts at this chip plus its margins. A chip wider than
					// the limit still gets a row of its own.
					currentWidth = (int) (textWidth + 10 * scale + 10 * scale) ;
					commentLayout.addView(textView, hoitdata_layoutParams) ;
				}
				
			}
		
	}
	
//	**************************************************Event Overload Function*******************************************************
	
	@Override
	public void onClick(View v) {
		if(activity == null ){return ; }
		
		// Hot-key chips are made in code without an id, so their clicks reach the default branch.
		switch (v.getId()) {
		case R.id.againBtn: //重新加载
			if(fatherLayou != null){
				// Hides the retry area and shows the spinner before reloading; getHotKeyData
				// itself returns if a load is still running.
				fatherLayou.findViewById(R.id.againLayout).setVisibility(View.GONE); ;
				showLoading(loading) ; getHotKeyData(); ;
			}
			break;
		case R.id.searchLayout://进入搜索页面 
			Intent intent = new Intent();
			intent.setClass(activity, MallSearchActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_right_in,R.anim.no_anim_out);
			break;
		default://热门关键
			try{
				// The cast and the launch run inside try, and the catch only prints the stack
				// trace.
				String keyName = ((TextView)v).getText().toString() ;
				if(!StringUtils.isEmpty(keyName)){//进入搜索结果页面
					intent = new Intent();
					Bundle bundle = new Bundle() ;
					// The result screen gets the keyword in the "searchKey" extra.
					bundle.putString("searchKey", keyName);
					intent.putExtras(bundle);
					intent.setClass(activity, MallSearchResultActivity.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_right_in,R.anim.no_anim_out);
				}
			}catch(Exception e){e.printStackTrace(); }
			
			break;
		}
	}


	private void showAgainLayout(){
		if(mallHotKeyModel == null || fatherLayou == null){ return ;}
		// Retry shows only when the model is empty, so existing chips stay on screen after a
		// failed refresh.
		if(mallHotKeyModel.Count() == 0 ){//视图有数据时没必要显示
			fatherLayou.findViewById(R.id.againLayout).setVisibility(View.VISIBLE);
		}
	}

	private void showToastErrorMsg(String errorMsg){
		if(StringUtils.isEmpty(errorMsg)){return ;}
		if(mallHotKeyModel != null && mallHotKeyModel.Count() == 0){
			InfoDialog.showToast(activity,errorMsg);
		}
	}
	private void showLoading(ImageView loading){ //加载数据等待
		if(loading == null || activity == null)return ;
		loading.setVisibility(View.VISIBLE);
		Animation rotate_rigth = AnimationUtils.loadAnimation(activity, R.anim.btrote_right);
		LinearInterpolator lir = new LinearInterpolator();
		// A linear interpolator keeps the spinner turning at a steady speed.
		rotate_rigth.setInterpolator(lir);
		loading.startAnimation(rotate_rigth);
	}
	
	private void hideLoading(ImageView loading){
		if(loading == null)return ;
		loading.clearAnimation() ;
		loading.setVisibility(View.GONE);
	}
	
	/**
	 * After this, a late Handler message finds activity, model and loading null, so the redraw,
	 * toast, retry and spinner calls all return without effect.
	 */
	public void releaseObject(){
		activity = null ;
		searchLayout = null ;
		fatherLayou = null ;
		hotKeyViewHolder = null ;
		loading = null ;
		if(mallHotKeyModel != null){
			mallHotKeyModel.releaseObject(); mallHotKeyModel = null ;
		}
		
		bgColors = null ;
		textColors = null ;
	}
}
