package com.a8.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.a8.adapter.SearchKeyAdapter;
import com.a8.data.BaseData;
import com.a8.data.HttpData;
import com.a8.data.SearchKeyData;
import com.a8.model.AgainGetContactModel;
import com.a8.model.MallSearchRecordModel;
import com.a8.qingting.R;
import com.a8.request.http.MallHotKeyModel;
import com.a8.utils.StringUtils;
import com.a8.utils.Utils;
import com.a8.view.InfoDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Search entry screen: shows hot keys followed by local search records, narrows them by prefix
 * while typing, and hands the chosen key to MallSearchResultActivity.
 */
public class CMMallSearchActivity extends Activity implements View.OnClickListener {

	private Button ok;
	private EditText edtSearch;
	private ImageView iv;
	private ListView searchRecordListview;
	private MallHotKeyModel mallHotKeyModel;
	private SearchKeyAdapter totalListAdapter;
	private SearchKeyAdapter matchingListAdapter;
	private ArrayList<BaseData> totalDataList;
	private List<BaseData> matchingKeyList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgainGetContactModel.onCreate();
		setContentView(R.layout.cm_mall_search_activity);
		initView();
		getHotKeyData();
	}

	private void initView() {
		ok = (Button) findViewById(R.id.sureSearchBtn);
		iv = (ImageView) findViewById(R.id.clearEditBtn);
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		searchRecordListview = (ListView) findViewById(R.id.searchRecordListview);
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.recordImageBtn).setOnClickListener(this);
		ok.setOnClickListener(this);
		iv.setOnClickListener(this);

		// 初始化为空
		iv.setVisibility(View.INVISIBLE);

		edtSearch.setInputType(InputType.TYPE_CLASS_TEXT);
		edtSearch.addTextChangedListener(mTextWatcher);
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

	@Override
	protected void onDestroy() {
		releaseObject();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		exitSelf();
	}

	private void exitSelf() {
		finish();
		overridePendingTransition(R.anim.no_anim_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			Utils.hideSoftInput(this, edtSearch);
			exitSelf();
			break;
		case R.id.clearEditBtn:
			clearSearchEdit();
			break;
		case R.id.sureSearchBtn:
			// Input is trimmed, so a key of only spaces counts as empty and shows the prompt
			// toast.
			String searchKey = edtSearch.getEditableText().toString().trim();
			if (!StringUtils.isEmpty(searchKey)) {
				searchRingByKey(searchKey);
			} else {
				InfoDialog.showToast(this, "请输入关键字");
			}
			break;
		case R.id.recordImageBtn:
			enterDistinguishAct();
			break;
		}
	}

	/**
	 * Finishes this screen after starting the result screen, so back from the results does not
	 * return here.
	 */
	private void searchRingByKey(String searchKey) {
		if (!StringUtils.isEmpty(searchKey)) {
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("searchKey", searchKey);
			intent.putExtras(b);
			intent.setClass(this, MallSearchResultActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.no_anim_out);
			finish();
		}
	}

	private void clearSearchEdit() {
		// The equals("") check compares an Editable with a String and is never true; the length
		// check alone decides.
		if (edtSearch.getText() != null && !edtSearch.getText().equals("")
				&& edtSearch.getText().length() > 0)
			edtSearch.setText("");
	}

	private void enterDistinguishAct() {
		Intent intent = new Intent();
		intent.setClass(this, DistinguishRingActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.no_anim_out);
	}

	private void getHotKeyData() {
		if (mallHotKeyModel == null) {
			mallHotKeyModel = new MallHotKeyModel(this);
		}
		mallHotKeyModel.setUIHandler(UIHandler);
		// Fills the list at once with whatever the model already holds, before prestrainData()
		// delivers fresh results through UIHandler.
		updateKeyList();// 暖场显示

		mallHotKeyModel.prestrainData();
	}

	/**
	 * Refreshes the list only when the request succeeded and the model reports a result; other
	 * messages are ignored.
	 */
	private Handler UIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mallHotKeyModel != null) {
				HttpData httpData = mallHotKeyModel.getHttpData();
				if (httpData != null
						&& httpData.getRequestStatus() == HttpData.STATUS.SUCESS
						&& mallHotKeyModel.getResult()) {
					updateKeyList();
				}
			}
		}
	};

	/**
	 * The first call creates the adapter and click listener; later calls refill the same list
	 * object in place, so the adapter sees the change through notifyDataSetChanged(). Hot keys
	 * always come before search records.
	 */
	private void updateKeyList() {
		if (mallHotKeyModel != null) {
			if (totalListAdapter == null) {
				totalDataList = new ArrayList<BaseData>();
				for (int i = 0; i < mallHotKeyModel.Count(); i++) {
					totalDataList.add(mallHotKeyModel.GetData(i));
				}
				for (int j = 0; j < MallSearchRecordModel.getInstance()
						.Count(); j++) {
					totalDataList.add(MallSearchRecordModel.getInstance()
							.GetData(j));
				}
				totalListAdapter = new SearchKeyAdapter(this, totalDataList);
				searchRecordListview.setAdapter(totalListAdapter);
				searchRecordListview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								// Reads the adapter at click time because the list switches
								// between the full and the matching adapter while typing.
								ListAdapter dAdapter = searchRecordListview
										.getAdapter();
								if (dAdapter != null
										&& arg2 < dAdapter.getCount()) {
									SearchKeyData hotKeyData = (SearchKeyData) dAdapter
											.getItem(arg2);
									if (hotKeyData != null
											&& !StringUtils.isEmpty(hotKeyData
													.getKey())) {
										searchRingByKey(hotKeyData.getKey());
									}
								}
							}
						});
			} else {
				totalDataList.clear();
				for (int i = 0; i < mallHotKeyModel.Count(); i++) {
					totalDataList.add(mallHotKeyModel.GetData(i));
				}
				for (int j = 0; j < MallSearchRecordModel.getInstance()
						.Count(); j++) {
					totalDataList.add(MallSearchRecordModel.getInstance()
							.GetData(j));
				}
				totalListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Keeps keys that start with the given text, e.g. "ab" matches "abc" but not "cab". Hot keys
	 * come first, then records; a key present in both is added twice. Assumes mallHotKeyModel is
	 * not null.
	 */
	public void getMatchingKeyList(String key) {
		if (matchingKeyList == null) {
			matchingKeyList = new ArrayList<BaseData>();
		} else {
			matchingKeyList.clear();
		}
		for (int i = 0; i < mallHotKeyModel.Count(); i++) {
			SearchKeyData hotKeyData = (SearchKeyData) mallHotKeyModel
					.GetData(i);
			if (null != hotKeyData && null != hotKeyData.getKey()) {
				if (-1 != hotKeyData.getKey().indexOf(key)
						&& hotKeyData.getKey().indexOf(key) == 0) {
					matchingKeyList.add(hotKeyData);
				}
			}
		}
		for (int j = 0; j < MallSearchRecordModel.getInstance().Count(); j++) {
			SearchKeyData hotKeyData = (SearchKeyData) MallSearchRecordModel
					.getInstance().GetData(j);
			if (null != hotKeyData && null != hotKeyData.getKey()) {
				if (-1 != hotKeyData.getKey().indexOf(key)
						&& hotKeyData.getKey().indexOf(key) == 0) {
					matchingKeyList.add(hotKeyData);
				}
			}
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads the whole trimmed field rather than the changed range, so spaces alone show
			// the full list.
			String edittext = edtSearch.getEditableText().toString()
					.trim();
			if (!StringUtils.isEmpty(edittext)) {
				getMatchingKeyList(edittext);
				if (matchingKeyList != null) {
					// The matching adapter wraps the same list that getMatchingKeyList() refills,
					// so a notify is enough after the first creation.
					if (matchingListAdapter == null) {
						matchingListAdapter = new SearchKeyAdapter(
								CMMallSearchActivity.this, matchingKeyList);
					} else {
						matchingListAdapter.notifyDataSetChanged();
					}
					searchRecordListview.setAdapter(matchingListAdapter);
				} else {
					searchRecordListview.setAdapter(totalListAdapter);
				}
			} else {
				searchRecordListview.setAdapter(totalListAdapter);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
			if (null != s) {
				int len = s.length();
				if (len == 0) {
					iv.setVisibility(View.INVISIBLE);
				} else {
					iv.setVisibility(View.VISIBLE);
				}
			} else {
				iv.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Runs before super.onDestroy(); the record model is released with false before local
	 * references are dropped.
	 */
	private void releaseObject() {
		MallSearchRecordModel.getInstance().releaseObject(false);
		ok = null;
		iv = null;
		edtSearch = null;
		searchRecordListview = null;
		mallHotKeyModel = null;
		totalListAdapter = null;
		matchingListAdapter = null;
		if (null != matchingKeyList) {
			matchingKeyList.clear();
			matchingKeyList = null;
		}
		if (null != totalDataList) {
			totalDataList.clear();
			totalDataList = null;
		}
	}
}
