/*
 * Adds a header, inflated from set_color_ring_list_head, in both constructors of this ListView,
 * and exposes it through getHeadView.
 */
package com.a8.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.a8.qingting.R;

public class SetColorRingListView extends ListView {
	private View headView;
	
	public SetColorRingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initHeadView(context);
	}

	public SetColorRingListView(Context context) {
		super(context,null);
		this.initHeadView(context);
	}

	/**
	 * 初始化头部视图
	 * @param context
	 */
	public void initHeadView(Context context){
		// Inflated with no parent and then added as a list header, so adapter positions in this
		// list are shifted by one.
		headView=LayoutInflater.from(context).inflate(R.layout.set_color_ring_list_head, null);
		if(headView!=null){
			addHeaderView(headView);
		}
	}
	
	/**
	 * 返回头部视图对象
	 */
	public View getHeadView(){
		return headView;
	}

}
