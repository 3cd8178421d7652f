package com.a8.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a8.adapter.ContactOfPresentAdapter;
import com.a8.data.ContactData;
import com.a8.data.ToneInfo;
import com.a8.model.AgainGetContactModel;
import com.a8.model.BaseModel;
import com.a8.model.ContactModel;
import com.a8.model.ContactOfSearchModel;
import com.a8.qingting.R;
import com.a8.view.InfoDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * Picks one contact from the phone list, with a search list stacked in the same holder, and
 * returns its name and first number to the caller.
 */
public class ChoiceContactActivity extends Activity implements View.OnClickListener {
	private View PhoneListLayout;
	private View PhoneSearchListLayout;
	private ContactOfPresentAdapter contactOfPhoneAdapter;
	private ContactOfPresentAdapter contactOfPhoneSearchAdapter;
	private RelativeLayout contactListHolder;
	private EditText edtSearch;
	private LinearLayout clearEditBtn;
	private BaseModel contactModel;
	/**
	 * Static and set from outside; when it is null the screen closes at once with null results.
	 */
	public static ToneInfo presentToneInfo;
	private ContactData choiceContactData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgainGetContactModel.onCreate();
		setContentView(R.layout.choice_contact_for_present_activity);
		if (presentToneInfo == null) {
			exitSelf(null, null);
		} else {
			initData();
			initView();
		}
	}

	private void initData() {
		contactModel = ContactModel.getInstance().getContactModel(
				ContactModel.Model_TYPE.PHONE_MODEL_OF_BASENUM);
	}

	private void initView() {
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.sureBtn).setOnClickListener(this);
		contactListHolder = (RelativeLayout) findViewById(R.id.contactListHolder);
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		clearEditBtn = (LinearLayout) findViewById(R.id.clearEditBtn);
		clearEditBtn.setOnClickListener(this);
		initContactObject();
		initSearchContact();
	}

	private void clearSearchEdit() {
		if (edtSearch.getText() != null && !edtSearch.getText().equals("")
				&& edtSearch.getText().length() > 0)
			edtSearch.setText("");
	}

	private void initContactObject() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Both layouts come from the same file, so each one's own findViewById is needed to reach
		// its list.
		contactListHolder.removeAllViews();
		PhoneListLayout = inflater.inflate(R.layout.choice_contact_list_layout,
				null);
		PhoneSearchListLayout = inflater.inflate(
				R.layout.choice_contact_list_layout, null);
		ListView phoneListView = (ListView) PhoneListLayout
				.findViewById(R.id.contactListview);
		contactOfPhoneAdapter = new ContactOfPresentAdapter(this, contactModel
				.getModelList(), phoneListView, (TextView) findViewById(R.id.floatAlpaText));
		phoneListView.setAdapter(contactOfPhoneAdapter);

		ListView PhoneSearchListView = (ListView) PhoneSearchListLayout
				.findViewById(R.id.contactListview);
		ContactOfSearchModel contactOfSearchModel = (ContactOfSearchModel) ContactModel
				.getInstance().getContactModel(
						ContactModel.Model_TYPE.SEARCH_MODEL);
		contactOfPhoneSearchAdapter = new ContactOfPresentAdapter(this,
				contactOfSearchModel.getModelList(), PhoneSearchListView, (TextView) findViewById(R.id.floatAlpaText));
		PhoneSearchListView.setAdapter(contactOfPhoneSearchAdapter);

		contactListHolder.addView(PhoneListLayout,
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		contactListHolder.addView(PhoneSearchListLayout,
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		showViewOfHolderLayout(PhoneListLayout);
	}

	/**
	 * Shows only the given child of the holder and hides all others with GONE; visibility is set
	 * only when it actually changes.
	 */
	private void showViewOfHolderLayout(View view) {
		if (contactListHolder != null) {
			for (int i = 0; i < contactListHolder.getChildCount(); i++) {
				if (contactListHolder.getChildAt(i) == view) {
					if (contactListHolder.getChildAt(i) != null
							&& contactListHolder.getChildAt(i).getVisibility() != View.VISIBLE) {
						contactListHolder.getChildAt(i).setVisibility(
								View.VISIBLE);
					}
				} else {
					if (contactListHolder.getChildAt(i) != null
							&& contactListHolder.getChildAt(i).getVisibility() != View.GONE) {
						contactListHolder.getChildAt(i)
								.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	private void initSearchContact() {
		final ContactOfSearchModel contactOfSearchModel = (ContactOfSearchModel) ContactModel
				.getInstance().getContactModel(
						ContactModel.Model_TYPE.SEARCH_MODEL);
		edtSearch.setInputType(InputType.TYPE_CLASS_TEXT);
		// The cursor stays hidden until the field is first tapped.
		edtSearch.setCursorVisible(false);
		edtSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtSearch.setCursorVisible(true);
			}
		});

		edtSearch.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
					if (null != s) {
					int len = s.length();
					if (len == 0) {
						clearEditBtn.setVisibility(View.INVISIBLE);
					} else {
						clearEditBtn.setVisibility(View.VISIBLE);
					}
				} else {
					clearEditBtn.setVisibility(View.INVISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// trim() never returns null, so this branch always runs and the search list stays
				// in front even for empty input.
				String edittext = edtSearch.getEditableText().toString().trim();
				if (edittext != null) {
					contactOfSearchModel.getSearchContacts(
							ChoiceContactActivity.this, contactModel,
							contactOfPhoneSearchAdapter, edittext);
					showViewOfHolderLayout(PhoneSearchListLayout);
					// An empty search result shows the no-contact layout inside the search list.
					if (contactOfSearchModel.Count() == 0) {
						if (PhoneSearchListLayout != null) {
							PhoneSearchListLayout.findViewById(R.id.NoContactLayout).setVisibility(
									View.VISIBLE);
						}
					} else {
						if (PhoneSearchListLayout != null) {
							PhoneSearchListLayout.findViewById(R.id.NoContactLayout)
									.setVisibility(View.GONE);
						}
					}
				} else {
					showViewOfHolderLayout(PhoneListLayout);
				}
			}
		});
	}

	private void releaseObject() {
		contactOfPhoneAdapter = null;
		contactOfPhoneSearchAdapter = null;
		contactListHolder = null;
		PhoneListLayout = null;
		PhoneSearchListLayout = null;
		edtSearch = null;
		clearEditBtn = null;
		contactModel = null;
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
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		releaseObject();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		exitSelf(null, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			exitSelf(null, null);
			break;
		case R.id.sureBtn:
			if (choiceContactData != null) {
				String contactName = null;
				String phoneNum = null;
				contactName = choiceContactData.getContactName();
				// A contact with no numbers returns a null phoneNum.
				if (choiceContactData.getPhoneNumCount() > 0) {
					phoneNum = choiceContactData.GetPhoneNum(0);
				}
				exitSelf(contactName, phoneNum);
			} else {
				InfoDialog.showToast(this, R.string.pleaseChoiceContact);
			}
			break;
		case R.id.clearEditBtn:
			clearSearchEdit();
			break;
		}
	}

	/**
	 * Always reports RESULT_OK (-1), even on back or cancel; callers tell a cancel apart by null
	 * name and number.
	 */
	private void exitSelf(String contactName, String phoneNum) {
		Bundle bundle = new Bundle();
		bundle.putString("contactName", contactName);
		bundle.putString("phoneNum", phoneNum);
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		ChoiceContactActivity.this.setResult(-1, mIntent);
		finish();
		// Called after finish() so the slide-down exit replaces the default animation.
		overridePendingTransition(R.anim.no_anim_in, R.anim.push_bottom_out);
	}

	/**
	 * Set from outside, not from this screen's own listeners; OK does nothing but show a toast
	 * until it is set.
	 */
	public void setChoiceContactData(ContactData contactData) {
		choiceContactData = contactData;
	}

	public ContactData getChoiceContactData() {
		return choiceContactData;
	}
}
