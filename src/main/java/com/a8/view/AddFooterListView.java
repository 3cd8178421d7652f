/*
 * A ListView that can carry an invite footer whose button passes taps to an OnInviteListener.
 * initFootView must be called for the footer to exist, and each call inflates and adds another
 * footer while replacing the stored listener.
 */
package com.a8.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.a8.interfaces.OnInviteListener;
import com.a8.qingting.R;

/**
* @describe  添加listview的脚布局
*/
public class AddFooterListView extends ListView implements View.OnClickListener{

	private OnInviteListener mInviteListener;
	
	public AddFooterListView(Context context) {
		// Passes null attributes, so no XML styling applies to a list built in code.
		super(context, null);
	}

	public AddFooterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void initFootView(Context context,OnInviteListener mInviteListener){
		
		View mFootView = LayoutInflater.from(context).inflate(R.layout.invite_layout, null);
		
		// The listener is stored only when inflation gave a view; otherwise clicks have nothing to
		// call.
		if(mFootView != null){
			Button inviteButton = (Button)mFootView.findViewById(R.id.inviteButton);
			inviteButton.setOnClickListener(this);
			addFooterView(mFootView);
			this.mInviteListener = mInviteListener;
		}
	}

	@Override
	public void onClick(View v) {
		// Null check covers a list whose footer was never set up.
		if(mInviteListener != null)mInviteListener.OnInvite();
	}
}
