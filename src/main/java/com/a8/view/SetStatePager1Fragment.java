/*
 * Shows the user's state list in a grid and passes choices to the hosting SetStateActivity. The
 * grid's adapter is rebuilt on every resume from UserModel's state list. Tapping a state of a
 * different type copies it into the activity's temporary state and refreshes the views. The next
 * button hands control back to the activity.
 */
package com.a8.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.a8.activity.SetStateActivity;
import com.a8.adapter.StateAdapter;
import com.a8.data.StateData;
import com.a8.model.UserModel;
import com.a8.qingting.R;

public class SetStatePager1Fragment extends Fragment implements View.OnClickListener {

	private SetStateActivity callerAct;

	private GridView stateGridView;
	private StateAdapter stateAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.set_state_pager1_fragment,
				container, false);
		stateGridView = (GridView) v.findViewById(R.id.stateGridView);
		stateGridView.setOnItemClickListener(girdViewItemClick);
		Button nextButton = ((Button) v.findViewById(R.id.nextButton));
		nextButton.setOnClickListener(this);
		return v;
	}

	@Override
	public void onResume() {
		// Rebuilt before super.onResume on each resume, so the grid shows the model's current
		// list.
		initData();
		super.onResume();
	}

	private void initData() {
		callerAct = (SetStateActivity) getActivity();

		stateAdapter = new StateAdapter(
				callerAct,
				UserModel.getInstance(callerAct).getStateListModel()
						.getStateDataList(), stateGridView);
		stateGridView.setAdapter(stateAdapter);
		callerAct.changeViewByState();
	}

	/***
	 * 刷新情景列表的显示
	 */
	public void notifyData() {
		// Before the first onResume there is no adapter yet, so this call does nothing.
		if (stateAdapter != null) {
			stateAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextButton:
			// callerAct is only set in initData, so the button does nothing until the fragment has
			// resumed once.
			if (callerAct != null) {
				callerAct.nextStep();
			}
			break;
		default:

			break;
		}

	}

	AdapterView.OnItemClickListener girdViewItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			StateData stateData = UserModel.getInstance(callerAct)
					.getStateListModel().getItem(arg2);
			if (stateData != null && callerAct.tmpStateData != null) {
				// Tapping a state of the type already being edited is skipped, which leaves the
				// activity's temporary state as it is.
				if (stateData.getStateType() != callerAct.tmpStateData
						.getStateType()) {
					callerAct.copyToTmpStateData(stateData);
					callerAct.changeViewByState(stateData);
					stateAdapter.notifyDataSetChanged();
				}
			}
		}
	};

}
