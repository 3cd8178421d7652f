/*
 * Base for the request models. A subclass supplies createPostReqData, DoThing and optionally
 * parseItem. postRequest sends the body as a form field named msg, hands a 200 response stream to
 * DoThing, and records the outcome in an HttpData. When needCache is true, the constructor loads
 * an SD card file through parseItem(msg, true), and subclasses write fresh replies back with
 * saveWebStr. prestrainData runs postRequest on a new thread and then posts the model itself to
 * the current Handler; isDuringPrestrain blocks a second load while one runs.
 */
package com.a8.request.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.a8.data.HttpData;
import com.a8.model.BaseModel;
import com.a8.utils.CustomerHttpClient;
import com.a8.utils.FileUtils;
import com.a8.utils.StringUtils;
import com.a8.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网络请求基类
 */
public class HttpModel extends BaseModel{
	
	/**
	 * 请求链接
	 */
	String url = "";
	// 网络请求相关
	HttpClient client = null;
	HttpPost httppost = null;
	HttpData httpData = null;
	boolean needCache = false;
	Context context;
	private String cacheName;

	// 预加载
	Handler handler = null;
	/**
	 * True from the start of a prestrainData thread until after its Handler message is sent.
	 */
	private AtomicBoolean isDuringPrestrain = new AtomicBoolean(false);
	
	public HttpModel(Context context, boolean needCache, String cacheName, String url, String tag) {
		this.context = context;
		this.needCache = needCache;
		this.cacheName = cacheName;
		this.url = url;
		this.tag = tag;
		initRequest();
		// The cache parse calls an overridden parseItem before the subclass's field initializers
		// run, and those initializers can overwrite what the parse set.
		readWebStr(context);
	}
	
	private void initRequest() {
		if (client == null) {
			// postRequest fetches the client again if releaseObject has nulled it.
			client = CustomerHttpClient.getHttpClient();
		}
		if (httpData == null) {
			httpData = new HttpData(tag);
		}
	}
	
	public HttpData getHttpData() {
		return httpData;
	}
	
	/**
	 * 生成请求内容
	 * 
	 * @return
	 */
	public String createPostReqData() {
		return null;
	}
	
	/**
	 * post请求
	 */
	public boolean postRequest() {
		
		try {
			// Marks the request started without changing the status. Each exit below ends it with
			// SUCESS, ERROR_OF_504 or ERROR_OF_TIMEOUT.
			setHttpData(true, null);
			StringUtils.str_replace(url, "//", "/");
			httppost = new HttpPost(url);
			String reg = createPostReqData();
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The whole request body travels as one UTF-8 url-encoded form field named msg.
			nameValuePairs.add(new BasicNameValuePair("msg", reg));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			boolean doThing = false;
			int errorCount = 0;
            // errorCount starts at 0 and is incremented first, so the body runs once. An exception
            // from execute goes to the catch.
            while (errorCount <= 0) {
            	errorCount++;
				if (client == null) {
					client = CustomerHttpClient.getHttpClient();
				}
            	HttpResponse response = client.execute(httppost);
    			StatusLine l = response.getStatusLine();
                Log.i(tag, l.getStatusCode()+"");
    			// A non-200 status, an aborted post, or DoThing returning false leaves doThing
    			// false and gives ERROR_OF_504.
    			if (l.getStatusCode() == 200 && !httppost.isAborted()) {
    				HttpEntity entity = response.getEntity();
    				if (DoThing(entity.getContent())) {
						doThing = true;
						break;
					}
    			}
			}
            
            if (doThing) {
            	setHttpData(false, HttpData.STATUS.SUCESS);
			} else {
				setHttpData(false, HttpData.STATUS.ERROR_OF_504);
			}
            
			return doThing;
		} catch (Exception e) {
			Log.i(tag, ""+e.toString());
			e.printStackTrace();
			// Any exception, including one from createPostReqData or the encoding, is reported as
			// ERROR_OF_TIMEOUT and returns false.
			setHttpData(false, HttpData.STATUS.ERROR_OF_TIMEOUT);
		} finally {
			// 释放连接：未读完的响应也把连接还给连接池
			if (httppost != null) {
				httppost.releaseConnection();
			}
		}

		return false;
	}
	
