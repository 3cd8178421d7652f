/*
 * Merges a server list of per-number service states into the phone contacts and rebuilds the
 * separate QT contact list. The owner's entry, marked by the number "owner", is applied to the
 * logged-in user and removed first. Then each phone contact's numbers are matched against the
 * remaining entries, and each match is removed from the server list. Matched contacts are appended
 * to the QT model with first-letter group labels, and a broadcast asks the contact view to
 * refresh.
 */
package com.a8.utils;

import android.content.Context;
import android.content.Intent;

import com.a8.data.ContactData;
import com.a8.data.QtContactData;
import com.a8.data.StateData;
import com.a8.data.StateEnum;
import com.a8.data.UserData;
import com.a8.model.BaseModel;
import com.a8.model.ContactModel;
import com.a8.model.ContactOfPhoneModel;
import com.a8.model.ContactOfQtModel;
import com.a8.model.UserModel;
import com.a8.service.AlarmService;

/**
 * 联系人工具类
 * 
 * 
 */
public class ContactsUtils {

	// 根据返回的数据更新联系人状态
	public static void upContactsState(BaseModel baseModel, Context mContext) {
		// An empty server list returns early, leaving the QT list and the contact data untouched.
		if (baseModel == null || mContext == null || baseModel.Count() <= 0) {
			return;
		}
		dealOwnerState(baseModel, mContext);// 处理用户本人的彩信状态

		ContactOfPhoneModel contactOfPhoneModel = (ContactOfPhoneModel) ContactModel
				.getInstance().getContactModel(
						ContactModel.Model_TYPE.PHONE_MODEL);
		ContactOfQtModel contactOfQtsModel = (ContactOfQtModel) ContactModel
				.getInstance().getContactModel(ContactModel.Model_TYPE.QT_MODEL);
		// 清空开通彩信服务的用户数据，要重新更新
		contactOfQtsModel.ClearData();

		// Holds the last first letter shown as a label; 0 means none yet, so the first contact
		// added always gets a label.
		char QtLabelChar = 0;// 用于标识彩信条目的首字母
		for (int i = 0; i < contactOfPhoneModel.Count(); i++) {
			ContactData conItem = (ContactData) contactOfPhoneModel.GetData(i);
			boolean dealQTNumResult = false;
			if (conItem != null) {
				for (int j = 0; j < conItem.getPhoneNumCount(); j++) {
					String phoneNum = conItem.GetPhoneNum(j);
					if (phoneNum != null) {
						// The label flag is reset before each number, so add decides it again when
						// a match is found.
						conItem.setQTLabel(false);
						dealQTNumResult = dealQTNum(baseModel, conItem, phoneNum);
						if (dealQTNumResult) {
							// 如果找到了彩信号码，则退出遍历这个联系人信息的v_mobile。
							QtLabelChar = add(contactOfQtsModel, conItem, QtLabelChar);
							break;
						}
					}
				}
				
				// A contact with no match this time but with QT data already set is still added to
				// the QT list.
				if (conItem.getQTData() != null && !dealQTNumResult) {
					QtLabelChar = add(contactOfQtsModel, conItem, QtLabelChar);
				}
			}
		}
		

		// 通知联系人界面刷新
		Intent i = new Intent();
		// The action string and type 2 must match what the receiving contact view listens for.
		i.setAction("contact_view_receiver");
		i.putExtra("type", 2);
		mContext.sendBroadcast(i);
	}

	// 处理用户本人的彩信状态
	private static void dealOwnerState(BaseModel baseModel, Context mContext) {
		for (int i = 0; i < baseModel.Count(); i++) {
			QtContactData bd = (QtContactData) baseModel.GetData(i);
			if (bd != null && bd.getPhoneNum() != null
					&& bd.getState() != null) {
				if (!bd.getPhoneNum().equals("owner")) {
					continue;
				}

				// 设置登录用户信息
				UserData userData = UserModel.getInstance(mContext)
						.getUserData();
				// 设置当前用户状态

				StateData data = UserModel.getInstance(mContext)
						.getStateListModel().getItemByState(bd.getState());
				// getItemByState's result is used without a null check, so the state list must
				// contain every state the server sends.
				data.setRemainTime(bd.getContinueTime());
				userData.setStateData(data);
				userData.setServiceRecordStateData(bd.getState());

				// Any state other than DEFAULT starts AlarmService for periodic updates.
				if (bd.getState() != StateEnum.STATE_TYPE.DEFAULT) {
					// 如果不是关闭状态就要开启彩信周期更新服务
					Intent di = new Intent(mContext, AlarmService.class);
					mContext.startService(di);

				}
				// 登录用户不在联系人列表中显示，所以将它从数据列表中移除。
				baseModel.removeData(bd);
				// Only the first owner entry is handled, and the loop stops right after the
				// removal, so the shifted indexes are never read.
				break;
			}
		}
	}
	
	private static boolean dealQTNum(BaseModel baseModel, ContactData conItem, String phoneNum) {
		boolean dealQTNumResult = false;
		for (int i = 0; i < baseModel.Count(); i++) {
			QtContactData bd = (QtContactData) baseModel.GetData(i);
			if (bd != null && bd.getPhoneNum() != null) {
				// The first match wins and is removed, so one server entry goes to at most one
				// contact; a second contact with the same number finds nothing.
				if (bd.getPhoneNum().equals(phoneNum)) {
					conItem.setQTData(bd);
					baseModel.removeData(bd);
					dealQTNumResult = true;
					break;
				}
			}
		}
		return dealQTNumResult;
	}
	
	private static char add(ContactOfQtModel contactOfQtsModel, ContactData conItem, char QtLabelChar) {
		// 首字母变化时显示分组标签
		if (StringUtils.notEmpty((conItem.getPinyin()))) {
			// Example: contacts with pinyin "li", "liu" and "wang" in that order get labels "l",
			// none and "w", so labels depend on the phone list's order.
			if (QtLabelChar == 0 || QtLabelChar != conItem.getPinyin().charAt(0)) {
				QtLabelChar = conItem.getPinyin().charAt(0);
				String Labelstr = String.valueOf(QtLabelChar);
				conItem.setQTLabel(true);
				conItem.setQTLabelText(Labelstr);
			}
			else {
				conItem.setQTLabel(false);				
			}
		}
		else {
			conItem.setQTLabel(false);
		}
		contactOfQtsModel.AddData(conItem);
		return QtLabelChar;
	}
}
