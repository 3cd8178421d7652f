/*
 * Queues batch open-ring check requests and runs them one at a time on a lazily started background
 * thread. The newest request runs first, because requests are inserted and taken at index 0. A
 * queued request with the same start index is replaced, and a request for the index already
 * running is ignored. The worker waits on requestList when it is empty, and addRequest wakes it.
 */
package com.a8.model;

import com.a8.request.http.HttpModel;
import com.a8.request.http.batchCheckOpenRingModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人彩铃Model
 *
 */
public class FriendRingInfoModel {	
	private static FriendRingInfoModel instance = null;
	
	private List<HttpModel> requestList = new ArrayList<HttpModel>();
	private RequestThread requestThread = null;	//请求线程
	/**
	 * Holds -1 when no request is running; this is checked by addRequest to skip duplicates of the
	 * request in progress.
	 */
	private int startIndexOfCurRequestModel = -1; //当前正在请求的，请求列表中联系人的索引
	
	public static FriendRingInfoModel getInstance(){
		if (instance == null) {
			instance = new FriendRingInfoModel();
		}
		
		return instance;
	}
	
	private FriendRingInfoModel(){
	}
	
	/**
	 * Every HttpModel passed in must be a batchCheckOpenRingModel because of the casts. For
	 * example, with a queue [20, 10], adding 10 removes the old 10 and inserts the new one at the
	 * front, giving [10, 20].
	 */
	public synchronized void addRequest(HttpModel httpModel){
		if (httpModel != null 
				&& ((batchCheckOpenRingModel)httpModel).getStartIndex() != startIndexOfCurRequestModel) {
			removeRePeatRequst((batchCheckOpenRingModel)httpModel);
			
			requestList.add(0, httpModel);
			if (requestThread==null) {
				requestThread = new RequestThread();
				requestThread.start();
			}else if (requestList.size() == 1) {
				synchronized (requestList) {
					requestList.notify();
				}
			}
		}
	}
	
	/**
	 * Takes from the head, so the most recently added request runs first.
	 */
	private synchronized HttpModel getRequest(){
		HttpModel httpModel = null;
		
		if (requestList != null 
				&& requestList.size() > 0) {
			httpModel = requestList.get(0);
			requestList.remove(httpModel);
		}
		
		return httpModel;
	}
	
	/**
	 * 若当前模型已存在请求列表中,则移除旧的请求,保证新增的请求在队列的最前段
	 * @param httpModel
	 */
	private void removeRePeatRequst(batchCheckOpenRingModel httpModel){
		if (httpModel == null) {
			return;
		}
		
		// Removing only the first match is enough, because addRequest keeps at most one request
		// per start index.
		for (int i=0; i<requestList.size(); i++) {
			batchCheckOpenRingModel tmp = (batchCheckOpenRingModel)requestList.get(i);
			if (tmp != null
					&& tmp.getStartIndex() == httpModel.getStartIndex()) {
				requestList.remove(i);
				return;
			}
		}
	}
	
	public void releaseObject(){
		requestList.clear();	
		
		if (requestThread != null) {
			// Interrupting a worker blocked in wait raises InterruptedException, which the catch
			// in run turns into the end of the loop.
			requestThread.interrupt();
			requestThread = null;
		}
		
		instance = null;
	}
	
	/**
	 * 彩铃比较线程
	 *
	 */
	private final class RequestThread extends Thread{
		@Override
		public void run() {
			//设置线程优先级为后台
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			
			try {
				while (true) {
					synchronized (requestList) {
						if (requestList.size() == 0) {
							//若请求队列中没有待执行的请求,则让线程等待
							requestList.wait();
						}
					}
					
					batchCheckOpenRingModel curRequestModel = (batchCheckOpenRingModel)getRequest();
					if (curRequestModel != null) {
						startIndexOfCurRequestModel = curRequestModel.getStartIndex();
						
						curRequestModel.postRequest();
					}
					
					//置startIndexOfCurRequestModel值为-1,表当前无正在比较的模型
					startIndexOfCurRequestModel = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
