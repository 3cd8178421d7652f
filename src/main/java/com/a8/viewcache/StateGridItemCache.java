/*
 * Caches the three child widgets of one grid item view. Each is found with findViewById on first
 * request and returned from its field afterwards, and an absent id is searched again on every
 * call.
 */
package com.a8.viewcache;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.a8.qingting.R;

public class StateGridItemCache {
	private ImageView stateImage;
	private TextView stateName;
	private ImageView pitchOnFlag;
	
	/**
	 * Never reassigned after the constructor, so cached widgets always belong to this view.
	 */
	private View baseView;

	public StateGridItemCache(View baseView){
		this.baseView=baseView;
	}
	
	public TextView getStateName() {
		if(stateName==null){
			stateName=(TextView)baseView.findViewById(R.id.stateName);
		}
		return stateName;
	}

	public ImageView getStateImage() {
		if(stateImage==null){
			stateImage=(ImageView)baseView.findViewById(R.id.stateImage);
		}
		return stateImage;
	}

	public ImageView getPitchOnFlag() {
		if(pitchOnFlag==null){
			pitchOnFlag=(ImageView)baseView.findViewById(R.id.pitchOnFlag);
		}
		return pitchOnFlag;
	}
	
}
