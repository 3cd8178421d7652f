package com.a8.model;

import android.content.Context;
import android.util.Log;

import com.a8.data.ContactData;
import com.a8.data.PhoneNumChangeData;
import com.a8.utils.mConfig;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 通讯录号码变化监测：对比手机通讯录与上次上传成功时保存的快照，
 * 每个变化为一个PhoneNumChangeData（只有旧号码为删除，只有新号码为新增，两者都有为修改）。
 * 快照保存在contactNumber.json（各联系人的号码）与contactVersion.json（各号码的数据版本）中，以联系人ID为键。
 */
public class MonitorContactModel extends BaseModel {
	private Context context;

	/**
	 * The changes are worked out once here, from the phone contacts already loaded.
	 */
	public MonitorContactModel(Context context) {
		tag = "MonitorContactModel";
		this.context = context;
		statiContactChange();
	}

	/**
	 * Without a snapshot every number counts as new.
	 */
	private void statiContactChange() {
		ClearData();
		JSONObject oldNumbers = null;
		try {
			oldNumbers = JSON.parseObject(DataModel.getInstance(context).readAndSynFile(mConfig.FILE_CONTACT_NUMBER));
		} catch (Exception e) {
			e.printStackTrace();
			oldNumbers = null;
		}

		BaseModel phoneModel = ContactModel.getInstance().getContactModel(ContactModel.Model_TYPE.PHONE_MODEL);
		HashSet<String> contactIds = new HashSet<String>();
		for (int i = 0; i < phoneModel.Count(); i++) {
			ContactData contactData = (ContactData) phoneModel.GetData(i);
			if (contactData == null) {
				continue;
			}
			String contactId = "" + contactData.getContactId();
			contactIds.add(contactId);
			addChanges(getNumList(oldNumbers, contactId), contactData.getPhoneNumList());
		}

		// 已删除的联系人
		if (oldNumbers != null) {
			for (String contactId : oldNumbers.keySet()) {
				if (!contactIds.contains(contactId)) {
					addChanges(getNumList(oldNumbers, contactId), null);
				}
			}
		}
		Log.i(tag, "changes=" + Count());
	}

	private List<String> getNumList(JSONObject numbers, String contactId) {
		List<String> numList = null;
		if (numbers != null) {
			JSONArray array = numbers.getJSONArray(contactId);
			if (array != null) {
				numList = new ArrayList<String>();
				for (int i = 0; i < array.size(); i++) {
					numList.add(array.getString(i));
				}
			}
		}
		return numList;
	}

	/**
	 * Removed numbers are paired with added ones as changes; the rest are plain removals or
	 * additions.
	 */
	private void addChanges(List<String> oldNums, List<String> newNums) {
		List<String> removed = new ArrayList<String>();
		List<String> added = new ArrayList<String>();
		if (oldNums != null) {
			for (String num : oldNums) {
				if (newNums == null || !newNums.contains(num)) {
					removed.add(num);
				}
			}
		}
		if (newNums != null) {
			for (String num : newNums) {
				if (oldNums == null || !oldNums.contains(num)) {
					added.add(num);
				}
			}
		}
		int count = Math.max(removed.size(), added.size());
		for (int i = 0; i < count; i++) {
			PhoneNumChangeData changeData = new PhoneNumChangeData();
			if (i < removed.size()) {
				changeData.setOldNum(removed.get(i));
			}
			if (i < added.size()) {
				changeData.setNewNum(added.get(i));
			}
			AddData(changeData);
		}
	}

	/**
	 * 保存当前通讯录为新的快照，在上传成功后调用
	 */
	public void saveNewContact() {
		JSONObject numbers = new JSONObject();
		JSONObject versions = new JSONObject();
		BaseModel phoneModel = ContactModel.getInstance().getContactModel(ContactModel.Model_TYPE.PHONE_MODEL);
		for (int i = 0; i < phoneModel.Count(); i++) {
			ContactData contactData = (ContactData) phoneModel.GetData(i);
			if (contactData == null) {
				continue;
			}
			String contactId = "" + contactData.getContactId();
			JSONArray numArray = new JSONArray();
			if (contactData.getPhoneNumList() != null) {
				numArray.addAll(contactData.getPhoneNumList());
			}
			JSONArray verArray = new JSONArray();
			if (contactData.getVerList() != null) {
				verArray.addAll(contactData.getVerList());
			}
			numbers.put(contactId, numArray);
			versions.put(contactId, verArray);
		}

		DataModel.getInstance(context).writeAndSynFile(mConfig.FILE_CONTACT_NUMBER, numbers.toJSONString());
		DataModel.getInstance(context).writeAndSynFile(mConfig.FILE_CONTACT_VERSION, versions.toJSONString());
	}
}
