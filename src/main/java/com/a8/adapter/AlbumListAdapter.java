/*
 * Shows album names in a list whose rows alternate between two background drawables by position.
 * Rows are inflated from album_list_item, and a private holder stored in each row's tag finds the
 * name and flag views once, on first use.
 */
package com.a8.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.a8.data.AlbumData;
import com.a8.data.BaseData;
import com.a8.qingting.R;

import java.util.List;

public class AlbumListAdapter extends ArrayAdapter<BaseData>{
	
	/**参数设置*/
	public AlbumListAdapter(Activity context,  List<BaseData> albums){
			// Layout id 0 is unused, since getView inflates album_list_item itself.
			super(context, 0, albums);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity context=(Activity)getContext();
		View rowView = convertView;
		chartListCache viewCache=null;
		// A new row gets a new holder in its tag; a recycled row brings its holder back.
		if (rowView == null) {
				rowView=context.getLayoutInflater().inflate(R.layout.album_list_item, null);
				viewCache=new chartListCache(rowView);
				rowView.setTag(viewCache);
		}else{
				viewCache=(chartListCache)rowView.getTag();
		}
		
		/**指定位置内容填充*/
		if (getCount()>position) {
			/**数据填充*/
			AlbumData albumData=(AlbumData) getItem(position);
			if(albumData!=null){
				viewCache.getCharName().setText(albumData.getAlbumName());
				// Even positions (0, 2, 4…) get chart_list_item_1 and odd ones get
				// chart_list_item_2, giving striped rows.
				if(position%2==0){
					viewCache.getFlagImg().setBackgroundResource(R.drawable.chart_list_item_1);
				}else{
					viewCache.getFlagImg().setBackgroundResource(R.drawable.chart_list_item_2);
				}
			}
		}
		return rowView;
	}
	
	
	/**
	 * Holds the row view and looks up each child by id only the first time it is asked for, then
	 * returns the cached reference.
	 */
	private class chartListCache{
	
		private View baseView=null;
		/**图片view*/
		private ImageView flagImg;

		/**textView，显示专辑名称*/
		private TextView charName;
		
		public chartListCache(View baseView) {
			super();
			this.baseView = baseView;
		}
		
		public TextView getCharName() {
			if(charName==null){
				charName=(TextView)baseView.findViewById(R.id.chartName);
			}
			return charName;
		}
		
		public ImageView getFlagImg() {
			if(flagImg==null){
				flagImg=(ImageView)baseView.findViewById(R.id.flagImg);
			}
			return flagImg;
		}
	}
}
