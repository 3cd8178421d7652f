/*
 * Fills this list with the contacts from a source model whose pinyin, or any of whose phone
 * numbers, starts with the search key's pinyin, then refreshes the adapter.
 */
package com.a8.model;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.a8.data.BaseData;
import com.a8.data.ContactData;
import com.a8.utils.AdapterUtils;
import com.a8.utils.Utils;

public class ContactOfSearchModel extends BaseModel {
    public ContactOfSearchModel() {
        tag = "ContactOfSearchModel";
    }

    /**
     * Source entries are added by reference. If any argument is null, nothing runs and the
     * previous results stay.
     */
    public void getSearchContacts(Activity mActivity, BaseModel bModel, ArrayAdapter<BaseData> adapter, String key) {
        if ( bModel != null && adapter != null && key != null ) {
            ClearData();
            // Matching is by prefix only: the key "zh" matches the pinyin "zhangsan" but not
            // "lizhi".
            String keyPinyin = Utils.getSpell( key );
            if ( keyPinyin != null ) {
                keyPinyin = keyPinyin.toLowerCase();
                // 如果每个ConcatData的Pinyin都不符合，就看一下他的每个号码符合不符合
                // 还不符合就算了
                ContactData cData;

                for ( int i = 0; i < bModel.Count(); i++ ) {
                    cData = (ContactData) bModel.GetData( i );
                    if ( cData != null && cData.getPinyin() != null && cData.getPinyin().indexOf( keyPinyin ) == 0 ) {
                        AddData( cData );
                    } else if ( cData != null ) {
                        for ( int j = 0; j < cData.getPhoneNumCount(); j++ ) {
                            String num = cData.GetPhoneNum( j );
                            if ( num != null && num.indexOf( keyPinyin ) == 0 ) {
                                AddData( cData );
                                // Breaking here stops a contact from being added once for each
                                // matching number.
                                break;
                            }
                        }
                    }
                }
                // The adapter is refreshed only when the key could be converted to pinyin.
                AdapterUtils.Notify( adapter );
            }
        }
    }
}
