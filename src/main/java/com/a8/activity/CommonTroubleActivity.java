package com.a8.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.a8.model.AgainGetContactModel;
import com.a8.qingting.R;
import com.a8.utils.UrlUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 常见问题
 * 
 */

public class CommonTroubleActivity extends Activity implements View.OnClickListener{
	/**
	 * Set in onCreate and read by the web client to start external viewers; it holds whichever
	 * instance was created last.
	 */
	public static Context context;
	private WebSettings mWebSettings01;
	WebView webView1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
		AgainGetContactModel.onCreate();
		setContentView(R.layout.common_trouble_activity);
		
		initview();
		
		webView1.loadUrl(UrlUtils.getCommonTroubleUrl());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
    @Override
    public void onBackPressed() {
		exitSelf();
    }

    public void initview() {
        findViewById(R.id.backBtn).setOnClickListener(this);
		webView1 = (WebView)findViewById(R.id.webview);
		// A download link is not fetched here; its URL goes to whatever app handles ACTION_VIEW
		// for it.
		webView1.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
		    	Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		    	startActivity(intent);
			}
			
		});
		mWebSettings01 = webView1.getSettings();
		mWebSettings01.setSupportZoom(false);
		mWebSettings01.setJavaScriptEnabled(true);
		mWebSettings01.setPluginsEnabled(true);
		mWebSettings01.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings01.setAppCacheMaxSize(1024 * 512);
		mWebSettings01.setAppCacheEnabled(false);		
		mWebSettings01.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings01.setSupportMultipleWindows(false);
		webView1.setWebViewClient(new YourWebClient());
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.backBtn:
			exitSelf();
			break;
		}
	}

    /**
     * 退出此界面
     */
    public void exitSelf(){
    	// overridePendingTransition applies only right after finish or startActivity, so it has to
    	// follow finish here.
    	finish();
		overridePendingTransition(R.anim.no_anim_in, R.anim.push_right_out);
    }
    
	private class YourWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;
			if(url.startsWith("rtsp://")){
		    	Uri uri = Uri.parse(url);
		    	Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		    	((Activity)context).startActivity(intent);
		    	result = true;
		    }else{
		    	result = super.shouldOverrideUrlLoading(view, url);
		    }
			return result;
		}
	}

}
