package com.a8.viewcache;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.a8.qingting.R;

/**
 * Holder for an album grid item; views are looked up on first use.
 */
public class AlbumGridItemCache {
	private TextView nameText;
	private TextView aritstText;
	private ImageView img;
	
	private View baseView;

	public AlbumGridItemCache(View baseView){
		this.baseView=baseView;
	}
	
	public TextView getNameText() {
		if(nameText==null){
			nameText=(TextView)baseView.findViewById(R.id.name);
		}
		return nameText;
	}

	public TextView getAritstText() {
		if(aritstText==null){
			aritstText=(TextView)baseView.findViewById(R.id.aritst);
		}
		return aritstText;
	}

	public ImageView getImg() {
		if(img==null){
			img=(ImageView)baseView.findViewById(R.id.img);
		}
		return img;
	}
}
