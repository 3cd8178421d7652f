/*
 * ListView that inflates the mall_list_head layout and adds it as a header in each constructor,
 * before any adapter is set, and hands that header out through getHeadView so callers can fill it.
 */
package com.a8.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.a8.qingting.R;

/**
 * 
 * 自定义listView do use a head view in listView
 * 
 */
public class MyListViewOfMall extends ListView {
	private Context context;
	private View headView;
	
	public MyListViewOfMall(Context context) {
		super(context, null);
		init(context);
		initHeadView(context);
	}

	public MyListViewOfMall(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		initHeadView(context);
	}

	void init(Context context){
		this.context = context;
	}
	
	/**
	 * 初始化headView
	 */
	public void initHeadView(Context context){
		// Inflated with no parent, so the root's layout parameters are not taken from a container.
		headView=LayoutInflater.from(context).inflate(R.layout.mall_list_head, null);
		if(headView!=null)addHeaderView(headView);//添加头view
	}
	
	/**
	 * 外部获取headview
	 * @return
	 */
	public View getHeadView(){
		return headView;
	}
}
