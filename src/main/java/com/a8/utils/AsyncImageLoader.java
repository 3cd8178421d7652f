/*
 * Loads bitmaps by URL, first from a soft-reference memory cache, then from a file under a given
 * directory, then from the network. A network result is cached and saved to that file, so later
 * loads can read the file instead of downloading again. A miss returns null at once, and the
 * bitmap comes later through a callback posted to a Handler on the calling thread.
 */
package com.a8.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 异步加载图片，并临时缓存
 */
public class AsyncImageLoader {
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * 回收图片
	 */
	public synchronized void clearBMP() {
		// The entry is removed before its bitmap is recycled, so if an exception is printed the
		// loop still moves on to the next key.
		while (imageCache.size() > 0) {
			try {
				String key = imageCache.keySet().toArray()[0].toString();
				SoftReference<Bitmap> softReference = imageCache.get(key);
				imageCache.remove(key);
				if (softReference != null) {
					Bitmap bmp = softReference.get();
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 回收图片
	 */
	public synchronized void clearBMP(String delPhone) {
		if (delPhone != null) {
			for (int i = 0; i < imageCache.size(); i++) {
				String key = imageCache.keySet().toArray()[i].toString();

				if (delPhone.equals(key)) {
					imageCache.remove(key);

					break;
				}
			}
		}
	}

	public synchronized Bitmap loadDrawable(final String imageUrl, final String path, final ImageCallback imageCallback) {
		// A null or empty URL returns null at once and never invokes the callback.
		if (imageUrl == null || imageUrl.equals("")) {
			return null;
		}
		if (imageCache.containsKey(imageUrl)) {
			// 从缓存中获取
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			if (softReference != null) {
				Bitmap bmp = softReference.get();
				// A recycled bitmap, for example one left after clearBMP(), counts as a miss and
				// is loaded again.
				if (bmp != null && !bmp.isRecycled()) {
					return bmp;
				}
			}
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (imageCallback != null)
					imageCallback.imageLoaded((Bitmap) msg.obj, imageUrl);
			}
		};
		// 缓存中没有图像，则从本地文件中获取
		new Thread() {
			@Override
			public void run() {
				// Looks for the file named by BmpUtils.dealBmpName(imageUrl) under path before
				// going to the network.
				Bitmap drawable = BmpUtils.getBmpFromSdcard(path + "/" + BmpUtils.dealBmpName(imageUrl));
				if (drawable != null) {
					synchronized (AsyncImageLoader.this) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(drawable));
					}
				} else {
					// 本地没有，则从网络上获取数据
					drawable = BmpUtils.loadImageFromUrl(imageUrl);
					if (drawable != null) {
						synchronized (AsyncImageLoader.this) {
							imageCache.put(imageUrl, new SoftReference<Bitmap>(drawable));
						}
						// Only a downloaded bitmap is written back, so once its soft reference is
						// cleared the next load reads the file.
						BmpUtils.saveDrawable(drawable, path, BmpUtils.dealBmpName(imageUrl));
					}
				}
				// The callback fires even when both sources fail, with a null bitmap; nothing is
				// cached then, so the next call retries.
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	/**
	 * 回调接口
	 */
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}
