/*
 * Binds contact entries to a ListView with sticky letter headers and a letter index, drawing each
 * row's name or first number, photo, state icon and an open-ring marker. Section positions and
 * letters are computed from the current data at construction and again by restore(). clear()
 * resets only those arrays. As the list scrolls, onScroll shows the top row's pinyin initial in a
 * floating view and queues batch requests covering up to five rows' phone numbers. The Handler
 * stores the returned tone info in the shared FriendsOpenRingInfoModel and refreshes the list, and
 * isOpenRing later reads that same model. Click handlers recover the row position from view tags
 * of the form position plus a suffix.
 */
package com.a8.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.a8.activity.PersonalCardActivity;
import com.a8.data.BaseData;
import com.a8.data.Constants;
import com.a8.data.ContactData;
import com.a8.data.FriendToneInfo;
import com.a8.data.StateEnum;
import com.a8.model.ContactModel;
import com.a8.model.FriendRingInfoModel;
import com.a8.model.FriendsOpenRingInfoModel;
import com.a8.qingting.R;
import com.a8.request.http.batchCheckOpenRingModel;
import com.a8.stickylistheaders.StickyListHeadersAdapter;
import com.a8.utils.AsyncContactPhotoLoader;
import com.a8.utils.StringUtils;
import com.a8.view.FloatAlphView;
import com.a8.view.FloatLinkWayView;
import com.a8.viewcache.ContactViewCache;
import com.a8.viewcache.ContactViewHeaderCache;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends ArrayAdapter<BaseData> implements
		StickyListHeadersAdapter, SectionIndexer, View.OnClickListener,
		AbsListView.OnScrollListener {

	/**
	 * Each tag is built as position plus suffix, e.g. "3@photoView". getPositionByTag cuts at the
	 * last '@' to get "3". The photo tag is also what the async loader callback searches for.
	 */
	private final String PHOTO_VIEW_TAG = "@photoView";// 图像layout的tag标签
	private final String ITEM_LAYOUT_TAG = "@itemLayout";// item
															// layout的tag标签
	private final String PHONE_BTN_TAG = "@phoneBtn";// 电话按钮的tag标签
	private final String STATE_FLAG_TAG = "@StateFlagView"; // 状态展开按钮的标签
	private Activity activity;
	private ListView listView;
	private AsyncContactPhotoLoader asyncImageLoader;
	/**
	 * Start row of the last block handed to addRequestItem. getContactTone skips a block only if
	 * it equals this value, so only the most recent block is guarded.
	 */
	private int previousStartIndex = -1;
	private ContactModel.Model_TYPE modelType;

	/**
	 * Ascending row positions of label rows. sectionsLetters is a parallel array of their first
	 * characters and is what getSections returns.
	 */
	private int[] sectionIndices;
	private Character[] sectionsLetters;
	private FloatAlphView floatAlphView;
	/**
	 * True while the list is in any non-idle scroll state. It gates the floating letter in
	 * onScroll.
	 */
	private boolean listScrolling = false;

	public enum ADAPTER_TYPE {
		ALL, QT
	}

	private ADAPTER_TYPE adapterType;

	/**
	 * Registers this adapter as the list's scroll listener, replacing any earlier one. The section
	 * arrays are built last because getSectionIndices reads adapterType and the data passed to
	 * super.
	 */
	public ContactAdapter(Activity activity, List<BaseData> data,
			ListView listView, TextView floatAlpaText,
			ADAPTER_TYPE adapterType, ContactModel.Model_TYPE modelType) {
		super(activity, 0, data);
		this.activity = activity;
		this.listView = listView;
		this.listView.setOnScrollListener(this);
		if (floatAlpaText != null) {
			floatAlphView = new FloatAlphView(floatAlpaText);
		}
		this.adapterType = adapterType;
		this.modelType = modelType;
		asyncImageLoader = new AsyncContactPhotoLoader(activity);
		sectionIndices = getSectionIndices();
		sectionsLetters = getStartingLetters();
	}

	/*
	 * 构建首字母查询所需的数据信息
	 */
	private int[] getSectionIndices() {
		// Scans every row, so every item must be a ContactData. ALL mode collects isLabel rows and
		// QT mode collects isQTLabel rows. E.g. labels at rows 0, 4 and 9 give {0, 4, 9}.
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		int i = 0;
		for (i = 0; i < getCount(); i++) {
			ContactData item = (ContactData) getItem(i);
			if (adapterType == ADAPTER_TYPE.ALL) {
				if (item.isLabel()) {
					sectionIndices.add(i);
				}
			} else {
				if (item.isQTLabel()) {
					sectionIndices.add(i);
				}
			}
		}
		int[] sections = new int[sectionIndices.size()];
		for (i = 0; i < sectionIndices.size(); i++) {
			sections[i] = sectionIndices.get(i);
		}
		return sections;
	}

	// 每个分组标签的首字母
	private Character[] getStartingLetters() {
		// A slot stays null when its label text is empty.
		Character[] letters = new Character[sectionIndices.length];
		for (int i = 0; i < sectionIndices.length; i++) {
			int index = sectionIndices[i];
			String labelText = getLabelText(index);
			if (!StringUtils.isEmpty(labelText)) {
				letters[i] = labelText.charAt(0);
			}
		}
		return letters;
	}

	private String getLabelText(int position) {
		String labelText = null;
		// Out-of-range positions and null items give null, so callers can pass any scroll
		// position.
		if (position < getCount() && position >= 0) {
			ContactData item = (ContactData) getItem(position);
			if (item != null) {
				if (adapterType == ADAPTER_TYPE.ALL) {
					labelText = item.getLabelText();
				} else {
					labelText = item.getQTLabelText();
				}
			}
		}
		return labelText;
	}

	private String getPinYin(int position) {
		String pinyin = null;
		// Same bounds check as getLabelText. Callers treat a null or empty result as "no letter".
		if (position < getCount() && position >= 0) {
			ContactData item = (ContactData) getItem(position);
			if (item != null) {
				pinyin = item.getPinyin();
			}
		}
		return pinyin;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ContactViewCache viewCache = null;
		// The ContactViewCache stored in the tag lets a recycled row skip inflation and view
		// lookups.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.contact_list_item, parent, false);
			viewCache = new ContactViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ContactViewCache) convertView.getTag();
		}

		if (getCount() > position) {

			ContactData item = (ContactData) getItem(position);
			// Tags and listeners are set on every bind because a recycled view still carries the
			// position it was last bound to.
			viewCache.getPhoneBtn().setTag(position + PHONE_BTN_TAG);
			viewCache.getPhoneBtn().setOnClickListener(this);
			viewCache.getTextInfoLayout().setTag(position + ITEM_LAYOUT_TAG);
			viewCache.getTextInfoLayout().setOnClickListener(this);

			// 设置图片
			viewCache.getContactPhoto().setTag(position + PHOTO_VIEW_TAG);

			// 显示名字或者电话号
			if (item.getContactName() == null || item.getContactName().equals("")) {
				// Falls back to the first phone number when the name is null or empty.
				viewCache.getContactNameOrNum().setText(item.GetPhoneNum(0));
			} else {
				viewCache.getContactNameOrNum().setText(item.getContactName());
			}

			// A photo is requested only for a positive photo id. loadDrawable returns a bitmap at
			// once when one is available, otherwise null. The callback later looks the view up by
			// tag within the list, so if the row has been rebound to another position, the old tag
			// is no longer found and nothing is drawn.
			if (item.getPhotoId() > 0) {
				Bitmap cachedImage = asyncImageLoader.loadDrawable(
						item.getContactId(), position + PHOTO_VIEW_TAG,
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

				// Shows the default photo until the async load finishes.
				if (cachedImage != null) {
					viewCache.getContactPhoto().setImageBitmap(cachedImage);
				} else {
					viewCache.getContactPhoto().setImageResource(
							R.drawable.def_contact_photo);
				}
			} else {
				viewCache.getContactPhoto().setImageResource(
						R.drawable.def_contact_photo);
			}

			// 设置状态标识的监听事件
			viewCache.getStateFlagView().setTag(position + STATE_FLAG_TAG);
			viewCache.getStateFlagView().setOnClickListener(this);

			// 设置状态标识层
			if (item == null || null == item.getQTData()
					|| null == item.getQTData().getState()) {
				// With no QT data or no state, the generic logo is shown instead of a state icon.
				viewCache.getStateFlagView().setImageResource(
						R.drawable.contact_item_logo);
			} else {
				viewCache.getStateFlagView()
						.setImageResource(
								StateEnum
										.getStateIconByEnumForContactItem(item
												.getQTData().getState()));
			}

			// 显示是否开通铃音标志
			if (isOpenRing(item)) {
				// Shown when any of the contact's numbers has stored tone info with a success
				// code. INVISIBLE rather than GONE keeps the row layout stable.
				viewCache.getOpenRingFlag().setVisibility(View.VISIBLE);
			} else {
				viewCache.getOpenRingFlag().setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * The header shows the upper-cased first pinyin character. An empty pinyin leaves a recycled
	 * header's old text in place.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ContactViewHeaderCache viewCache = null;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.contact_list_header, parent, false);
			viewCache = new ContactViewHeaderCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ContactViewHeaderCache) convertView.getTag();
		}

		String pinyin = getPinYin(position);

		if (!StringUtils.isEmpty(pinyin)) {
			char labelChar = pinyin.charAt(0);
			StringBuilder labelStringbuilder = new StringBuilder();
			labelStringbuilder.append(labelChar);
			viewCache.getLabelText().setText(
					labelStringbuilder.toString().toUpperCase());
		}

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {

		// The header id is the char code of the first pinyin character, e.g. 'z' gives 122, so
		// rows with the same initial share one header. Empty pinyin gives 0. Headers follow
		// pinyin, while sections follow label text.
		long headerId = 0;

		String pinyin = getPinYin(position);
		if (!StringUtils.isEmpty(pinyin)) {
			headerId = pinyin.charAt(0);
		}

		return headerId;
	}

	@Override
	public int getPositionForSection(int section) {
		// Clamps the section into range, e.g. with three sections 7 becomes 2 and -1 becomes 0. At
		// least one section is needed, because the clamp always ends at index 0 or above.
		section = section >= sectionIndices.length ? sectionIndices.length - 1
				: section;
		section = section < 0 ? 0 : section;
		return sectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the section just before the first start greater than position. With {0, 4, 9},
		// position 6 gives 1 and position 12 gives 2. A position before the first start gives -1.
		for (int i = 0; i < sectionIndices.length; i++) {
			if (position < sectionIndices[i]) {
				return i - 1;
			}
		}
		return sectionIndices.length - 1; // last index for Section.
	}

	@Override
	public Object[] getSections() {
		return sectionsLetters;
	}

	@Override
	public void clear() {
		// Empties the index arrays and refreshes the list without calling super, so the underlying
		// rows remain. restore() rebuilds the arrays.
		sectionIndices = new int[0];
		sectionsLetters = new Character[0];
		notifyDataSetChanged();
	}

	public void restore() {
		sectionIndices = getSectionIndices();
		sectionsLetters = getStartingLetters();
		notifyDataSetChanged();
	}

	// 实现OnClickListener 接口
	@Override
	public void onClick(View v) {
		Object tagObject = null;
		tagObject = v.getTag();
		if (tagObject == null) {
			return;
		}

		// A tag like "12@phoneBtn" gives "12". Every view given this listener receives such a tag
		// in getView, otherwise parseInt fails.
		String position = getPositionByTag(tagObject.toString());

		if (getCount() > Integer.parseInt(position)) {
			ContactData item = (ContactData) getItem(Integer.parseInt(position));
			switch (v.getId()) {
			// Each case is chosen by the clicked view's id: the phone button dials, the text area
			// opens the contact card, and the state icon opens the floating link view anchored to
			// that icon.
			case R.id.phoneBtn: {
				// 打电话
				item.makePhone(activity);
			}
				break;
			// 下面跳转到个人名片界面
			case R.id.textInfoLayout: {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Passes the row position together with the model index, so the card can look up
				// the same entry in the same model.
				bundle.putInt("position", Integer.parseInt(position));
				// 传递模型信息，所有联系人的模型、情停联系人的模型、黑名单的模型
				bundle.putInt("modelIndex",
						ContactModel.EnumToIndex(modelType));
				intent.putExtras(bundle);
				intent.setClass(activity, PersonalCardActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.no_anim_out);
			}
				break;
			case R.id.stateFlagView:
				// 开启详细状态展开
				FloatLinkWayView.getInstance(activity).show(v, item);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Takes everything before the last '@'. A tag without '@' makes substring throw, which is
	 * caught and turned into null.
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

	// 实现OnScrollListener接口
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The floating letter appears only while the list is moving and the top row has pinyin.
		String pinyin = getPinYin(firstVisibleItem);
		if (floatAlphView != null && listScrolling && !StringUtils.isEmpty(pinyin)) {
			floatAlphView.showFloatAlphView(pinyin.substring(0, 1).toUpperCase());
		}
		// Tone lookup runs only when the top row changes, not on every scroll callback.
		if (totalItemCount > 0
				&& previousFirstVisibleItem != firstVisibleItem) {
			previousFirstVisibleItem = firstVisibleItem;
			getContactTone(firstVisibleItem, visibleItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Both touch scroll and fling count as scrolling.
		listScrolling = scrollState != SCROLL_STATE_IDLE;
	}

	private final int EACH_REQUEST_NUMS = 5;
	private int previousFirstVisibleItem = -1;

	private void getContactTone(int firstVisibleItem, int visibleItemCount) {

		// Aligns the first row down to a multiple of five, then steps in blocks of five past the
		// visible end. E.g. first 7 with count 6 gives last 13, so blocks 5 and 10 are requested
		// and 15 stops the loop.
		int lastVisibleItem = firstVisibleItem + visibleItemCount;

		int checkIndex = (firstVisibleItem / EACH_REQUEST_NUMS)
				* EACH_REQUEST_NUMS;
		for (;;) {
			if (checkIndex >= getCount()) {
				break;
			}

			ContactData checkItem = (ContactData) getItem(checkIndex);
			// Only the block queued most recently is skipped. Earlier blocks may be queued again,
			// relying on the per-number filter in addRequestItem.
			if (checkItem != null && previousStartIndex != checkIndex) {
				addRequestItem(checkIndex);
			}
			checkIndex += EACH_REQUEST_NUMS;
			if (checkIndex > lastVisibleItem) {
				break;
			}
		}
	}

	// 构造请求,批量获取电话号码对应的铃音信息
	private void addRequestItem(int startIndex) {
		// Recorded before numbers are collected, so a block with nothing new still counts as the
		// last one queued.
		previousStartIndex = startIndex;
		List<String> phoneNumList = new ArrayList<String>();
		CONTACT_GET: {
			// Collects every number from up to five rows starting at startIndex, stopping at the
			// end of the list. Numbers whose tone info is already stored are left out.
			for (int i = 0; i < EACH_REQUEST_NUMS; i++) {
				if (i + startIndex >= getCount()) {
					break;
				}
				ContactData item = (ContactData) getItem(i + startIndex);
				if (item != null) {
					for (int j = 0; j < item.getPhoneNumCount(); j++) {
						String num = item.GetPhoneNum(j);
						// 过滤掉已经获取的联系人，当前逻辑为只获取一次好友铃音信息
						if (FriendsOpenRingInfoModel.getInstance()
								.getFriendToneInfo(num) == null) {
							phoneNumList.add(num);
						}
					}
				}
			}
		}
		// A request is sent only when something is new. It carries startIndex and the Handler that
		// receives the result.
		if (phoneNumList.size() > 0) {
			batchCheckOpenRingModel batchCheckModel = new batchCheckOpenRingModel(
					activity, startIndex, phoneNumList, dealRequestHandler);
			FriendRingInfoModel.getInstance().addRequest(batchCheckModel);
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter. msg.obj
	 * must be the finished batch request. Each result is stored, then a single refresh redraws the
	 * open-ring flags.
	 */
	private Handler dealRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			batchCheckOpenRingModel batchCheckRequest = ((batchCheckOpenRingModel) msg.obj);
			if (batchCheckRequest != null) {
				for (int i = 0; i < batchCheckRequest.Count(); i++) {
					dealFriendToneInfo(
							(FriendToneInfo) batchCheckRequest.GetData(i),
							batchCheckRequest.getStartIndex());
				}
				notifyDataSetChanged();
			}
		}
	};

	private void dealFriendToneInfo(FriendToneInfo friendToneData,
			int startIndex) {
		if (friendToneData != null && startIndex >= -1) {
			String numKey = friendToneData.getPhoneNum();
			// Results with an empty phone number are dropped, since the number is the lookup key
			// used by isOpenRing and addRequestItem.
			if (!StringUtils.isEmpty(numKey)) {
				FriendsOpenRingInfoModel.getInstance().putFriendToneInfo(
						numKey, friendToneData);
			}
		}
	}

	// 判断是否开通铃音
	private boolean isOpenRing(ContactData contact) {
		// Returns true on the first number with a success code. A null contact or one with no
		// numbers gives false.
		boolean res = false;
		if (contact != null) {
			for (int i = 0; i < contact.getPhoneNumCount(); i++) {
				String numKey = contact.GetPhoneNum(i);
				FriendToneInfo tmpData = FriendsOpenRingInfoModel.getInstance()
						.getFriendToneInfo(numKey);
				if (tmpData != null
						&& Constants.SUCCESS.equals(tmpData.getResCode())) {
					res = true;
					break;
				}
			}
		}
		return res;
	}

}