	/**
	 * 判断返回数据
	 * 
	 * @param in
	 */
	public boolean DoThing(InputStream in) {
		return false;
	}
	
	public void parseItem(String msg, boolean isSdStr) throws Exception {

	}
	
	/**
	 * 数据缓存
	 * @param context
	 * @return
	 */
	public boolean readWebStr(Context context) {
		boolean state = false;
    	// The path is the SD card root plus QT/webCache/ plus getCacheFileName. With caching off,
    	// nothing is read and false is returned.
    	if (needCache) {
        	String path = Utils.getSDCardPath()+"/"+"QT/";
            String webCache = path + "webCache/";
        	String fileName = webCache+ getCacheFileName(context);
        	
        	String msg = "";
        	synchronized(fileName) {
        		msg=FileUtils.readFile(fileName);
    		};
    			
        	if (!StringUtils.isEmpty(msg)) {
        		try {
        			// The list is cleared only when the file has text. A parse exception keeps
        			// whatever parseItem added before it threw and returns false.
        			ClearData();
                	parseItem(msg, true);
                	state = true;
				} catch (Exception e) {
					e.printStackTrace();
					state = false;
				} 
        		
    		}
    	}
    	
    	return state;
	}
	
	/**
	 * 缓存数据
	 * @param context
	 * @param cacheStr
	 */
	public void saveWebStr(Context context, String cacheStr) {
		// Writes only with a context, caching on and non-empty text. It builds the path the same
		// way readWebStr does, so the two refer to one file.
		if (context != null && needCache) {
			if (!StringUtils.isEmpty(cacheStr)) {
            	String path = Utils.getSDCardPath()+"/"+"QT/";
	            String webCache = path + "webCache/";
            	String fileName = webCache+ getCacheFileName(context);
            	// 写文件
	            if (!StringUtils.isEmpty(cacheStr)) {
	                synchronized(fileName) {
	                	FileUtils.writeFile(fileName, cacheStr.toString());
	            	};
	            }
        	}
		} 
	}
	
	/**
	 * 获取文件名
	 * @param context
	 * @return
	 */
	public String getCacheFileName(Context context) {
        String providerFlag = Utils.getProviderFlag(context);
        // Example: the provider flag followed by GetRingListModel42 for id 42. With a null
        // cacheName, the name ends in the text null.
        String file = providerFlag+ cacheName;
        return file;
	}
	
	/**
	 * 设置请求状态、标识
	 * @param flag
	 * @param status
	 */
	void setHttpData(boolean flag, HttpData.STATUS status)
	{
		// After releaseObject has nulled httpData, this returns quietly, so a late request does
		// not throw here.
		if(httpData == null) return ;
		if (status != null) {
			httpData.setRequestStatus(status);
		}
		// A null status leaves the stored status as it was; flag only chooses between start and
		// end.
		if (flag) {
			httpData.start();
		} else {
			httpData.end();
		}
	}
	
	public boolean prestrainData() {
		boolean result = true;
	    // A call while a load runs returns false and starts nothing.
	    if (isDuringPrestrain.get())  {
			result = false;
		} else {
			isDuringPrestrain.set(true);
	        new Thread() {
				public void run () {
					postRequest();
	                    // The Handler is read after the request finishes, so one swapped in by
	                    // setUIHandler during the load receives the message.
	                    if (getHandler() != null) {
	                    	Message msg = new Message();
	                    	msg.obj = HttpModel.this;
	                    	getHandler().sendMessage(msg);
	                    }
	    			isDuringPrestrain.set(false);
				}
	        }.start();
	        
		}
	    
		return result;
	}
	
	/**
	 * 设置回调函数
	 * 返回是否有线程正在预加载
	 * @param h
	 * @return
	 */
	public boolean setUIHandler(Handler h) {
		// 切换handler
		boolean result = false;
		// Uses the same lock as getHandler. A true result tells the caller a running load will
		// report to h.
		synchronized (this) {
			handler = h;
			if (isDuringPrestrain.get()) {
				result = true;
			}
		}
		
		return result;
	}
	
    public Handler getHandler () {
        synchronized (this) {
            return handler;
        }
    }
	
    public void releaseObject()
    {
        // Afterwards setHttpData does nothing, and postRequest recreates only the client.
        super.releaseObject();
        client = null;
        httppost = null;
        httpData = null;
        context = null;
    }
}
