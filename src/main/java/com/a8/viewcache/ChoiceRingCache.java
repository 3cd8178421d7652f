/*
 * Gives cached access to the child widgets of one ring item view. Each getter resolves its widget
 * through findViewById on the base view the first time and keeps it in a field, so later calls
 * return the same object without searching again. A widget whose id is absent is never cached and
 * is searched for on every call.
 */
package com.a8.viewcache;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a8.qingting.R;

public class ChoiceRingCache {
	private ImageView stateFlagView1;
	private ImageView stateFlagView2;
	private ImageView stateFlagViewMore;
	private RelativeLayout itemLayout;
	private ImageButton ringPlayBtn;
	private ImageView ringLoading;
	private TextView musicName;
	private TextView musicAritst;
	private ImageView checkView;
	private ImageView freeIcon;
	/**
	 * Assigned once by the constructor. All lookups run against it, so a cache must not be reused
	 * for a different view.
	 */
	private View baseView;

	public ChoiceRingCache(View baseView){
		this.baseView=baseView;
	}
	
	public ImageView getStateFlagView1() {
		if(stateFlagView1==null){
			// The cast throws ClassCastException if the view carrying this id is not an ImageView.
			// A null result passes the cast unchanged and stays uncached.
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


	public RelativeLayout getItemLayout() {
		if(itemLayout==null){
			itemLayout=(RelativeLayout) baseView.findViewById(R.id.itemLayout);
		}
		return itemLayout;
	}


	public ImageButton getRingPlayBtn() {
		if(ringPlayBtn==null){
			ringPlayBtn=(ImageButton) baseView.findViewById(R.id.ringPlayBtn);
		}
		return ringPlayBtn;
	}


	public ImageView getRingLoading() {
		if(ringLoading==null){
			ringLoading=(ImageView)baseView.findViewById(R.id.ringLoading);
		}
		return ringLoading;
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


	public ImageView getCheckView() {
		if(checkView==null){
			checkView=(ImageView)baseView.findViewById(R.id.checkView);
		}
		return checkView;
	}

	public ImageView getFreeIcon() {
		if(freeIcon==null){
			freeIcon=(ImageView)baseView.findViewById(R.id.freeIcon);
		}
		return freeIcon;
	}
	
}
