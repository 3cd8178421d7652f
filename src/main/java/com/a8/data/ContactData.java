/*
 * Models one address-book contact: its name, ids, the pinyin used for sorting, list-label flags,
 * phone numbers, a version list, a map of FriendToneInfo keyed by type, and an optional
 * QtContactData link. The phone and version lists and the tone map are created lazily on the first
 * add, so the counts and getters treat null as empty. makePhone and sendMessage branch on how many
 * numbers exist. With none they only log, with one they launch the system intent directly, and
 * with several they hand the list to ChoiceNumActivity under a request code for the caller's
 * result handler.
 */
package com.a8.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.a8.activity.ChoiceNumActivity;
import com.a8.qingting.R;
import com.a8.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Ordering uses only pinyin; contacts with empty pinyin compare as equal to each other and sort
 * after all contacts that have pinyin.
 */
public class ContactData extends BaseData implements Comparable<ContactData>
{
	/**
	 * Request codes passed to startActivityForResult; the launching Activity's result handler
	 * tells the actions apart by these values.
	 */
	public static final int REQUEST_MAKE_PHONE_CODE = 1;
	public static final int REQUEST_SEND_MESSAGE_CODE = 2;
	public static final int REQUEST_PRESENT_RING_CODE = 3;
	public static final int REQUEST_INVITE_CODE = 4;

	private String contactName;
	private Long contactId;
	private Long photoId;
	private String pinyin;
	private String labelChar; // 首字母标签(联系人)
	private String QTLabelChar; // 首字母标签(清听联系人)
	private boolean isLabel; // 是否首字母标签行(联系人)
	private boolean isQTLabel; // 是否首字母标签行(清听联系人)
	/**
	 * Null until the first AddPhoneNum call; getPhoneNumCount and GetPhoneNum treat null as an
	 * empty list.
	 */
	private ArrayList<String> phoneNumList = null;
	private ArrayList<Integer> verList = null;
	private StateEnum.STATE_TYPE state = StateEnum.STATE_TYPE.DEFAULT;
	private QtContactData qtData = null;

	/**
	 * 联系人所有铃声方案信息列表
	 */
	private HashMap<String, FriendToneInfo> friendToneInfoMap = null;

	public ContactData()
	{
		tag = "ContactData";
	}

	public void setQTData(QtContactData data)
	{
		qtData = data;
	}

	public QtContactData getQTData()
	{
		return qtData;
	}

	public void setContactName(String str)
	{
		contactName = str;
	}

	public void setContactId(Long id)
	{
		contactId = id;
	}

	public void setPhotoId(Long id)
	{
		photoId = id;
	}

	public String getContactName()
	{
		return contactName;
	}

	public Long getContactId()
	{
		return contactId;
	}

	public Long getPhotoId()
	{
		return photoId;
	}

	public ArrayList<String> getPhoneNumList()
	{
		return phoneNumList;
	}

	public int getPhoneNumCount()
	{
		return phoneNumList == null ? 0 : phoneNumList.size();
	}

	public void AddPhoneNum(String phoneNum)
	{
		if (phoneNumList == null)
		{
			phoneNumList = new ArrayList<String>();
		}
		phoneNumList.add(phoneNum);
	}

	/**
	 * Inserts at index when it lies inside the list, otherwise appends. For example, with three
	 * numbers, index 1 shifts the old second number to position 2, and index 5 appends at position
	 * 3. While the list is still null the index is ignored and the number becomes the first entry.
	 * A negative index on an existing list reaches ArrayList.add(int, E), which throws
	 * IndexOutOfBoundsException.
	 */
	public void AddPhoneNum(String phoneNum, int index)
	{
		if (phoneNumList == null)
		{
			phoneNumList = new ArrayList<String>();
			phoneNumList.add(phoneNum);
		}
		else
		{
			if (index > getPhoneNumCount() - 1)
			{
				phoneNumList.add(phoneNum);
			}
			else
			{
				phoneNumList.add(index, phoneNum);
			}
		}
	}

	/**
	 * Returns null instead of throwing for any index outside 0 to count-1, including when no list
	 * exists yet.
	 */
	public String GetPhoneNum(int index)
	{
		return getPhoneNumCount() > 0 && getPhoneNumCount() > index && index >= 0 ? phoneNumList
				.get(index) : null;
	}

	public List<Integer> getVerList()
	{
		return verList;
	}

	public int getVerListCount()
	{
		return verList == null ? 0 : verList.size();
	}

	public void AddVersion(int version)
	{
		if (verList == null)
		{
			verList = new ArrayList<Integer>();
		}
		verList.add(version);
	}

	/**
	 * Applies the same insert-or-append rule as AddPhoneNum(String, int) to the version list,
	 * including ignoring the index while the list is null.
	 */
	public void AddVersion(int version, int index)
	{
		if (verList == null)
		{
			verList = new ArrayList<Integer>();
			verList.add(version);
		}
		else
		{
			if (index > getVerListCount() - 1)
			{
				verList.add(version);
			}
			else
			{
				verList.add(index, version);
			}
		}
	}

