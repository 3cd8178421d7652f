/*
 * Base cache for four ring widgets, each found by findViewById on first request and kept in a
 * field. PresentRingItemCache extends it with more getters over the same baseView.
 */
package com.a8.viewcache;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.a8.qingting.R;

public class RingItemCache {
	/**
	 * Public so subclasses read it directly. Each getter searches it, so it must be non-null
	 * before the first lookup.
	 */
	public View baseView;
	private ImageButton ringPlayBtn;
	private ImageView ringLoading;
	private TextView musicName;
	private TextView musicAritst;
	
	public RingItemCache(View baseView){
		this.baseView=baseView;
	}
	
	public ImageButton getRingPlayBtn(){
		if(ringPlayBtn==null){
			ringPlayBtn=(ImageButton)baseView.findViewById(R.id.ringPlayBtn);
		}
		return ringPlayBtn;
	}
	
	public ImageView getRingLoading(){
		if(ringLoading==null){
			ringLoading=(ImageView)baseView.findViewById(R.id.ringLoading);
		}
		return ringLoading;
	}
	
	public TextView getMusicName(){
		if(musicName==null){
			musicName=(TextView)baseView.findViewById(R.id.musicName);
		}
		return musicName;
	}
	
	public TextView getMusicAritst(){
		if(musicAritst==null){
			musicAritst=(TextView)baseView.findViewById(R.id.musicAritst);
		}
		return musicAritst;
	}
	
}
