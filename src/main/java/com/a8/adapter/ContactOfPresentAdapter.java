/*
 * Binds contacts to a single-choice list inside ChoiceContactActivity. Each row shows a letter
 * header on label entries, plus the name, first number, photo and a check icon. The chosen contact
 * is held by the activity. Clicking the check icon or the row stores that contact there and
 * refreshes the list. getView then marks the row whose item is that same object. Divider
 * visibility depends on whether the next row starts a new letter group.
 */
package com.a8.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.a8.activity.ChoiceContactActivity;
import com.a8.data.BaseData;
import com.a8.data.ContactData;
import com.a8.qingting.R;
import com.a8.utils.AsyncContactPhotoLoader;
import com.a8.view.FloatAlphView;
import com.a8.viewcache.ChoiceContactViewCache;

import java.util.List;

public class ContactOfPresentAdapter extends ArrayAdapter<BaseData> implements
		View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Tags take the form position plus suffix, e.g. "4@checkView". getPositionByTag strips
	 * everything from the last '@'.
	 */
	private final String PHOTO_VIEW_TAG = "@photoView";//图像layout的tag标签
	private final String ITEM_LAYOUT_TAG = "@itemLayout";//item layout的tag标签
	private final String CHECK_VIEW_TAG = "@checkView";//check view的 tag标签
	private ChoiceContactActivity fatherActivity;
	private ListView listView;
	private AsyncContactPhotoLoader asyncImageLoader;
	private FloatAlphView floatAlphView;
	/**
	 * Being static, this flag is shared by every instance of this adapter.
	 */
	private static boolean listScrolling = false;

	public ContactOfPresentAdapter(ChoiceContactActivity activity,
			List<BaseData> data, ListView listView, TextView floatAlpaText) {
		super(activity, 0, data);
		fatherActivity = activity;
		this.listView=listView;
		// Registers this adapter as the list's scroll listener, replacing any earlier one.
		this.listView.setOnScrollListener(this);
		asyncImageLoader = new AsyncContactPhotoLoader(activity);
		if(floatAlpaText!=null){
			floatAlphView=new FloatAlphView(floatAlpaText);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Activity activity = (Activity) this.getContext();
		ChoiceContactViewCache viewCache = null;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.choice_contact_list_item, null);
			viewCache = new ChoiceContactViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ChoiceContactViewCache) convertView.getTag();
		}
		if (this.getCount() > position) {
			
			//分割线显示控制
			showDivider(viewCache,position);
			
			ContactData data = (ContactData) this.getItem(position);
			//设置字母头显示
			if (data.isLabel()) {
				viewCache.getLabelLayout().setVisibility(View.VISIBLE);
				viewCache.getLabelText().setText(data.getLabelText());
				if(floatAlphView!=null&&listScrolling){
					floatAlphView.showFloatAlphView(data.getLabelText());
				}
			} else {
				viewCache.getLabelLayout().setVisibility(View.GONE);
			}
			//点击事件
			viewCache.getItemLayout()
					.setTag(position + ITEM_LAYOUT_TAG);
			viewCache.getItemLayout().setOnClickListener(this);
			viewCache.getCheckView().setOnClickListener(this);
			viewCache.getCheckView().setTag(position + CHECK_VIEW_TAG);
			//选择图标显示
			ContactData chice= fatherActivity.getChoiceContactData();
			// Compares by reference, so only the exact object held by the activity is marked as
			// chosen.
			if(chice==data){
				viewCache.getCheckView().setImageResource(R.drawable.img_ringset_choose_pressed);
			}else{
				viewCache.getCheckView().setImageResource(R.drawable.img_ringset_choose_un);
			}
			//名称和电话号码
			viewCache.getContactName().setText(data.getContactName());
			viewCache.getContactNum().setText(data.GetPhoneNum(0));
			

			//添加图片
			viewCache.getContactPhoto().setTag(position + PHOTO_VIEW_TAG);
			// Same async photo pattern as the contact list. The callback finds the view by tag, so
			// a row rebound to another position is not overwritten.
			if (data.getPhotoId() > 0) {
				Bitmap cachedImage = asyncImageLoader.loadDrawable(
						data.getContactId(), position + PHOTO_VIEW_TAG,
						new AsyncContactPhotoLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageViewTag) {
								ImageView imageViewByTag = (ImageView) listView
										.findViewWithTag(imageViewTag);
								if (imageViewByTag != null && imageDrawable != null) {
									imageViewByTag
											.setImageBitmap(imageDrawable);
								}
							}
						});
				if (cachedImage != null) {
					viewCache.getContactPhoto().setImageBitmap(cachedImage);
				} else {
					viewCache.getContactPhoto().setImageResource(R.drawable.def_contact_photo);
				}
			} else {
				viewCache.getContactPhoto().setImageResource(R.drawable.def_contact_photo);
			}
		}
		return convertView;
	}

	// 实现OnClickListener 接口
	@Override
	public void onClick(View v) {
		Object tagObject = null;
		tagObject = v.getTag();
		if (tagObject == null) {
			return;
		}
		String positionStr = getPositionByTag(tagObject.toString());
		// Both views given this listener are tagged in getView, so the prefix parses as a row
		// number.
		int position=Integer.parseInt(positionStr);
		if (this.getCount() > position) {
			ContactData data = (ContactData) this.getItem(position);
			// Both cases store the clicked contact in the activity and redraw, so the check icon
			// moves to that row.
			switch (v.getId()) {
			case R.id.checkView: {
				if (fatherActivity != null) {
					fatherActivity.setChoiceContactData(data);
					this.notifyDataSetChanged();
				}
			}
				break;
			case R.id.contactItemLayout: {
				if (fatherActivity != null) {
					fatherActivity.setChoiceContactData(data);
					this.notifyDataSetChanged();
				}
			}
				break;
			}
		}

	}

	/**
	 * The divider is hidden when the next row starts a new letter group or when this is the last
	 * row. E.g. if row 4 is a label, row 3 shows no divider. A null next item leaves the recycled
	 * visibility unchanged.
	 */
	private void showDivider(ChoiceContactViewCache viewCache,int curPosition) {
		if (viewCache != null&&curPosition>=0) {
			int nextPosition=curPosition+1;
			if(getCount()<=nextPosition){
				viewCache.getDivider().setVisibility(View.INVISIBLE);
			}else{
				ContactData data = (ContactData) this.getItem(nextPosition);
				if(data!=null){
					if (data.isLabel()) {
						//下一个数据是标题则不显示分割线
						viewCache.getDivider().setVisibility(View.INVISIBLE);
					} else {
						viewCache.getDivider().setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * A tag without '@' makes substring throw, which is caught and returned as null.
	 */
	private String getPositionByTag(String tag) {
		String position = null;
		try {
			position = tag == null ? null : tag.substring(0,
					tag.lastIndexOf("@"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return position;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only touch scroll sets the flag and only idle clears it. A drag followed by a fling
		// therefore stays true until the list stops.
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
			listScrolling=true;
		}else if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			listScrolling=false;
		}	
	}

}
