/*
 * Shows a list of phone numbers passed in the launching intent and returns the one the user taps.
 * onCreate reads the "phoneNumList" extra, sizes the list view to the number count, then attaches
 * the adapter and the click listener. A tap, the cancel button and the back key all leave through
 * exitSelf, which always sets RESULT_OK and carries the chosen number, or null when nothing was
 * picked, under the "phoneNum" extra.
 */
package com.a8.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.a8.model.AgainGetContactModel;
import com.a8.qingting.R;
import com.a8.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 选择号码界面
 * 
 */
public class ChoiceNumActivity extends Activity{
	private Button canceBtn;
	private ArrayList<String> numList;
	private ListView numListview;
	private numListAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgainGetContactModel.onCreate();
		setContentView(R.layout.choice_num_activity);
		receiveData();
		// Without the extra there is nothing to choose, so the screen finishes at once with a null
		// number; an empty but present list still opens, with no rows and the layout's own height.
		if (numList == null){
			exitSelf(null);
		}else{
			canceBtn = (Button)findViewById(R.id.canceBtn);
			canceBtn.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					exitSelf(null);
				}
				
			});
			numListview = (ListView)findViewById(R.id.numListview);
			adapter = new numListAdapter();
			setListViewHight();
			numListview.setAdapter(adapter);
			numListview.setOnItemClickListener(mItemClickListener);
		}
	}

	/**
	 * Fixes the list height at 42 dp per row, converted to pixels as densityDpi / 160 * 42 and
	 * truncated, for at most five rows: at 240 dpi a row is 63 px, so 3 numbers give 189 px and 7
	 * numbers are capped at 315 px, with the rest reached by scrolling.
	 */
	private void setListViewHight(){
		if (numList != null && numList.size() > 0){
			DisplayMetrics metric = Utils.getDisplayMetrics(this);
			ViewGroup.LayoutParams params = numListview.getLayoutParams();
			if (numList.size() < 5){
				params.height = (int) (metric.densityDpi / 160.0 * 42) * numList.size();
				numListview.setLayoutParams(params);
			}else{
				params.height = (int) (metric.densityDpi / 160.0 * 42) * 5;
				numListview.setLayoutParams(params);
			}
		}
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	private void receiveData(){
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			numList = extras.getStringArrayList("phoneNumList");
		}
	}
	
    @Override
    public void onBackPressed() {
		exitSelf(null);
    }
	
	/**
	 * The caller reads the result's "phoneNum" extra; it is null when the screen closed without a
	 * tap on a row.
	 */
	public void exitSelf(String phoneNum) {
		Bundle bundle = new Bundle();  
		bundle.putString("phoneNum", phoneNum); 
		Intent mIntent = new Intent(); 
		mIntent.putExtras(bundle); 
		//设置返回数据
		ChoiceNumActivity.this.setResult(RESULT_OK, mIntent); 
		this.finish();
    }
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String phoneNum = numList.get(position);
			exitSelf(phoneNum);
		}
		
	};
	
	class numListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return numList.size();
		}

		@Override
		public Object getItem(int position) {
			return numList.get(position);
		}

		/**
		 * Every row reports id 0, so the click listener picks the number by position instead.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Reuses a recycled row when the list offers one and inflates a new row only when none
			// is available.
			if (convertView == null){
				view = getLayoutInflater().inflate(R.layout.choice_num_list_item, null);
			}else{
				view = convertView;
			}
			String numType = "";
			String num = numList.get(position);
			// Only numbers the platform accepts as global phone numbers get a label: those
			// starting with "1" are marked as mobile, the rest as landline, and any other entry is
			// shown without a label.
			if (num != null && PhoneNumberUtils.isGlobalPhoneNumber(num)){
				if (num.indexOf("1") == 0){
					numType = "手机:";
				}else{
					numType = "座机:";
				}
			}
			TextView phoneNumText = (TextView)view.findViewById(R.id.phoneNum);
			phoneNumText.setText(numType + num);
			return view;
		}
		
	}
}
