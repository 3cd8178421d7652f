/*
 * Loads the device's phone numbers from the Contacts provider into this list of ContactData,
 * grouped by display name and labelled for alphabetical index headers. Rows arrive sorted by
 * sort_key_alt. A row whose name matches the previous entry is merged into that entry; otherwise a
 * new entry is added with its pinyin, ids and data version. The registered
 * OnContactsUpdateListener is notified every 200 entries and once after the cursor closes, so a UI
 * can refresh while loading is still going on.
 */
package com.a8.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.a8.data.ContactData;
import com.a8.interfaces.OnContactsUpdateListener;
import com.a8.utils.StringUtils;
import com.a8.utils.Utils;

public class ContactOfPhoneModel extends BaseModel {

	/**
	 * Optional; when it is null, no progress is reported.
	 */
	private OnContactsUpdateListener contactsUpdate;

	public ContactOfPhoneModel() {
		tag = "ContactOfPhoneModel";

	}

	public void setContactsUpdateListener(OnContactsUpdateListener contactsUpdate) {
		this.contactsUpdate = contactsUpdate;
	}

	/**
	 * Runs the query synchronously on the calling thread and needs permission to read contacts.
	 */
	public void getPhoneContacts(Context mContext) {
		String[] PHONES_PROJECTION = new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				"data_version" };
		// 得到ContentResolver对象
		ContentResolver resolver = mContext.getContentResolver();
		Cursor phoneCursor = resolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null,
				"sort_key_alt");

		if (phoneCursor != null) {
			String phoneNumber = null;
			String contactName = null;
			// Old entries are cleared only after a successful query, so a null cursor leaves the
			// previous list in place.
			ClearData();
			// '\0' means no label has been given out yet, so the first contact with pinyin always
			// gets a header.
			char LabelChar = '\0';
			while (phoneCursor.moveToNext()) {
				int version;
				phoneNumber = phoneCursor
						.getString(phoneCursor
								.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
				if (!TextUtils.isEmpty(phoneNumber)) { // 号码不为空时取出数据版本
					version = phoneCursor
							.getInt(phoneCursor
									.getColumnIndexOrThrow("data_version"));
				} else {
					// 没有号码的不要添加
					continue;
				}

				phoneNumber = Utils.dealPhoneNum(phoneNumber);
				// 得到联系人名称
				boolean need_pingyin = true;
				String pinyin = null;
				contactName = phoneCursor
						.getString(phoneCursor
								.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				// Empty or missing names get no pinyin and are never merged, so each nameless
				// number becomes its own entry.
				if ( contactName == null || contactName.equals( "" ) ) {
					need_pingyin = false;
				}
				// 与上一条同名时，把号码合并到上一条联系人中
				ContactData lastCD = (ContactData) GetData(Count() - 1);
				// Only the immediately previous entry is checked, so same-named contacts are
				// joined only when they are adjacent in sort order. For example, two consecutive
				// rows for the same name become one entry with two numbers and two versions.
				if ( need_pingyin && lastCD != null && lastCD.getContactName() != null && !lastCD.getContactName().equals( "" ) && contactName.equals( lastCD.getContactName() ) ) {
					lastCD.AddPhoneNum(phoneNumber);
					lastCD.AddVersion(version);
					continue;
				}

				if (need_pingyin) {
					// Lowercased so that label letters and search prefixes are compared in lower
					// case.
					pinyin = Utils.getSpell(contactName).toLowerCase();
				}
				// 取出字段相关信息
				Long contactid = phoneCursor
						.getLong(phoneCursor
								.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
				Long photoid = phoneCursor
						.getLong(phoneCursor
								.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));

				ContactData contactData = new ContactData();
				contactData.setContactId(contactid);
				contactData.setContactName(contactName);
				contactData.setPhotoId(photoid);
				contactData.setPinyin(pinyin);
				contactData.AddPhoneNum(phoneNumber);
				contactData.AddVersion(version);
				if ( StringUtils.notEmpty( pinyin ) ) {
					// A label is set whenever the first pinyin letter differs from the last
					// labelled one. For example, pinyin anna, amy, bob gives labels a, none and b.
					if ( LabelChar == '\0' || LabelChar != pinyin.charAt( 0 ) ) {
						LabelChar = pinyin.charAt( 0 );
						String Labelstr = String.valueOf( LabelChar );
						contactData.setLabel( true );
						contactData.setLabelText( Labelstr );
					} else {
						contactData.setLabel( false );
					}
				} else {
					contactData.setLabel( false );
				}
				AddData(contactData);
				// Count counts entries, not rows, because merged rows add nothing; notifications
				// therefore fire at 200, 400 and so on entries.
				if ( Count() % 200 == 0 ) {// 每加载200条通知一次
					if ( contactsUpdate != null ) {
						contactsUpdate.onContactsUpdate();
					}
				}
			}

			// The final notification fires even when no rows were added.
			phoneCursor.close();
			if ( contactsUpdate != null ) {
				contactsUpdate.onContactsUpdate();
			}
		}

	}
}
