/*
 * Holds lazily found child widgets of one ring item view. Each getter searches the base view with
 * findViewById only while its field is still null, stores the result and returns the stored widget
 * on later calls, so repeated binds of the same view skip the tree search. An absent id yields
 * null and is searched for again on each call.
 */
package com.a8.viewcache;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a8.qingting.R;

public class RingViewCache {
	private ImageView stateFlagView1;
	private ImageView stateFlagView2;
	private ImageView stateFlagViewMore;
	private ImageView overdueFlagView;
	private RelativeLayout itemLayout;
	private ImageView ringLoading;
	private ImageButton ringPlayBtn;
	private TextView musicName;
	private TextView musicAritst;
	
	/**
	 * Assigned once in the constructor and searched by every getter, so one instance serves
	 * exactly one view.
	 */
	private View baseView;

	public RingViewCache(View baseView){
		this.baseView=baseView;
	}
	
	public ImageView getStateFlagView1() {
		if(stateFlagView1==null){
			stateFlagView1=(ImageView)baseView.findViewById(R.id.stateFlagView1);
		}
		return stateFlagView1;
	}

	
	public ImageView getStateFlagView2() {
		if(stateFlagView2==null){
			stateFlagView2=(ImageView)baseView.findViewById(R.id.stateFlagView2);
		}
		return stateFlagView2;
	}

	
	public ImageView getStateFlagViewMore() {
		if(stateFlagViewMore==null){
			stateFlagViewMore=(ImageView)baseView.findViewById(R.id.stateFlagViewMore);
		}
		return stateFlagViewMore;
	}
	
	
	/**
	 * The getter name drops the View suffix that both its field and the id overdueFlagView carry.
	 */
	public ImageView getOverdueFlag() {
		if(overdueFlagView==null){
			overdueFlagView=(ImageView)baseView.findViewById(R.id.overdueFlagView);
		}
		return overdueFlagView;
	}

	
	public RelativeLayout getItemLayout() {
		if(itemLayout==null){
			itemLayout=(RelativeLayout) baseView.findViewById(R.id.itemLayout);
		}
		return itemLayout;
	}

	public ImageView getRingLoading() {
		if(ringLoading==null){
			ringLoading=(ImageView)baseView.findViewById(R.id.ringLoading);
		}
		return ringLoading;
	}


	public ImageButton getRingPlayBtn() {
		if(ringPlayBtn==null){
			ringPlayBtn=(ImageButton) baseView.findViewById(R.id.ringPlayBtn);
		}
		return ringPlayBtn;
	}




	public TextView getMusicName() {
		if(musicName==null){
			musicName=(TextView) baseView.findViewById(R.id.musicName);
		}
		return musicName;
	}


	public TextView getMusicAritst() {
		if(musicAritst==null){
			musicAritst=(TextView)baseView.findViewById(R.id.musicAritst);
		}
		return musicAritst;
	}
	
}
