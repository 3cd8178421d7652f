/*
 * Shows a search page for mall keywords, and each search key it accepts opens the result page. The
 * key passed in by the caller prefills the input box. A TextWatcher on the box does two jobs: it
 * swaps the list between all saved keys and the keys that start with the typed text, and it
 * switches the confirm and clear buttons on or off. Both list adapters read from
 * MallSearchRecordModel's shared list. Tapping a row copies its key into the box, which runs the
 * watcher again. Confirming sends the trimmed key to MallSearchResultActivity and closes this
 * page.
 */
package com.a8.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.a8.data.BaseData;
import com.a8.data.SearchKeyData;
import com.a8.model.AgainGetContactModel;
import com.a8.model.MallSearchRecordModel;
import com.a8.qingting.R;
import com.a8.utils.StringUtils;
import com.a8.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MallSearchActivity extends Activity implements View.OnClickListener {
	private Button canceSearchBtn ;
	private Button sureSearchBtn ;
	private ImageView clearEditBtn;
	private EditText edtSearch;
	private ListView searchRecordListview;
	
	/**
	 * Stays null when the intent has no extras; it is later overwritten with the trimmed text when
	 * the user confirms.
	 */
	private String searchKey;//从前一个activity传过来的搜索关键字
	private MyListAdapter totalListAdapter;
	/**
	 * Wraps the single matchingKeyList instance, so notifyDataSetChanged is enough to show a newly
	 * filtered list.
	 */
	private MyListAdapter matchingListAdapter;
	private List<BaseData> matchingKeyList;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		AgainGetContactModel.onCreate();
		setContentView(R.layout.mall_search_activity);
		// receiveData must run before initView, because initView copies searchKey into the edit
		// box.
		receiveData();
		initView();
		initData();
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clearEditBtn:
			clearSearchEdit();
			break;
		case R.id.sureSearchBtn:
			// Trimming means input made only of spaces counts as empty, so no search starts.
			searchKey = edtSearch.getEditableText().toString().trim();
			if(!StringUtils.isEmpty(searchKey)){
				Intent intent = new Intent();			
				Bundle bundle = new Bundle();
				bundle.putString("searchKey", searchKey);
				intent.putExtras(bundle);
				intent.setClass(MallSearchActivity.this, MallSearchResultActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.no_anim_out);	
				// The search page is finished, so Back from the result page skips it.
				finish();
			}
			break;
		case R.id.canceSearchBtn:
			Utils.hideSoftInput(this, edtSearch);//隐藏输入键盘
			exitSelf();
			break;
		}
	}
	private void initView(){
		canceSearchBtn = (Button)findViewById(R.id.canceSearchBtn);
		sureSearchBtn = (Button)findViewById(R.id.sureSearchBtn);
		clearEditBtn = (ImageView)findViewById(R.id.clearEditBtn);
		edtSearch = (EditText)findViewById(R.id.edtSearch);
		searchRecordListview = (ListView)findViewById(R.id.searchRecordListview);
		
		canceSearchBtn.setOnClickListener(this);
		sureSearchBtn.setOnClickListener(this);
		clearEditBtn.setOnClickListener(this);	
		// Both buttons start disabled because the box is empty; afterTextChanged turns them on
		// once text exists.
		clearEditBtn.setVisibility(View.INVISIBLE);//设置不可见
		sureSearchBtn.setEnabled(false);//不可用
		edtSearch.setInputType(InputType.TYPE_CLASS_TEXT); 
		//输入框监听
		edtSearch.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				//实时输入发生变化
				String edittext = edtSearch.getEditableText().toString().trim();//取得搜索输入关键字
				if(edittext != null){
					// getMatchingKeyList always returns the reused matchingKeyList, so on later
					// keystrokes the existing adapter sees the new contents after a data-changed
					// notice.
					List<BaseData> listTmp = getMatchingKeyList(edittext);
					if(listTmp != null){
						if(matchingListAdapter == null){
							matchingListAdapter = new MyListAdapter(MallSearchActivity.this, listTmp);
						}else{
							matchingListAdapter.notifyDataSetChanged();
						}
						searchRecordListview.setAdapter(matchingListAdapter);
					}else{
						searchRecordListview.setAdapter(totalListAdapter);
					}
				}else{//无匹配关键字
					searchRecordListview.setAdapter(totalListAdapter);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				//当输入发生变化之前
			}
			public void afterTextChanged(Editable s) {
				//当输入发生变化之后
				if(s != null){
					int len = s.length();
					if(len == 0){
						clearEditBtn.setVisibility(View.INVISIBLE);//不可见
						sureSearchBtn.setEnabled(false);
					}else{
						clearEditBtn.setVisibility(View.VISIBLE);//可见状态
						sureSearchBtn.setEnabled(true);
					}
				}else{
					clearEditBtn.setVisibility(View.INVISIBLE);//不可见
					sureSearchBtn.setEnabled(false);
				}
			}			
		});
		
		// The watcher is already attached, so this setText fills the filtered list and enables the
		// buttons before initData runs.
		if(!StringUtils.isEmpty(searchKey)){
			edtSearch.setText(searchKey);
		}
	}
	/**
	 * 获得匹配的关键字列表
	 * @return
	 */
	public List<BaseData> getMatchingKeyList(String key){
		// One list instance is cleared and refilled on every call, so callers holding it see each
		// new result.
		if(matchingKeyList == null){
			matchingKeyList = new ArrayList<BaseData>();
		}else{
			matchingKeyList.clear();
		}		
		List<BaseData> recordList = MallSearchRecordModel.getInstance().getModelList();
		if(recordList == null){
			return matchingKeyList;
		}
		// An empty key returns every record whose key is non-null, which is the full history.
		if(StringUtils.isEmpty(key)){
			for(int i = 0; i < recordList.size(); i++){
				SearchKeyData hotKeyData = (SearchKeyData) recordList.get(i);
				if(hotKeyData != null && hotKeyData.getKey() != null){
					matchingKeyList.add(hotKeyData);
				}
			}
		}else{
			for(int i = 0; i < recordList.size(); i++){
				SearchKeyData hotKeyData = (SearchKeyData) recordList.get(i);
				if(hotKeyData != null && hotKeyData.getKey() != null){
					int indexTmp = hotKeyData.getKey().indexOf(key);//匹配前若干个字符，0:表示前面数字相等
					// Only prefix matches are kept: for key "ab", "abc" gives index 0 and is
					// added, while "cab" gives index 1 and is skipped.
					if(indexTmp==0){
						matchingKeyList.add(hotKeyData);
					}
				}
			}
		}
		return matchingKeyList;
	}
	/**
	 * 获取热搜关键字
	 */
	private void initData(){
		if(totalListAdapter == null){
			totalListAdapter = new MyListAdapter(MallSearchActivity.this, MallSearchRecordModel.getInstance().getModelList());
			// When a prefilled key has already set the matching adapter, the full list is not
			// allowed to replace it.
			if(searchRecordListview.getAdapter() == null){
				searchRecordListview.setAdapter(totalListAdapter);
			}
			//添加点击事件
			searchRecordListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Reads the adapter that is showing now, so the position indexes the filtered
					// list when one is displayed.
					MyListAdapter adapter = (MyListAdapter)searchRecordListview.getAdapter();
					if(adapter != null && position < adapter.getCount()){
						SearchKeyData keyData = (SearchKeyData) adapter.getItem(position);
						if(keyData != null && !StringUtils.isEmpty(keyData.getKey())){
							// Setting the text fires the watcher, which narrows the list to that
							// key and enables confirm.
							edtSearch.setText(keyData.getKey());
						}
					}
				}				
			});
		}
	}
	/**
	 * 清空编辑框数据
	 */
	private void clearSearchEdit(){
		if(edtSearch.getText() != null && !edtSearch.getText().equals("") && edtSearch.getText().length() > 0){
			edtSearch.setText("");
		}
	}
	private void receiveData(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			searchKey  = bundle.getString("searchKey");
		}
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		releaseObject();
		super.onDestroy();
	}
	
	//------------------------------以下涉及退出本页面------------------------------
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		exitSelf();
	}
	
	private void exitSelf(){
		this.finish();
		overridePendingTransition(R.anim.no_anim_in, R.anim.push_right_out);
	}
	/**
	 * 释放object
	 */
	private void releaseObject(){
		// The shared record model is released with false here; the result page passes true after
		// adding a key.
		MallSearchRecordModel.getInstance().releaseObject(false);//释放相关数据
		//释放所有变量
		canceSearchBtn = null;
		sureSearchBtn = null;
		clearEditBtn = null;
		edtSearch = null;
		searchRecordListview = null;
		searchKey = null;
		totalListAdapter = null;
		matchingListAdapter = null;
	}
	
	//------------------------------关键字列表适配器------------------------------
	class MyListAdapter extends ArrayAdapter<BaseData> implements
			View.OnClickListener {
		public MyListAdapter(Activity activity, List<BaseData> keyNameList) {
			// Resource id 0 is passed because getView inflates its own row layout instead of using
			// the ArrayAdapter default.
			super(activity, 0, keyNameList);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// 初始化layout
			View view;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.mall_search_record_list_item, null);
			} else {
				view = convertView;
			}
			SearchKeyData hotKeyData = (SearchKeyData) getItem(position);
			if (hotKeyData != null) {
				String keyName = hotKeyData.getKey();
				// Rows with an empty key keep the text of a recycled convertView.
				if (!StringUtils.isEmpty(keyName)) {
					//设置对应的关键字
					TextView keyTxt = (TextView) view.findViewById(R.id.keyName);
					keyTxt.setText(hotKeyData.getKey());
				}
			}
			return view;
		}

		public void onClick(View v) {
			int position = getPositionByTag(v);
			if (position > -1 && position < getCount()) {
				SearchKeyData hotKeyData = (SearchKeyData) getItem(position);
				if (hotKeyData != null && !StringUtils.isEmpty(hotKeyData.getKey())) {
					edtSearch.setText(hotKeyData.getKey());
				}
			}
		}
		/**
		 * Reads the view's tag as a decimal position and returns -1 when the tag is missing or
		 * does not parse; onClick rejects -1 and any position past getCount.
		 */
		private int getPositionByTag(View v){
			int position = -1;
			if(v != null){
				Object ob = v.getTag();
				if(ob != null){
					try{
						String posiStr = ob.toString();
						position = Integer.parseInt(posiStr);
					}catch(Exception e){
						position = -1;
						e.printStackTrace();
					}
				}
			}			
			return position;
		}
	}
}
