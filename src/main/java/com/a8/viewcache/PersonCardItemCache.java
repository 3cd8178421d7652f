/*
 * Caches the widgets of one person card item view and builds two nested ring caches over parts of
 * it. The plain getters find their widget in the base view on the first call and keep it. The two
 * PresentRingItemCache getters first resolve the friendRing or recommendRing subview through their
 * own getters and then wrap it. Widgets those nested caches look up are therefore searched only
 * inside that subview, so the same ids can exist in both parts without mixing.
 */
package com.a8.viewcache;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a8.qingting.R;

public class PersonCardItemCache {
	private RelativeLayout LabelLayout;
	private LinearLayout itemLayout;
	private LinearLayout expandable;
	
	
	private TextView phoneNum;	
	private TextView LabelText;

	
	
	
	private View changeRingBtnLayout;
	private View recomendRingLoading;
	private ImageButton changeRingBtn;
	
	private RelativeLayout expandable_toggle_button;
	private TextView friendRingHintText;
	
	private View recommendRing;
	private View friendRing;
	
	
	/**
	 * Each nested cache is created once and keeps the subview it was built with for the life of
	 * this object.
	 */
	private PresentRingItemCache presentRingItemCacheOfFriend;
	private PresentRingItemCache presentRingItemCacheOfRecommend;
	
	public PresentRingItemCache getPresentRingItemCacheOfFriend() {
		if(presentRingItemCacheOfFriend==null){
			// Goes through getFriendRing, so the subview is found and stored before wrapping. If
			// that id is absent, the nested cache receives null and its own getters throw
			// NullPointerException on first use.
			presentRingItemCacheOfFriend=new PresentRingItemCache(this.getFriendRing());
		}
		return presentRingItemCacheOfFriend;
	}

	public PresentRingItemCache getPresentRingItemCacheOfRecommend() {
		if(presentRingItemCacheOfRecommend==null){
			presentRingItemCacheOfRecommend=new PresentRingItemCache(this.getRecommendRing());
		}
		return presentRingItemCacheOfRecommend;
	}


	/**
	 * Declared after the nested-cache getters but still assigned in the constructor before any
	 * getter can run, so its position among the fields has no effect.
	 */
	private View baseView;

	public PersonCardItemCache(View baseView){
		this.baseView=baseView;
	}
	
	public RelativeLayout getLabelLayout() {
		if(LabelLayout==null){
			LabelLayout=(RelativeLayout)baseView.findViewById(R.id.LabelLayout);
		}
		return LabelLayout;
	}

	public LinearLayout getItemLayout() {
		if(itemLayout==null){
			itemLayout=(LinearLayout)baseView.findViewById(R.id.itemLayout);
		}
		return itemLayout;
	}

	public LinearLayout getExpandable() {
		if(expandable==null){
			expandable=(LinearLayout) baseView.findViewById(R.id.expandable);
		}
		return expandable;
	}

	public View getRecommendRing() {
		if(recommendRing==null){
			recommendRing=baseView.findViewById(R.id.recommendRing);
		}
		return recommendRing;
	}

	public View getFriendRing() {
		if(friendRing==null){
			friendRing=baseView.findViewById(R.id.friendRing);
		}
		return friendRing;
	}

	public TextView getLabelText() {
		if(LabelText==null){
			LabelText=(TextView)baseView.findViewById(R.id.LabelText);
		}
		return LabelText;
	}
	
	public View getChangeBtnLayout() {
		if(this.changeRingBtnLayout==null){
			changeRingBtnLayout=baseView.findViewById(R.id.changeRingBtnLayout);
		}
		return changeRingBtnLayout;
	}
	
	public View getRecomendRingLoading() {
		if(recomendRingLoading==null){
			recomendRingLoading=baseView.findViewById(R.id.recomendRingLoading);
		}
		
		return recomendRingLoading;
	}

	
	public ImageButton getChangeRingBtn() {
		if(changeRingBtn==null){
			changeRingBtn=(ImageButton)baseView.findViewById(R.id.changeRingBtn);
		}
		return changeRingBtn;
	}

	public RelativeLayout getExpandBtn(){
		if(expandable_toggle_button==null){
			expandable_toggle_button=(RelativeLayout)baseView.findViewById(R.id.expandable_toggle_button); 
		}
		return expandable_toggle_button;
	}
	
	public TextView getPhoneNum() {
		if(phoneNum==null){
			phoneNum=(TextView)baseView.findViewById(R.id.phoneNum);
		}
		return phoneNum;
	}

	
	public TextView getFriendRingHintText() {
		if(friendRingHintText==null){
			friendRingHintText=(TextView)baseView.findViewById(R.id.friendRingHintText);
		}
		return friendRingHintText;
	}
}
