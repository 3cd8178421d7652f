/*
 * Fragment showing a contact's phone numbers in a NoScrollListView. The data-taking constructor
 * pulls the number list and QT data out of the ContactData; the no-argument one leaves them null,
 * and onCreateView then returns the bare layout. Each row offers call and SMS buttons plus either
 * a state icon, when the number equals the QT data's number, or an invite button. Clicks find
 * their number through the row position stored in each view's tag.
 */
package com.a8.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.a8.data.ContactData;
import com.a8.data.QtContactData;
import com.a8.data.StateEnum;
import com.a8.model.InviteModel;
import com.a8.qingting.R;

import java.util.List;

/**
 * 名片页
 *
 */
public class PersonalCardNumFragment extends Fragment{

	private ContactData contactData;
	private List<String> PhoneNumList;
	private QtContactData qtData;
	private Context context;

	
	/**
	 * 
	 * @param c  上下文
	 * @param contactData 名片数据
	 */
	public PersonalCardNumFragment(Context c, ContactData contactData) {
		// Only this constructor supplies data; an instance created through the no-argument one
		// shows an empty card.
		this.contactData = contactData;
		qtData = contactData.getQTData();
		PhoneNumList = contactData.getPhoneNumList();
		context =c;
	}

	public PersonalCardNumFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.personal_card_num_fragment,
				container, false);
		if (contactData == null) {
			return v;
		}

		NoScrollListView numListView = (NoScrollListView) v
				.findViewById(R.id.numList);
		// Three or more numbers get setNoScroll(false); two or fewer get setNoScroll(true).
		if (contactData.getPhoneNumCount() > 2) {
			numListView.setNoScroll(false);
		} else {
			numListView.setNoScroll(true);
		}
		numListAdapter adapter = new numListAdapter(inflater);
		numListView.setAdapter(adapter);

		return v;
	}

	/**
	 * 名片号码适配器
	 */
	class numListAdapter extends BaseAdapter implements View.OnClickListener {

		LayoutInflater inflater;

		public numListAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			// The count comes from getPhoneNumCount while rows read PhoneNumList, so the two must
			// agree in size.
			return contactData.getPhoneNumCount();
		}

		@Override
		public Object getItem(int position) {
			return PhoneNumList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// A recycled row keeps old tags and listeners, so each one is set again below for this
			// position.
			if (convertView == null) {
				view = inflater.inflate(R.layout.num_list_item, parent, false);
			} else {
				view = convertView;
			}
			TextView phoneNum = (TextView) view.findViewById(R.id.phoneNum);
			String num = PhoneNumList.get(position);
			phoneNum.setText(num);

			ImageView stateOrInviteImg = (ImageView) view.findViewById(R.id.stateOrInviteImg);
			// The position tag is how onClick finds the number for each of the three buttons in
			// this row.
			stateOrInviteImg.setTag(position);
			// A matching number shows the state icon with its click listener removed, so tapping
			// it sends nothing.
			if (qtData != null && qtData.getPhoneNum() != null && qtData.getPhoneNum().equals(num)) {
				stateOrInviteImg.setImageResource(StateEnum.getStateIconByEnumForPerCard(qtData.getState()));
				stateOrInviteImg.setOnClickListener(null);
			} else {
				stateOrInviteImg.setImageResource(R.drawable.person_card_invite);
				stateOrInviteImg.setOnClickListener(this);
			}

			ImageButton msgBtn = (ImageButton) view.findViewById(R.id.msgBtn);
			msgBtn.setTag(position);
			msgBtn.setOnClickListener(this);

			ImageView phoneView = (ImageView) view
					.findViewById(R.id.phoneView);
			phoneView.setTag(position);
			phoneView.setOnClickListener(this);

			// The last row hides its divider; e.g. with 3 numbers, position 2.
			if (position == (getCount() - 1)) {
				view.findViewById(R.id.divider).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			}

			return view;
		}

		@Override
		public void onClick(View v) {
			Object tagObject = v.getTag();
			if (tagObject == null) {
				return;
			}
			// Tags are the Integer positions set in getView; toString and parseInt turn them back
			// into an index.
			int position = Integer.parseInt(tagObject.toString());
			String num = PhoneNumList.get(position);
			if (num == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.phoneView:
				// ACTION_CALL places the call directly rather than opening the dialer, which needs
				// the CALL_PHONE permission.
				Uri phoneUri = Uri.parse("tel:" + num);
				Intent phoneIntent = new Intent(Intent.ACTION_CALL, phoneUri);
				startActivity(phoneIntent);
				break;

			case R.id.msgBtn:
				// The smsto scheme opens a message composer addressed to the number.
				Uri msgUri = Uri.parse("smsto:" + num);
				Intent msIntent = new Intent(Intent.ACTION_SENDTO, msgUri);
				startActivity(msIntent);
				break;

			case R.id.stateOrInviteImg:
				// 发送关联
				InviteModel.sendMsg(context, num);
				break;

			default:
				break;
			}
		}
	}
}
