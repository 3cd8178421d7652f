/*
 * Caches child widgets of one item view. Each getter searches the base view with findViewById
 * while its field is null and returns the stored widget afterwards, so each widget is looked up
 * once per cache.
 */
package com.a8.viewcache;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a8.qingting.R;

public class RecomRingCache {
	
	/**
	 * Public and mutable, so other code can swap it. Widgets already cached stay tied to the
	 * earlier view, and only fields still null are looked up in the new one.
	 */
	public View baseView;
	private RelativeLayout ringItemLayout;
	private ImageButton ringPlayBtn;
	private ImageView ringLoading;
	private TextView musicName;
	private TextView musicAritst;
	private Button seeMoveRingBtn;
	
	public RecomRingCache(View baseView){
		this.baseView=baseView;
	}
	
	public RelativeLayout getItemLayout(){
		if(ringItemLayout==null){
			ringItemLayout=(RelativeLayout) baseView.findViewById(R.id.ringItemLayout);
		}
		return ringItemLayout;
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
	
	
	private ImageView buyBtn;
	public ImageView getBuyBtn(){
		if(buyBtn==null){
			// The field and getter are named buyBtn, but the lookup uses the id buyView, the same
			// id that MallRingCache and PresentRingItemCache read.
			buyBtn=(ImageView)baseView.findViewById(R.id.buyView);
		}
		return buyBtn;
	}
	
	public Button getSeeMoveRingBtn(){
		if(seeMoveRingBtn==null){
			seeMoveRingBtn=(Button)baseView.findViewById(R.id.seeMoveRingBtn);
		}
		return seeMoveRingBtn;
	}
	
}
