/*
 * Holds lazily resolved child widgets of one contact item view. Each getter searches the base view
 * with findViewById on its first call, stores the result in its field and returns that stored
 * reference afterwards, so repeated binding of the same view does one lookup per widget. The
 * getters can be called in any order, and none of them depends on another.
 */
package com.a8.viewcache;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a8.qingting.R;

public class ChoiceContactViewCache {
	
	private LinearLayout labelLayout;
	private TextView labelText;
	private LinearLayout itemLayout;
	private ImageView contactPhoto;
	private TextView contactName;
	private TextView contactNum;
	private ImageView stateFlagView;
	private ImageView checkView;
	/**
	 * Set only by the constructor. Every getter searches inside it, so one instance must stay
	 * paired with the view it was built for.
	 */
	private View baseView;
	private View divider;

	public ChoiceContactViewCache(View baseView){
		this.baseView=baseView;
	}
	
	/**
	 * Returned as a plain View, so no cast can fail here. If no child has this id, the result is
	 * null and the search repeats on the next call.
	 */
	public View getDivider() {
		if(divider==null){
			divider=baseView.findViewById(R.id.divider);
		}
		return divider;
	}

	
	public TextView getContactNum() {
		if(contactNum==null){
			contactNum=(TextView)baseView.findViewById(R.id.contactNum);
		}
		return contactNum;
	}


	public ImageView getStateFlagView() {
		if(stateFlagView==null){
			stateFlagView=(ImageView)baseView.findViewById(R.id.stateFlagView);
		}
		return stateFlagView;
	}

	
	public LinearLayout getItemLayout() {
		if(itemLayout==null){
			// Found by the id contactItemLayout, not itemLayout as in the other item caches.
			itemLayout=(LinearLayout) baseView.findViewById(R.id.contactItemLayout);
		}
		return itemLayout;
	}


	public LinearLayout getLabelLayout() {
		if(labelLayout==null){
			labelLayout=(LinearLayout)baseView.findViewById(R.id.labelLayout);
		}
		return labelLayout;
	}


	public TextView getLabelText() {
		if(labelText==null){
			labelText=(TextView) baseView.findViewById(R.id.labelText);
		}
		return labelText;
	}


	public ImageView getContactPhoto() {
		if(contactPhoto==null){
			contactPhoto=(ImageView)baseView.findViewById(R.id.contactPhoto);
		}
		return contactPhoto;
	}


	public TextView getContactName() {
		if(contactName==null){
			contactName=(TextView)baseView.findViewById(R.id.contactName);
		}
		return contactName;
	}


	public ImageView getCheckView() {
		if(checkView==null){
			checkView=(ImageView)baseView.findViewById(R.id.checkView);
		}
		return checkView;
	}
	
	
	

}
