/*
 * Looks up and caches child widgets of one item view on demand. Each getter runs findViewById
 * against the base view only while its field is null, then hands back the stored widget, so a
 * widget is found once per cache instance rather than on every call.
 */
package com.a8.viewcache;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a8.qingting.R;

public class MallRingCache {
	private ImageView buyView;
	private ImageView trendFlagView;
	private RelativeLayout itemLayout;
	private ImageButton ringPlayBtn;
	private ImageView ringLoading;
	private TextView musicName;
	private TextView musicAritst;
	private TextView index;
	
	private View baseView;

	public MallRingCache(View baseView){
		this.baseView=baseView;
	}
	
	public ImageView getBuyView() {
		if(buyView==null){
			// A missing buyView id leaves the field null, so this getter searches again on every
			// call and returns null each time.
			buyView=(ImageView)baseView.findViewById(R.id.buyView);
		}
		return buyView;
	}

	
	public ImageView getTrendFlagView() {
		if(trendFlagView==null){
			trendFlagView=(ImageView)baseView.findViewById(R.id.trendFlagView);
		}
		return trendFlagView;
	}

	
	public RelativeLayout getItemLayout() {
		// Cast to RelativeLayout, so the layout must declare this id on a RelativeLayout or the
		// cast throws.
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


	public TextView getIndex() {
		if(index==null){
			index=(TextView)baseView.findViewById(R.id.index);
		}
		return index;
	}
	
	
}
