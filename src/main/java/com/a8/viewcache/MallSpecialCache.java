/*
 * Caches the four child widgets of one item view, finding each through findViewById on first use
 * and reusing it afterwards.
 */
package com.a8.viewcache;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.a8.qingting.R;

public class MallSpecialCache {
	private ImageView imageBg;
	private ImageView imageItem;
	private TextView musicName;
	private TextView musicAritst;
	
	private View baseView;

	public MallSpecialCache(View baseView){
		this.baseView=baseView;
	}
	
	public ImageView getImageBg() {
		if(imageBg==null){
			imageBg=(ImageView)baseView.findViewById(R.id.imageBg);
		}
		return imageBg;
	}

	
	public ImageView getImageItem() {
		if(imageItem==null){
			imageItem=(ImageView)baseView.findViewById(R.id.imageItem);
		}
		return imageItem;
	}

	
	public TextView getMusicName() {
		if(musicName==null){
			// Reads the ids mallRecomMusicName and mallRecomMusicAritst rather than the musicName
			// and musicAritst ids used by the other ring caches, so this class only matches
			// layouts that declare these ids.
			musicName=(TextView) baseView.findViewById(R.id.mallRecomMusicName);
		}
		return musicName;
	}


	public TextView getMusicAritst() {
		if(musicAritst==null){
			musicAritst=(TextView)baseView.findViewById(R.id.mallRecomMusicAritst);
		}
		return musicAritst;
	}


	
	
}
