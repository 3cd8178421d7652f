/*
 * Shows one contact's card, chosen by a list position and a contact-model index passed as intent
 * extras. onCreate looks the contact up in the shared ContactModel and closes the screen when the
 * extras, the contact or any phone number is missing; otherwise initView fills the name, the photo
 * and a two-page ViewPager. The two image buttons and the pager stay in step: page 0 goes with
 * numBtn and page 1 with ringBtn, whichever side starts the change. A successful result for
 * request code 3 hands one phone number to the pager's ring fragment.
 */
package com.a8.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.a8.adapter.PersonalCardPagerAdapter;
import com.a8.data.ContactData;
import com.a8.model.AgainGetContactModel;
import com.a8.model.ContactModel;
import com.a8.qingting.R;
import com.a8.utils.AsyncContactPhotoLoader;
import com.a8.view.PersonalCardRingFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 个人名片界面
 */
public class PersonalCardActivity extends FragmentActivity implements View.OnClickListener ,ViewPager.OnPageChangeListener{
	
	/**
	 * Suffix added to the list position to form the key given to the photo loader, e.g. position 4
	 * gives "4@photoView".
	 */
	private final String PHOTO_VIEW_TAG="@photoView";
	/**
	 * Both start as 0 and null; receiveData overwrites them only when the intent has extras, so no
	 * extras still fails the check in onCreate through the null type.
	 */
	private ContactModel.Model_TYPE modelTpye;
	private int position;
	private ViewPager mPager;
	private PersonalCardPagerAdapter personalCardPagerAdapter=null;
	private ContactData contactData;
	private TextView contactName;
	private ImageButton numBtn;
	private ImageButton ringBtn;
	private ImageView  contactPhoto;
	private AsyncContactPhotoLoader asyncImageLoader;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgainGetContactModel.onCreate();
		setContentView(R.layout.personal_card_activity);

		receiveData();
		if (position<0 || modelTpye==null) {
			exitSelf();
			return ;
		}

		ContactModel model=ContactModel.getInstance(); 
		// The item at this position in the chosen model is cast to ContactData.
		contactData=(ContactData) model.getContactModel(modelTpye).GetData(position);
		
		if(contactData==null){
			exitSelf();
			return;
		}
		
		// The card is only shown for a contact with at least one phone number.
		if(contactData.getPhoneNumCount() ==0)
		{
			exitSelf();
			return;
		}
		
		initView();
	}

	

	
	private void initView() {
		findViewById(R.id.backBtn).setOnClickListener(this);
		contactPhoto=(ImageView) findViewById(R.id.contactPhoto);
		contactName=(TextView) findViewById(R.id.contactName);
		numBtn =(ImageButton) findViewById(R.id.numBtn);
		ringBtn=(ImageButton) findViewById(R.id.ringBtn);
		
		numBtn.setOnClickListener(this);
		ringBtn.setOnClickListener(this);
		
		// The initial selection matches page 0, which the pager shows first.
		numBtn.setSelected(true);
		ringBtn.setSelected(false);
		// A null or empty name leaves the layout's own text in place.
		if(contactData.getContactName() !=null && !contactData.getContactName().equals(""))
		{
			contactName.setText(contactData.getContactName());
		}
		Bitmap bitmap=null;
		// The loader is only used when the contact has a photo id; until its callback delivers a
		// bitmap, a null immediate result shows the default picture.
		if(contactData.getPhotoId()>0)
		{
			asyncImageLoader = new AsyncContactPhotoLoader(this);
			bitmap= asyncImageLoader.loadDrawable(contactData.getContactId(),position+PHOTO_VIEW_TAG, new AsyncContactPhotoLoader.ImageCallback(){
	            @Override
	            public void imageLoaded(Bitmap imageDrawable,String imageUrl) {
	            	contactPhoto.setImageBitmap(imageDrawable);
	            }
	        });
			if(bitmap!=null)
			{
				contactPhoto.setImageBitmap(bitmap);
			}
			else {
				contactPhoto.setImageResource(R.drawable.def_contact_photo_for_personal_card);
			}
		}
		else {
			contactPhoto.setImageResource(R.drawable.def_contact_photo_for_personal_card);
		}
		
		
		// An adapter built earlier is reused instead of replaced.
		if(personalCardPagerAdapter==null)
		{
			personalCardPagerAdapter = new PersonalCardPagerAdapter(getSupportFragmentManager(),this,contactData);	
		}
		
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setOnPageChangeListener(this);
		mPager.setAdapter(personalCardPagerAdapter);
	}

	@Override
	public void onPageScrollStateChanged(int index) {
		
	}
	
	@Override
	public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int index) {
		// Any index other than 0 is treated as the ring page.
		if(index==0)
		{
			numBtn.setSelected(true);
			ringBtn.setSelected(false );
		}
		else {
			numBtn.setSelected(false);
			ringBtn.setSelected(true);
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

	private void receiveData() 
	{
		Bundle bundle=getIntent().getExtras();
		if(bundle !=null)
		{
			// Default -1 makes a missing "position" extra fail the range check in onCreate.
			position = bundle.getInt("position", -1);
			modelTpye=ContactModel.getEnumByIndex(bundle.getInt("modelIndex", -1));
		}
	}


	@Override
	public void onBackPressed() {
		exitSelf();
	}

	private void exitSelf() {
		// The transition is overridden right after finish so the card leaves with the push-right
		// animation.
		finish();
		overridePendingTransition(R.anim.no_anim_in,R.anim.push_right_out);
	}




	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			exitSelf();
			break;
		case R.id.numBtn:
			// Tapping the already selected button does nothing; otherwise the selection flips and
			// the pager animates to page 0, which also triggers onPageSelected with the same
			// result.
			if(numBtn.isSelected())
			{
				
			}
			else {
				numBtn.setSelected(true);
				ringBtn.setSelected(false );
				mPager.setCurrentItem(0,true);
			}
			break;
		case R.id.ringBtn:
			if(ringBtn.isSelected())
			{
				
			}
			else {
				numBtn.setSelected(false);
				ringBtn.setSelected(true);
				mPager.setCurrentItem(1,true);
			}
			break;
		default:
			break;
		}
	}




	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a successful result carrying a non-empty "phoneNum" extra is used.
		if(resultCode == RESULT_OK && data !=null)
		{
			String phoneNum=null;
			Bundle  bundle=data.getExtras();
			if(bundle !=null)
			{
				phoneNum=data.getExtras().getString("phoneNum");
			}
			
			if(phoneNum !=null && !phoneNum.equals(""))
			{
				switch (requestCode) {
				// For request code 3 the number is wrapped into a one-element list for the ring
				// fragment; other codes are ignored.
				case 3:
					if(personalCardPagerAdapter != null)
					{
						PersonalCardRingFragment fragment=personalCardPagerAdapter.getRingFragment();
						if(fragment !=null)
						{
							ArrayList<String>  phoneNumList=new  ArrayList<String>();
							phoneNumList.add(phoneNum);
							fragment.presentRingForActivityCall(phoneNumList);
						}
					}
	
					break;

				default:
					break;
				}
			}
	
		}
	}
}
