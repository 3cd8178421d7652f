/*
 * Fills grid cells with album entries. Each cell is inflated once from album_grid_item, and its
 * subviews are kept in an AlbumGridItemCache stored as the view's tag, so recycled cells skip the
 * lookups. The name and singer texts are hidden when empty. The cover image is loaded
 * asynchronously through the shared ImageLoader singleton, using one set of display options held
 * by the adapter.
 */
package com.a8.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.a8.data.AlbumData;
import com.a8.data.BaseData;
import com.a8.qingting.R;
import com.a8.utils.StringUtils;
import com.a8.viewcache.AlbumGridItemCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

public class AlbumGridAdapter extends ArrayAdapter<BaseData>{
	
	/**参数设置*/
	private DisplayImageOptions options=new  DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)//加载前重置ImageView
			.cacheOnDisc(true) //缓存在SD卡
			.imageScaleType(ImageScaleType.EXACTLY)//设置加载显示图片方式（适应View或原始大小）
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true)//设置下载图片是否缓存的内存中
			.build();//构建completely independent options instance
	
	public AlbumGridAdapter(Activity context, List<BaseData> albums,
			GridView list) {
		   // Layout id 0 is never used because getView is overridden and inflates its own layout.
		   super(context,0,albums);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity context=(Activity)getContext();
		View rowView = convertView;
		AlbumGridItemCache viewCache=null;
		// No recycled cell is available, so inflate one and attach its holder as the tag; on reuse
		// the same holder comes back from getTag.
		if (rowView == null) {
			rowView=context.getLayoutInflater().inflate(R.layout.album_grid_item, null);
			viewCache=new AlbumGridItemCache(rowView);
			rowView.setTag(viewCache);
		}else{
			viewCache=(AlbumGridItemCache)rowView.getTag();
		}
		
		/**指定位置内容填充*/
		if (getCount()>position) {
			
			// Every list item must be an AlbumData, or this cast throws ClassCastException.
			AlbumData albumData=(AlbumData) getItem(position);
			
			/**数据填充*/
			if(albumData!=null){
				// GONE rather than empty text, so a missing name takes no space in the cell.
				if(StringUtils.isEmpty(albumData.getAlbumName())){
					viewCache.getNameText().setVisibility(View.GONE);
				}else{
					viewCache.getNameText().setVisibility(View.VISIBLE);
					viewCache.getNameText().setText(albumData.getAlbumName());
				}
				
				if(StringUtils.isEmpty(albumData.getSingerName())){
					viewCache.getAritstText().setVisibility(View.GONE);
				}else{
					viewCache.getAritstText().setVisibility(View.VISIBLE);
					viewCache.getAritstText().setText(albumData.getSingerName());
				}
				//下载图片
				viewCache.getImg().setImageResource(R.drawable.album_default_icon);
				// The placeholder set just above shows until the load finishes, so a recycled cell
				// does not keep the previous album's cover. Failures leave that placeholder in
				// place.
				ImageLoader.getInstance().displayImage(albumData.getImgUrl(),viewCache.getImg(),options,new SimpleImageLoadingListener(){
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						switch (failReason.getType()) {
						case IO_ERROR://下载错误
							break;
						case DECODING_ERROR://图片无法显示
							break;
						case NETWORK_DENIED://网络有问题，无法下载
							break;
						case OUT_OF_MEMORY://图片太大无法显示
							break;
						case UNKNOWN://未知的错误
							break;
						}
					}
				
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
						// The loaded bitmap is set on the view only when both the view and the
						// bitmap are non-null.
						if(view!=null&&loadedImage!=null){
							((ImageView)view).setImageBitmap(loadedImage);
						}
					}

					});
			}
		}
		return rowView;
	}
}
