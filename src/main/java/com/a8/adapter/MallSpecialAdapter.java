/*
 * Fills a GridView with cover tiles, either featured recommendations (MallRecomData) or album
 * recommendations (MallOmnibusData), chosen once by isRecom. getView shows a default image, then
 * asks AsyncImageLoader for the cover. A bitmap returned at once is shown directly; otherwise the
 * callback finds the ImageView by its URL tag inside holderView. Each tile background is tagged
 * "position@recom" or "position@omnibus", and clicks are forwarded unchanged to the owning
 * MallOfRecomView.
 */
package com.a8.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.a8.data.BaseData;
import com.a8.data.MallOmnibusData;
import com.a8.data.MallRecomData;
import com.a8.qingting.R;
import com.a8.utils.AsyncImageLoader;
import com.a8.utils.StringUtils;
import com.a8.utils.Utils;
import com.a8.view.MallOfRecomView;
import com.a8.viewcache.MallSpecialCache;

import java.util.List;

/*
 * 特别推荐,专辑推荐控件GridView的数据Adapter
 * */
public class MallSpecialAdapter extends ArrayAdapter<BaseData>  implements View.OnClickListener
{
	/**
	 * Decides both the cast in getView and the click tag suffix, so the list must hold only the
	 * matching data type.
	 */
	private boolean isRecom;			//true 为特别推荐,false 为专辑推荐
	private AsyncImageLoader imageLoader;
	/**
	 * Searched by tag in the image callback; when it is null, covers that load later are never
	 * applied.
	 */
	private GridView holderView;
	private MallOfRecomView fatherClass;
	
	public MallSpecialAdapter(Activity context, List<BaseData> listData,boolean isRecom_para,AsyncImageLoader imageLoader_para,GridView holderView_para,MallOfRecomView fatherClass_para)
	{
        super(context, 0, listData);
        isRecom = isRecom_para;
        imageLoader = imageLoader_para;
        holderView = holderView_para;
        fatherClass = fatherClass_para;
    }

	public View getView(int position, View convertView, ViewGroup parent) 
    {
        final Activity activity = (Activity) getContext();
        View rowView = convertView;
        MallSpecialCache viewCache = null;
        
        if (rowView == null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.mall_recom_recom_omnibus_item, null);
            viewCache = new MallSpecialCache(rowView);
            rowView.setTag(viewCache);
        }
        else
        {
            viewCache = (MallSpecialCache) rowView.getTag();
        }
        
        if(getCount() <= position)	return rowView;
        
        final BaseData baseData = getItem(position);
        if(baseData == null) return rowView;
        
        String headImgUrl = null;
        
        // Because isRecom is fixed for the adapter, every recycled tile takes the same branch, so
        // the name view hidden in the album branch never has to be shown again.
        if(this.isRecom)
        {
        	Object obj = getItem(position);
        	MallRecomData recomData = (MallRecomData)obj;
        	headImgUrl = recomData.getHeadImgUrl();
        	viewCache.getMusicAritst().setText(recomData.getSingerName());
        	viewCache.getMusicName().setText(recomData.getAlbumName());
        	
        }
        else
        {
        	Object obj = getItem(position);
        	MallOmnibusData omnibusData = (MallOmnibusData)obj;
        	headImgUrl = omnibusData.getHeadImgUrl();
        	viewCache.getMusicAritst().setText(omnibusData.getAlbumName());
        	viewCache.getMusicAritst().setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        	viewCache.getMusicName().setVisibility(View.INVISIBLE);
        }
        
        // The loader gets the cache folder "QT/imgCache/" under the SD card path.
        String imgSavePath = Utils.getSDCardPath()+"/"+"QT/"+"imgCache/";
        // The default image is set first so that a recycled tile does not keep the previous cover
        // while the new one loads.
        viewCache.getImageItem().setImageResource(R.drawable.mall_recom_def_image);
        if( !StringUtils.isEmpty(headImgUrl) && this.imageLoader != null ) 
		{
			// The URL tag lets the callback find whichever tile currently shows this URL; if the
			// tile has been reused for another URL, no match is found and the late image is
			// dropped.
			viewCache.getImageItem().setTag(headImgUrl);
			Bitmap tmpBitmap = this.imageLoader.loadDrawable(headImgUrl, imgSavePath, new AsyncImageLoader.ImageCallback() 
			{	
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) 
				{
					if(holderView != null)
					{
						ImageView imageViewByTag = (ImageView)holderView.findViewWithTag(imageUrl);
						if(imageViewByTag != null)
						{
							// Null or recycled bitmaps are skipped, and any exception from
							// setImageBitmap is caught and logged.
							if (imageDrawable != null && (!imageDrawable.isRecycled())) 
							{
								try 
								{
									imageViewByTag.setImageBitmap(imageDrawable);
									
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					}
				}
			});
			// A usable bitmap returned directly is shown right away; otherwise only the callback
			// sets the image.
			if(tmpBitmap != null && (!tmpBitmap.isRecycled()))
			{
				viewCache.getImageItem().setImageBitmap(tmpBitmap);
			}
		}
        
        //设置点击事件的监听
        String strTag;
        // Example: position 2 gives "2@recom" in a recommendation grid and "2@omnibus" in an album
        // grid, so the owner can tell both the grid and the tile.
        if(this.isRecom)
        	strTag = position+"@"+"recom";
        else
        	strTag = position+"@"+"omnibus";//专辑推荐
        
        viewCache.getImageBg().setTag(strTag);
        viewCache.getImageBg().setOnClickListener(this);
		return rowView;
	}
	/**
	 * Clicks are forwarded with the same view and tag, and are dropped when there is no owner.
	 */
	@Override
	public void onClick(View v) 
	{
		if(fatherClass != null)
			fatherClass.onClick(v);
	}

}
