/*
 * Adds three lazily resolved widgets to the four inherited from RingItemCache.
 */
package com.a8.viewcache;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.a8.qingting.R;

public class PresentRingItemCache extends RingItemCache {

	
	public PresentRingItemCache(View baseView) {
		super(baseView);
	}
	
	private ImageView buyView;
	private ImageView presentView;
	private TextView freeFlag;
	
	public ImageView getBuyView() {
		if(buyView==null){
			// Reads baseView directly from the superclass, where it is public. If that field is
			// replaced after a lookup, this cached value still points into the old view.
			buyView=(ImageView)baseView.findViewById(R.id.buyView);
		}
		return buyView;
	}
	public ImageView getPresentView() {
		if(presentView==null){
			presentView=(ImageView)baseView.findViewById(R.id.presentView);
		}
		return presentView;
	}
	
	public TextView getFreeFlag() {
		if(freeFlag==null){
			freeFlag=(TextView)baseView.findViewById(R.id.freeFlag);
		}
		return freeFlag;
	}
	
	
}
