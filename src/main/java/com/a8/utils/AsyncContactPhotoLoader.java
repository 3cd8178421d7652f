/*
 * Loads contact photos from the contacts provider on a background thread and keeps them in a
 * soft-reference map keyed by a tag the caller chooses. loadDrawable returns a cached bitmap at
 * once. Otherwise it returns null and starts a thread that reads the photo, stores it and posts it
 * to a Handler created on the calling thread, which passes the bitmap and tag to the callback. The
 * cache writes and every method that touches the map lock the loader instance, so clearing and
 * loading can run from different threads.
 */
package com.a8.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 异步联系人头像获取
 */
public class AsyncContactPhotoLoader {
    /**
     * Keyed by the caller's view tag, not the contact id; the soft reference lets the VM reclaim a
     * bitmap under memory pressure, after which get() returns null and the entry acts as a miss.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

    private Context context = null;

    public AsyncContactPhotoLoader(Context c) {
        this.context = c;
    }

    /**
     * 回收图片
     */
    public synchronized void clearBMP() {
        // Takes the first key on each pass and removes it, so the loop ends once the map is empty;
        // live bitmaps are recycled first, so views still showing them must not draw them again.
        while (imageCache.size() > 0) {
            String key = imageCache.keySet().toArray()[0].toString();
            SoftReference<Bitmap> softReference = imageCache.get(key);
            if (softReference != null) {
                Bitmap bmp = softReference.get();
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }

            imageCache.remove(key);
        }
    }

    /**
     * 回收图片
     */
    public synchronized void clearBMP(String delPhone) {
        if (delPhone != null) {
            for (int i = 0; i < imageCache.size(); i++) {
                String key = imageCache.keySet().toArray()[i].toString();

                // Drops only the map entry and does not recycle its bitmap; the break ends the
                // scan because keys are unique.
                if (delPhone.equals(key)) {
                    imageCache.remove(key);

                    break;
                }
            }
        }
    }

    public synchronized Bitmap loadDrawable(final Long id, final String photoViewTag,
                               final ImageCallback imageCallback) {
        // A key whose bitmap was reclaimed, or whose failed load stored null, falls through and is
        // loaded again.
        if (imageCache.containsKey(photoViewTag)) {
            // 从缓存中获取
            SoftReference<Bitmap> softReference = imageCache.get(photoViewTag);
            if (softReference != null) {
                Bitmap bmp = softReference.get();
                if (bmp != null) {
                    return bmp;
                }
            }
        }

        // Created on the calling thread, so that thread needs a Looper, and the callback runs
        // there, for example on the UI thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (imageCallback != null)
                    imageCallback.imageLoaded((Bitmap) msg.obj, photoViewTag);
            }
        };
        // 缓存中没有图像，则从数据库中获取
        new Thread() {
            @Override
            public void run() {

                Bitmap drawable = loadImageFromUrl(id);
                // Locks the loader like the reading methods do; a failed load still stores a
                // reference to null.
                synchronized (AsyncContactPhotoLoader.this) {
                    imageCache.put(photoViewTag, new SoftReference<Bitmap>(drawable));
                }

                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();

        // Null means the bitmap will arrive later through the callback.
        return null;
    }

    /**
     * 回调接口
     */
    public interface ImageCallback {
        public void imageLoaded(Bitmap imageDrawable, String imageUrl);
    }

    @SuppressWarnings("resource")
    public Bitmap loadImageFromUrl(Long id) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            ContentResolver cr = context.getContentResolver();
            // For id 42 the photo is read from Contacts.CONTENT_URI with 42 appended as the last
            // path segment; a null id throws on unboxing, which the catch logs before null is
            // returned.
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            in = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.i("AsyncImageLoader", e.toString());
        } finally {
            // The stream is closed whether decoding succeeded or not.
            Utils.closeQuietly(in);
        }

        return bitmap;
    }
}
