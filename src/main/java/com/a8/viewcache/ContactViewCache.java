/*
 * Caches the child widgets of one contact item view, so each is searched for with findViewById
 * only until it is found. Every getter checks its field, searches the base view only when the
 * field is null, and returns the field.
 */
package com.a8.viewcache;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a8.qingting.R;

public class ContactViewCache {
	private ImageView stateFlagView;
	private LinearLayout textInfoLayout;
	private ImageView contactPhoto;
	private TextView contactNameOrNum;
	private ImageButton phoneBtn;
	private ImageView openRingFlag;
	
	/**
	 * Not final, but assigned only in the constructor. Every getter reads it, so it must be
	 * non-null or the first lookup throws NullPointerException.
	 */
	private View baseView;
	
	public ContactViewCache(View baseView){
		this.baseView=baseView;
	}
	
	public ImageView getStateFlagView() {
		if(stateFlagView==null){
			stateFlagView=(ImageView)baseView.findViewById(R.id.stateFlagView);
		}
		return stateFlagView;
	}

	public LinearLayout getTextInfoLayout() {
		if(textInfoLayout==null){
			textInfoLayout=(LinearLayout)baseView.findViewById(R.id.textInfoLayout);
		}
		return textInfoLayout;
	}
	

	public ImageView getContactPhoto() {
		if(contactPhoto==null){
			contactPhoto=(ImageView)baseView.findViewById(R.id.contactPhoto);
		}
		return contactPhoto;
	}

	public TextView getContactNameOrNum() {
		if(contactNameOrNum==null){
			contactNameOrNum=(TextView)baseView.findViewById(R.id.contactNameOrNum);
		}
		return contactNameOrNum;
	}

	
	public ImageButton getPhoneBtn() {
		if(phoneBtn==null){
			phoneBtn=(ImageButton) baseView.findViewById(R.id.phoneBtn);
		}
		return phoneBtn;
	}
	
	public ImageView getOpenRingFlag(){
		if(openRingFlag==null){
			openRingFlag=(ImageView)baseView.findViewById(R.id.openRingFlag);
		}
		return openRingFlag;
	}
	
}
