package com.a8.viewcache;

import android.view.View;
import android.widget.TextView;

import com.a8.qingting.R;

/**
 * Holder for a sticky list header (contact letters, search key groups); views are looked up on
 * first use.
 */
public class ContactViewHeaderCache {
	private TextView labelText;
	
	private View baseView;

	public ContactViewHeaderCache(View baseView){
		this.baseView=baseView;
	}
	
	public TextView getLabelText() {
		if(labelText==null){
			labelText=(TextView)baseView.findViewById(R.id.labelText);
		}
		return labelText;
	}
}
