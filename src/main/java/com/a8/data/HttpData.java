package com.a8.data;

/**
 * 网络请求状态
 * Holds the transport status of one HttpModel's requests and a "request in progress" flag.
 * The status is null until a request has ended. start() raises the flag, end() lowers it and
 * wakes every thread waiting in waitIfDuringRequest(); end() without start() only wakes waiters.
 */
public class HttpData
{
	public enum STATUS {
		SUCESS, // 成功
		ERROR_OF_504, // 出错网关（非200或数据不可用）
		ERROR_OF_TIMEOUT, // 请求超时或异常
		ERROR_OF_NET // 网络异常
	}
	
	private volatile STATUS requestStatus;
	private boolean isDuringRequest = false;
	
	/** @param tag 所属请求的标识 */
	public HttpData(String tag)
	{
	}
	
	public STATUS getRequestStatus()
	{
		return requestStatus;
	}
	
	public void setRequestStatus(STATUS status)
	{
		requestStatus = status;
	}
	
	/**
	 * 请求开始
	 */
	public synchronized void start()
	{
		isDuringRequest = true;
	}
	
	/**
	 * 请求结束，唤醒等待的线程
	 */
	public synchronized void end()
	{
		isDuringRequest = false;
		notifyAll();
	}
	
	/**
	 * Blocks the calling thread while a request is in progress; returns at once otherwise, or
	 * when the thread is interrupted.
	 */
	public synchronized void waitIfDuringRequest()
	{
		while (isDuringRequest) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
