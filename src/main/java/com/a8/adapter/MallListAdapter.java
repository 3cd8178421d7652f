/*
 * Shows album rows, each with a name and a cover image loaded through Universal Image Loader. One
 * set of display options is shared by every row. The load listener sets the bitmap on the view it
 * is given once loading completes.
 */
package com.a8.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.a8.data.AlbumData;
import com.a8.data.BaseData;
import com.a8.qingting.R;
import com.a8.viewcache.MallListCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

public class MallListAdapter extends ArrayAdapter<BaseData> {

	/**
	 * Resetting before loading clears a recycled row's old cover. Caching in memory and on disk
	 * avoids reloading covers. RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).build();

	public MallListAdapter(Activity activity, List<BaseData> data,
			ListView listView) {
		// The ListView argument is not kept.
		super(activity, 0, data);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Activity activity = (Activity) this.getContext();
		MallListCache viewCache = null;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.mall_list_item, null);
			viewCache = new MallListCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (MallListCache) convertView.getTag();
		}
		if (this.getCount() > position) {
			// Items must be AlbumData. A null item leaves the recycled row's old text and image in
			// place.
			AlbumData item = (AlbumData) this.getItem(position);
			if (item!=null) {
				//专辑名称
				viewCache.getText().setText(item.getAlbumName());
				//加载图片
				ImageLoader.getInstance().displayImage(item.getImgUrl(),
						viewCache.getImg(), options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// Every failure type is ignored, so the view keeps whatever the
								// loader left there.
								switch (failReason.getType()) {
								case IO_ERROR:
									break;
								case OUT_OF_MEMORY:
									break;
								case UNKNOWN:
									break;
								}
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// The loaded bitmap is applied to the view passed back by the
								// loader.
								if (view != null) {
									if (loadedImage != null) {
										((ImageView) view)
												.setImageBitmap(loadedImage);
									}
								}
							}
						});
				
			}
		}
		return convertView;
	}
}
