package com.a8.viewcache;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.a8.qingting.R;

/**
 * Holder for a mall list row; views are looked up on first use.
 */
public class MallListCache {
	private TextView text;
	private ImageView img;
	
	private View baseView;

	public MallListCache(View baseView){
		this.baseView=baseView;
	}
	
	public TextView getText() {
		if(text==null){
			text=(TextView)baseView.findViewById(R.id.text);
		}
		return text;
	}

	public ImageView getImg() {
		if(img==null){
			img=(ImageView)baseView.findViewById(R.id.img);
		}
		return img;
	}
}