	public Integer GetVersion(int index)
	{
		return getVerListCount() > 0 && getVerListCount() > index && index >= 0 ? verList
				.get(index) : null;
	}

	/**
	 * When both sides have pinyin, String.compareTo decides, which is case-sensitive and works by
	 * UTF-16 code unit. For example, "li" sorts before "liu", and "Zhang" sorts before "an"
	 * because uppercase letters come first.
	 */
	@Override
	public int compareTo(ContactData other)
	{
		String thispinyin = pinyin;
		String anotherpinyin = other.pinyin;
		int compareName = 0;
		if (StringUtils.notEmpty(thispinyin)
				&& StringUtils.notEmpty(anotherpinyin))
		{
			compareName = thispinyin.compareTo(anotherpinyin);
		}
		else if (StringUtils.notEmpty(thispinyin))
		{
			compareName = -1;
		}
		else if (StringUtils.notEmpty(anotherpinyin))
		{
			compareName = 1;
		}
		return compareName;
	}

	/*
	 * 当前用户状态
	 */
	public StateEnum.STATE_TYPE getState()
	{
		return state;
	}

	public void setState(StateEnum.STATE_TYPE state)
	{
		this.state = state;
	}

	/*
	 * 拼音
	 */
	public String getPinyin()
	{
		return pinyin;
	}

	public void setPinyin(String pinyin)
	{
		this.pinyin = pinyin;
	}

	/*
	 * 首字母标签 (联系人)
	 */
	public boolean isLabel()
	{
		return isLabel;
	}

	public void setLabel(boolean isLabel)
	{
		this.isLabel = isLabel;
	}

	/**
	 * Upper-cases the stored label with the default locale and returns null when no label was set.
	 */
	public String getLabelText()
	{
		return labelChar == null ? null : labelChar.toUpperCase();
	}

	public void setLabelText(String ch)
	{
		labelChar = ch;
	}

	/*
	 * 首字母标签 (清听联系人)
	 */
	public boolean isQTLabel()
	{
		return isQTLabel;
	}

	public void setQTLabel(boolean flag)
	{
		isQTLabel = flag;
	}

	public String getQTLabelText()
	{
		return QTLabelChar.toUpperCase();
	}

	public void setQTLabelText(String ch)
	{
		QTLabelChar = ch;
	}

	/**
	 * 读取指定铃音方案信息
	 * */
	public FriendToneInfo getFriendToneInfo(String rbtType)
	{
		return friendToneInfoMap != null ? friendToneInfoMap.get(rbtType)
				: null;
	}

	/**
	 * Ignores the call when either argument is null, so the map is only created once a real entry
	 * is stored. A repeated rbtType replaces the earlier info.
	 */
	public void putFriendToneInfo(String rbtType, FriendToneInfo info)
	{
		if (rbtType != null && info != null)
		{
			if (friendToneInfoMap == null)
			{
				friendToneInfoMap = new HashMap<String, FriendToneInfo>();
			}
			friendToneInfoMap.put(rbtType, info);
		}
	}

	/*
	 * 拨打电话
	 */
	public void makePhone(Context context)
	{
		// With zero numbers this only logs. With one it dials straight away through ACTION_CALL,
		// which on Android needs the CALL_PHONE permission. With two or more it opens the number
		// chooser.
		switch (getPhoneNumCount())
		{
		case 0:
			Log.i(tag, context.getResources()
					.getString(R.string.phone_num_empty));
			break;
		case 1:
			Uri uri = Uri.parse("tel:" + GetPhoneNum(0));
			Intent it = new Intent(Intent.ACTION_CALL, uri);
			context.startActivity(it);
			break;
		default:
			startChoiceNumActivity(context, REQUEST_MAKE_PHONE_CODE);
			break;
		}
	}

	/*
	 * 发送短信
	 */
	public void sendMessage(Context context)
	{
		// Branches the same way as makePhone, but the single-number case opens messaging through
		// an smsto: ACTION_SENDTO intent instead of dialing.
		switch (getPhoneNumCount())
		{
		case 0:
			Log.i(tag, context.getResources()
					.getString(R.string.phone_num_empty));
			break;
		case 1:
			Uri uri = Uri.parse("smsto:" + GetPhoneNum(0));
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			context.startActivity(it);
			break;
		default:
			startChoiceNumActivity(context, REQUEST_SEND_MESSAGE_CODE);
			break;
		}
	}
	
	/**
	 * The context must be an Activity, because it is cast to one to call startActivityForResult,
	 * and type comes back to that Activity as the request code. The numbers travel in the bundle
	 * under the key phoneNumList.
	 */
	public void startChoiceNumActivity(Context context, int type)
	{
		Intent intent_def = new Intent();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("phoneNumList", phoneNumList);
		intent_def.putExtras(bundle);
		intent_def.setClass(context, ChoiceNumActivity.class);
		((Activity) context).startActivityForResult(intent_def, type);
	}
}
