/*
 * Fills a grid with user states. Each cell shows the state's per-card icon and name from
 * StateEnum. A selection mark appears on any cell whose state type matches that of the owning
 * SetStateActivity's tmpStateData.
 */
package com.a8.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.a8.activity.SetStateActivity;
import com.a8.data.StateData;
import com.a8.data.StateEnum;
import com.a8.qingting.R;
import com.a8.viewcache.StateGridItemCache;

import java.util.List;

public class StateAdapter extends ArrayAdapter<StateData> {

	private SetStateActivity setStateActivity;

	/**
	 * @description:构造方法
	 */
	public StateAdapter(SetStateActivity father, List<StateData> states,
			GridView gridView) {
		super(father, 0, states);
		this.setStateActivity = father;
	}

	/*
	 * 重写了getView方法来实现自己的布局显示 实现ViewCache模式
	 * 
	 * @see
	 * android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		StateGridItemCache viewCache = null;

		Activity activity = (Activity) this.getContext();
		// Inflate the views from XML
		// ViewCache模式获得View,初始化减少查询
		if (rowView == null) {
			LayoutInflater layoutInflater = activity.getLayoutInflater();
			rowView = layoutInflater.inflate(R.layout.state_grid_item, null);

			viewCache = new StateGridItemCache(rowView);

			rowView.setTag(viewCache);
		} else {
			viewCache = (StateGridItemCache) rowView.getTag();
		}

		StateData item = getItem(position);

		// The icon and the name both come from the state type alone, so items of the same type
		// look the same.
		viewCache.getStateImage().setImageResource(StateEnum.getStateIconByEnumForPerCard(item.getStateType()));
		
		viewCache.getStateName().setText(StateEnum.getNameByStateEnum(item.getStateType()));
		
		// 当前选中的状态处理
		if (setStateActivity.tmpStateData != null
				&& item.getStateType() == setStateActivity.tmpStateData.getStateType()) {
			// The mark is recomputed on every bind: INVISIBLE clears a mark left on a recycled
			// cell, and no cell is marked while tmpStateData is null.
			viewCache.getPitchOnFlag().setVisibility(View.VISIBLE);
		} else {
			viewCache.getPitchOnFlag().setVisibility(View.INVISIBLE);
		}
		return rowView;
	}

}
